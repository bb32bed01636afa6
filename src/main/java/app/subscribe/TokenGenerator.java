package app.subscribe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The bearer token of the carrier billing calls: it names the subscriber, whose phone number
 * (with its country code) it carries, URL-safe Base64-encoded.
 */
public final class TokenGenerator {

    private TokenGenerator() {
    }

    public static String generateToken(String phoneNumber) {
        return Base64.encodeToString(phoneNumber.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
