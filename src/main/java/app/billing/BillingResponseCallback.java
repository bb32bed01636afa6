/*
 * Bridges the billing library's acknowledge-purchase callback to a suspended coroutine, resuming
 * it with a boolean outcome.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import kotlin.coroutines.Continuation;

public final class BillingResponseCallback implements AcknowledgePurchaseResponseListener {

    public final Continuation<? super Boolean> continuation;

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        int status = result.getResponseCode();
        // Response code 0 is the billing library's OK, so the caller resumes with true only on
        // success.
        this.continuation.resumeWith(status == 0);
    }

    public BillingResponseCallback(Continuation<? super Boolean> continuation) {
        this.continuation = continuation;
    }
}
