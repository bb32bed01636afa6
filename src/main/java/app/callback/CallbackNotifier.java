/*
 * Hands the result of a Retrofit call to its callback when run, so it can be posted to any
 * executor after the response is ready. Each run calls exactly one of the callback's two methods.
 */
package app.callback;

import java.io.IOException;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public final class CallbackNotifier implements Runnable {

    // Reports a canceled call as a failure, otherwise hands the response on.
    @Override
    public final void run() {
        // Cancellation is checked at run time, not at construction, so a call canceled after its
        // response arrived still reaches onFailure with an IOException.
        if (call.isCanceled()) {
            callback.onFailure(call, new IOException("Canceled"));
        } else {
            callback.onResponse(call, response);
        }
    }

    public final Call call;
    public final Callback callback;
    public final Response response;

    public CallbackNotifier(Call call, Callback callback, Response response) {
        this.call = call;
        this.callback = callback;
        this.response = response;
    }
}
