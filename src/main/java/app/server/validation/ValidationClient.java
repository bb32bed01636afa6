/*
 * Sends an activation request to the validation server from a coroutine. activate gathers the
 * signed-in Firebase user's email, phone and display name together with the app uid, then enqueues
 * the Retrofit call. It suspends on a SafeContinuation until ServerResponseCallback resumes it
 * with the Response, or with null on failure. The Retrofit API proxy is static and is built once,
 * when the class loads.
 */
package app.server.validation;

import app.brararen.AppUtils;
import app.recording.CoroutineUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.evnovio.belraro.server.model.ServerResponse;
import com.evnovio.belraro.server.validation.ValidationServerApi;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ValidationClient {

    public static final ValidationClient instance = new ValidationClient();

    /**
     * The base URL is read from the system property only when the class initializes. Gson converts
     * the JSON replies into ServerResponse objects.
     */
    public static final ValidationServerApi api = new Retrofit.Builder()
            // the system property "validation.url" points the app at another server
            .baseUrl(System.getProperty("validation.url", "https://validation-api.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ValidationServerApi.class);

    // Sends the activation request with the signed-in user's data and suspends until the callback resumes.
    public final Object activate(String code, String productId, String token, Continuation<? super Response<ServerResponse>> continuation) {
        String name;
        // Each field checks getCurrentUser() for null on its own. With no signed-in user, email,
        // phone and name are all sent as null rather than the call failing.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        String email = user != null ? user.getEmail() : null;
        FirebaseUser user1 = auth.getCurrentUser();
        String phone = user1 != null ? user1.getPhoneNumber() : null;
        FirebaseUser user2 = auth.getCurrentUser();
        if (user2 != null) {
            name = user2.getDisplayName();
        } else {
            name = null;
        }
        String uid = AppUtils.getAppUid();
        // Wrapping the intercepted continuation lets the callback resume the coroutine on its own
        // dispatcher, and SafeContinuation allows only one resume.
        SafeContinuation safeContinuation = new SafeContinuation(CoroutineUtils.intercepted(continuation));
        // The fixed "2" is sent as the last request argument.
        api.activate(uid, code, productId, token, email, phone, name, "2").enqueue(new ServerResponseCallback(safeContinuation));
        // getOrThrow returns COROUTINE_SUSPENDED while the call is still pending, which makes the
        // coroutine suspend. If the callback has already resumed, it returns the Response
        // directly.
        return safeContinuation.getOrThrow();
    }
}
