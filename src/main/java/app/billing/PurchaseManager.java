package app.billing;

import android.app.Activity;

/**
 * Billing operations used by SubscriptionViewModel. Its a override calls endConnection.
 */
public interface PurchaseManager {

    void endConnection();

    boolean launchPurchaseFlow(Activity activity, String id);
}
