/*
 * Stand-in for the mobile-carrier billing server (the app's PetralexSynotiaApi), which can't be had
 * here: a small HTTP server on this machine's loopback that answers unpaid. Each call's bearer
 * token must name the phone number it is about (see app.subscribe.TokenGenerator), else 401.
 * /v1/users/subscription-phone takes a number's subscribe request, answers SUCCESS with a request
 * reference and "texts" a PIN for it (a test reads it with sentPin); /v1/users/subscription-pin
 * answers SUCCESS for that reference's PIN, else FAILED; /v1/me knows a number only after its PIN
 * and answers it unsubscribed (an inactive subscription); /v1/users/subscription-buy charges
 * nobody: 402 Payment Required. request(path) gives the fields last sent to a path.
 * start() also points the app at it through the system property "synotia.url".
 */
package carrierserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierBillingStandIn {

    private static HttpServer server;
    private static final SecureRandom random = new SecureRandom();
    /** request reference -> {msisdn, pin} */
    private static final Map<String, String[]> requests = new ConcurrentHashMap<>();
    private static final Map<String, String> pins = new ConcurrentHashMap<>();
    private static final Set<String> consented = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    private CarrierBillingStandIn() {
    }

    /** Starts the server once, on a free loopback port, and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v1/users/subscription-phone", CarrierBillingStandIn::subscribeRequest);
            server.createContext("/v1/users/subscription-pin", CarrierBillingStandIn::submitPin);
            server.createContext("/v1/users/subscription-buy", CarrierBillingStandIn::buy);
            server.createContext("/v1/me", CarrierBillingStandIn::me);
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("synotia.url", url);
        return url;
    }

    /** The PIN last "texted" to msisdn, or null. */
    public static String sentPin(String msisdn) {
        return pins.get(msisdn);
    }

    /** The form fields last sent to path (e.g. "/v1/users/subscription-buy"), or null. */
    public static Map<String, String> request(String path) {
        return lastRequests.get(path);
    }

    private static void subscribeRequest(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String msisdn = form.get("msisdn");
        if (msisdn == null || !msisdn.equals(caller(exchange))) {
            answer(exchange, 401, "{\"statusCode\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        String reference = UUID.randomUUID().toString();
        String pin = String.format("%04d", random.nextInt(10000));
        requests.put(reference, new String[] {msisdn, pin});
        pins.put(msisdn, pin);
        answer(exchange, 200, "{\"status\":\"SUCCESS\",\"serverRef\":\"" + reference + "\"}");
    }

    private static void submitPin(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String[] request = form.get("serverRef") == null ? null : requests.get(form.get("serverRef"));
        if (request == null || !request[0].equals(caller(exchange))) {
            answer(exchange, 401, "{\"statusCode\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        if (request[1].equals(form.get("pin"))) {
            consented.add(request[0]);
            answer(exchange, 200, "{\"status\":\"SUCCESS\"}");
        } else {
            answer(exchange, 200, "{\"status\":\"FAILED\"}");
        }
    }

    private static void me(HttpExchange exchange) throws IOException {
        String msisdn = caller(exchange);
        if (msisdn == null || !consented.contains(msisdn)) {
            answer(exchange, 401, "");
            return;
        }
        answer(exchange, 200, "{\"id\":0,\"code\":null,\"status\":\"UNSUBSCRIBE\",\"subscription\":{\"isActive\":false,"
                + "\"orderId\":\"\",\"productId\":\"\",\"currentDate\":" + System.currentTimeMillis() + ",\"expiresDate\":0}}");
    }

    private static void buy(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (form.get("msisdn") == null || !form.get("msisdn").equals(caller(exchange))) {
            answer(exchange, 401, "{\"statusCode\":401,\"message\":\"Unauthorized\"}");
            return;
        }
        answer(exchange, 402, "{\"statusCode\":402,\"message\":\"Payment Required\"}");
    }

    /** The phone number the bearer token names, or null. */
    private static String caller(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(authorization.substring(7)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        lastRequests.put(exchange.getRequestURI().getPath(), form);
        return form;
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
