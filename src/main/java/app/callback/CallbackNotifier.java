package app.callback;

import java.io.IOException;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public final class CallbackNotifier implements Runnable {

    // Reports a canceled call as a failure, otherwise hands the response on.
    @Override
    public final void run() {
        Call wrapper = this.call;
        Callback userCallback = callback;

        Response response = this.response;

        // Cancellation is checked when this runs, not when the response arrived. A call canceled
        // in between reports failure and its response is discarded.
        if (wrapper.isCanceled()) {
            // Both callbacks get the outer wrapper call, not the delegate.
            userCallback.onFailure(wrapper, new IOException("Canceled"));
        } else {
            userCallback.onResponse(wrapper, response);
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
