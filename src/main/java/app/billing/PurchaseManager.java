package app.billing;

import android.app.Activity;

/**
 * Billing operations used by SubscriptionViewModel. Its onCleared calls endConnection.
 */
public interface PurchaseManager {

    void endConnection();

    boolean launchPurchaseFlow(Activity activity, String id);
}
