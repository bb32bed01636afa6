/*
 * Lets a coroutine wait for a Retrofit call that returns a SubscribeRequestInfo. The continuation
 * resumes with the HTTP Response, or with null if the call fails.
 */
package app.subscribe;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SubmitPinCallback implements Callback<SubscribeRequestInfo> {

    public final Continuation continuation;

    public SubmitPinCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call<SubscribeRequestInfo> call, Throwable t) {
        // The coroutine gets null instead of an exception, and the failure cause is not forwarded.
        continuation.resumeWith(null);
    }

    @Override
    public void onResponse(Call<SubscribeRequestInfo> call, Response<SubscribeRequestInfo> response) {
        continuation.resumeWith(response);
    }
}
