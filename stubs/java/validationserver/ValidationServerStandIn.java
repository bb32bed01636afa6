/*
 * Stand-in for the subscription validation server (the app's ValidationServerApi), which can't be
 * had here: a small HTTP server on this machine's loopback. /v1/users/google keeps the user data
 * it is sent, by uid, and checks a Google purchase with the store as the real server does: a
 * productId and token that the billing stand-in's store holds (only a test's own grantPurchase
 * makes one) answer an active subscription, expiring one product period after the purchase's time.
 * Any other call answers the subscription kept for the uid, or an inactive one; a code activates
 * nothing and is echoed by none. The subscription answered is kept for the uid: /v1/me answers it
 * for a uid it knows and 401 for one it does not. /v1/code/check knows no special code unless a
 * test's own call to addSpecialCode names one, and /v1/store lists only the version records a
 * test's own call to addAppVersion adds.
 * start() also points the app at it through the system property "validation.url".
 */
package validationserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreProducts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ValidationServerStandIn {

    private static HttpServer server;
    private static final Set<String> specialCodes = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private static final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> versions = new ConcurrentHashMap<>();

    private ValidationServerStandIn() {
    }

    /** Starts the server once, on a free loopback port, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v1/me", ValidationServerStandIn::me);
            server.createContext("/v1/users/google", ValidationServerStandIn::activate);
            server.createContext("/v1/code/check", exchange -> answer(exchange, 200,
                    String.valueOf(specialCodes.contains(form(exchange.getRequestURI().getRawQuery()).get("code")))));
            server.createContext("/v1/store", ValidationServerStandIn::store);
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

    /** For tests only: /v1/store lists a record of app's version with its premium_show_flag from now on. */
    public static void addAppVersion(String app, String version, int premiumShowFlag) {
        versions.computeIfAbsent(app + " " + version, key -> new CopyOnWriteArrayList<>())
                .add("{\"name\":\"" + app + "\",\"version\":\"" + version + "\",\"premium_show_flag\":" + premiumShowFlag + "}");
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
        String uid = form.getOrDefault("uid", "");
        if (form.containsKey("uid")) {
            users.put(uid, form);
        }
        String productId = form.getOrDefault("productId", "").replace("\"", "");
        Purchase purchase = BillingClient.heldPurchase(productId, form.get("token"));
        long now = System.currentTimeMillis();
        String json;
        if (purchase != null) {
            json = "{\"id\":0,\"code\":null,\"status\":\"active\",\"subscription\":{\"isActive\":true,\"orderId\":\""
                    + purchase.getOrderId() + "\",\"productId\":\"" + productId + "\",\"currentDate\":" + now
                    + ",\"expiresDate\":" + StoreProducts.expiry(productId, purchase.getPurchaseTime()) + "}}";
        } else {
            json = subscriptions.getOrDefault(uid, "{\"id\":0,\"code\":null,\"status\":\"inactive\",\"subscription\":{\"isActive\":false,"
                    + "\"orderId\":\"\",\"productId\":\"" + productId + "\",\"currentDate\":" + now + ",\"expiresDate\":0}}");
        }
        subscriptions.put(uid, json);
        answer(exchange, 200, json);
    }

    private static void me(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String json = authorization == null ? null : subscriptions.get(authorization.replaceFirst("^Bearer ", ""));
        answer(exchange, json == null ? 401 : 200, json == null ? "" : json);
    }

    private static void store(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        List<String> records = versions.getOrDefault(query.get("app") + " " + query.get("version"), List.of());
        answer(exchange, 200, "[" + String.join(",", records) + "]");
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
