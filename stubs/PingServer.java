// Stand-in for the app's ping server (which can't be had here), run as a single-file program:
//   java stubs/PingServer.java PORT NEWEST_VERSION DOWNLOAD_URL
// It answers GET .../ping/{version} on 127.0.0.1 with {"hasnewversion": ..., "url": ...},
// hasnewversion being true when the asked version is older than the newest one.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PingServer {

    public static void main(String[] args) throws Exception {
        String newest = args[1];
        String url = args[2].replace("\\", "\\\\").replace("\"", "\\\"");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            int status = 404;
            String body = "";
            if ("GET".equals(exchange.getRequestMethod()) && path.length > 1 && "ping".equals(path[path.length - 2])) {
                String asked = path[path.length - 1];
                status = 200;
                body = "{\"hasnewversion\":" + (compare(asked, newest) < 0) + ",\"url\":\"" + url + "\"}";
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("ping server on http://127.0.0.1:" + args[0] + "/api/faraway/ping, newest " + newest);
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }
}
