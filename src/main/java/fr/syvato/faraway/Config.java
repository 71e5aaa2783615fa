/*
 * Holds ping endpoint addresses for three environments; PINGURL chooses the one every ping request
 * uses, set to production.
 */
package fr.syvato.faraway;

public class Config {

    public static String PINGURL_DEV = "http://192.168.1.46:7071/api/faraway/ping";
    public static String PINGURL_PROD = "https://ping-service.example/api/faraway/ping";
    public static String PINGURL_STAGING = "https://ping-service-staging.example/api/faraway/ping";
    public static String PINGURL = PINGURL_PROD;

}
