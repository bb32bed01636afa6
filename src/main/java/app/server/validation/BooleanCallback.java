/*
 * Bridges a Retrofit callback that carries a Boolean body to a Kotlin coroutine continuation. The
 * suspended caller resumes with the whole Response on success, or with null on failure.
 */
package app.server.validation;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BooleanCallback implements Callback<Boolean> {
    public final Continuation continuation;

    public BooleanCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call<Boolean> call, Throwable t) {
        // The caller receives null rather than an exception. The Throwable is not passed on, so a
        // null result is the only failure signal.
        continuation.resumeWith(null);
    }

    @Override
    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
        continuation.resumeWith(response);
    }
}
