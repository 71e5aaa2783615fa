// Stand-in for Google's ad service's start-up status (see MobileAds).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
