/*
 * Stand-in for the lessons content server (the app's ServerApiData, base https://app-server.example/),
 * which can't be had here: a small HTTP server on this machine's loopback that serves the files of
 * a folder it is given, by path (GET /source/course/lesson1.zip is <folder>/source/course/lesson1.zip),
 * streamed with their length; a missing file answers 404.
 * start() also points the app at it through the system property "lessons.url".
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentServerStandIn {

    private static HttpServer server;
    private static File root;

    private ContentServerStandIn() {
    }

    /** Serves the files under folder (started once, on a free loopback port) and returns its base URL. */
    public static synchronized String start(File folder) throws IOException {
        root = folder;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ContentServerStandIn::serve);
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("lessons.url", url);
        return url;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
