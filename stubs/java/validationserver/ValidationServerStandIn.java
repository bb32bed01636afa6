/*
 * Stand-in for the subscription validation server (the app's ValidationServerApi), which can't be
 * had here: a small HTTP server on this machine's loopback that answers every call unpaid. It
 * knows no user (/v1/me answers 401), activates nothing (/v1/users/google keeps the user data
 * it is sent, by uid, and answers an inactive subscription and echoes no code), knows no special
 * code (/v1/code/check answers false) unless a test's own call to addSpecialCode names one, and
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ValidationServerStandIn {

    private static HttpServer server;
    private static final Set<String> specialCodes = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();

    private ValidationServerStandIn() {
    }

    /** Starts the server once, on a free loopback port, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v1/me", exchange -> answer(exchange, 401, ""));
            server.createContext("/v1/users/google", ValidationServerStandIn::activate);
            server.createContext("/v1/code/check", exchange -> answer(exchange, 200,
                    String.valueOf(specialCodes.contains(form(exchange.getRequestURI().getRawQuery()).get("code")))));
            server.createContext("/v1/store", exchange -> answer(exchange, 200, "[]"));
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.setProperty("validation.url", url);
        return url;
    }

    /** For tests only: the code check answers true for code from now on. */
    public static void addSpecialCode(String code) {
        specialCodes.add(code);
    }

    /** The fields /v1/users/google was last sent for uid (name, email, phone, code ...), or null. */
    public static Map<String, String> user(String uid) {
        return users.get(uid);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void activate(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (form.containsKey("uid")) {
            users.put(form.get("uid"), form);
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
