package app.callback;

import java.io.IOException;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;
import retrofit2.Response;

public final class CallbackNotifier implements Runnable {

    // Reports a canceled call as a failure, otherwise hands the response on.
    @Override
    public final void run() {
        DefaultCallAdapterFactory$ExecutorCallbackCall$1 wrapper = this.call;
        Callback userCallback = callback;

        Response response = this.response;

        // Cancellation is checked when this runs, not when the response arrived. A call canceled
        // in between reports failure and its response is discarded.
        if (wrapper.this$0.delegate.isCanceled()) {
            // Both callbacks get the outer wrapper call, not the delegate.
            userCallback.onFailure(wrapper.this$0, new IOException("Canceled"));
        } else {
            userCallback.onResponse(wrapper.this$0, response);
        }
    }

    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    public final Callback callback;
    public final Response response;

    public CallbackNotifier(DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, Callback callback, Response response) {
        this.call = call;
        this.callback = callback;
        this.response = response;
    }
}
