/*
 * Stand-in for the subscription validation server (the app's ValidationServerApi), which can't be
 * had here: a small HTTP server on this machine's loopback that answers every call unpaid. It
 * knows no user (/v1/me answers 401), activates nothing (/v1/users/google answers an inactive
 * subscription and echoes no code), accepts no special code (/v1/code/check answers false) and
 * lists no app version (/v1/store answers an empty list).
 * start() also points the app at it through the system property "validation.url".
 */
package validationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ValidationServerStandIn {

    private static HttpServer server;

    private ValidationServerStandIn() {
    }

    /** Starts the server once, on a free loopback port, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v1/me", exchange -> answer(exchange, 401, ""));
            server.createContext("/v1/users/google", ValidationServerStandIn::activate);
            server.createContext("/v1/code/check", exchange -> answer(exchange, 200, "false"));
            server.createContext("/v1/store", exchange -> answer(exchange, 200, "[]"));
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.setProperty("validation.url", url);
        return url;
    }

    private static void activate(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String productId = form.getOrDefault("productId", "").replace("\"", "");
        long now = System.currentTimeMillis();
        answer(exchange, 200, "{\"id\":0,\"code\":null,\"status\":\"inactive\",\"subscription\":{\"isActive\":false,"
                + "\"orderId\":\"\",\"productId\":\"" + productId + "\",\"currentDate\":" + now + ",\"expiresDate\":0}}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
