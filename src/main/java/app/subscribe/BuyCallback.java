/*
 * Turns the asynchronous Retrofit result of a ServerResponse request into a resumption of a
 * suspended coroutine. It passes the raw Response so the caller can inspect the HTTP status and
 * body.
 */
package app.subscribe;

import com.evnovio.belraro.server.model.ServerResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BuyCallback implements Callback<ServerResponse> {

    public final Continuation continuation;

    public BuyCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call<ServerResponse> call, Throwable t) {
        // The caller resumes with null here. No error details reach it, because the Throwable
        // argument is ignored.
        continuation.resumeWith(null);
    }

    @Override
    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
        continuation.resumeWith(response);
    }
}
