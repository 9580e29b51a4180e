/*
 * Stand-in for the publisher's apps-front server (not reachable from here). It answers
 * POST http://www.publisher.example/apps/front/appsfront.php with the JSON document held in a
 * data file ({"data":[{"AppName":…,"PkgName":…,"AppIcon":…}, …]}), whatever `packagename` is
 * posted. It listens where that URL points: the host name is resolved by the JVM (a hosts file
 * given with -Djdk.net.hosts.file points it at this machine), the port is the URL's (80).
 */
package appsfront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class AppsFrontServer {

    /** The address the app posts to. */
    public static final String URL = "http://www.publisher.example/apps/front/appsfront.php";

    private final HttpServer server;

    private AppsFrontServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the JSON document in {@code dataFile} at {@link #URL}. */
    public static AppsFrontServer start(File dataFile) throws IOException {
        final byte[] body = Files.readAllBytes(dataFile.toPath());
        URI uri = URI.create(URL);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName(uri.getHost()), port), 0);
        server.createContext(uri.getPath(), exchange -> answer(exchange, body));
        server.start();
        return new AppsFrontServer(server);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public void stop() {
        server.stop(0);
    }
}
