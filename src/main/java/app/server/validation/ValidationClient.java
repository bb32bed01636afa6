package app.server.validation;

import app.brararen.AppUtils;
import app.recording.CoroutineUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.evnovio.belraro.server.model.ServerResponse;
import com.evnovio.belraro.server.validation.ValidationServerApi;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ValidationClient {

    public static final ValidationClient instance = new ValidationClient();

    public static final ValidationServerApi api = new Retrofit.Builder()
            // the system property "validation.url" points the app at another server
            .baseUrl(System.getProperty("validation.url", "https://validation-api.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ValidationServerApi.class);

    // Sends the activation request with the signed-in user's data and suspends until the callback resumes.
    public final Object activate(String key, String token, String payload, Continuation<? super Response<ServerResponse>> continuation) {
        String userDetail;
        FirebaseAuth au = FirebaseAuth.getInstance();
        Intrinsics.checkNotNullExpressionValue(au, "FirebaseAuth.getInstance()");
        FirebaseUser user = au.getCurrentUser();
        String name = user != null ? user.getEmail() : null;
        FirebaseUser user1 = au.getCurrentUser();
        String email = user1 != null ? user1.getPhoneNumber() : null;
        FirebaseUser user2 = au.getCurrentUser();
        if (user2 != null) {
            userDetail = user2.getDisplayName();
        } else {
            userDetail = null;
        }
        String uid = AppUtils.getAppUid();
        SafeContinuation safeContinuation = new SafeContinuation(CoroutineUtils.intercepted(continuation));
        Intrinsics.checkNotNullExpressionValue(uid, "uid");
        api.activate(uid, key, token, payload, name, email, userDetail, "2").enqueue(new ServerResponseCallback(safeContinuation));
        Object values = safeContinuation.getOrThrow();
        if (values == CoroutineSingletons.COROUTINE_SUSPENDED) {
            Intrinsics.checkNotNullParameter(continuation, "frame");
        }
        return values;
    }
}
