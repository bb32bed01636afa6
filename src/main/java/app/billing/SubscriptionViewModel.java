/*
 * Exposes subscription products, purchase launching and validation to the UI. The constructor
 * wires itself to the shared SubscriptionState live data, creates a BillingSystem, takes that
 * system's event objects as its own fields and starts the billing connection. Product getters
 * prefer store-loaded details and fall back to catalog data, so the UI always gets a product.
 * onCleared ends the connection opened in the constructor.
 */
package app.billing;

import android.app.Activity;

import app.events.SingleLiveEvent;
import app.server.validation.ValidationServerShell;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SubscriptionViewModel extends ViewModel {

    public final SubscriptionState subscriptionState;

    public final PurchaseManager billing;

    public final ValidationServerShell validationServer;

    public final SubscriptionCatalog catalog;

    /**
     * Read once at construction and never refreshed afterwards.
     */
    public final boolean isSriLanka;

    public final boolean isSamsung;

    /**
     * This is the same object as BillingSystem's event, so its emissions reach observers of this
     * field.
     */
    public final SingleLiveEvent<Boolean> purchaseSuccess;

    public final SingleLiveEvent<Boolean> subscriptionReady;

    public final MutableLiveData<Map<String, ProductInfo>> productDetails;

    public final MutableLiveData<Subscription> subscription;

    /**
     * Never returns null. If there is no map, or the id is not in it, a placeholder is built from
     * the catalog price and title, with empty description and originalJson.
     */
    public final ProductInfo getProduct(String id) {
        ProductInfo info = null;

        // Reads the same live data that productDetails points to, using its current value at call
        // time.
        Map<String, ProductInfo> map = SubscriptionState.INSTANCE.getSubscriptionsByKey().getValue();

        if(map!=null) info = map.get(id);

        // Example: with the Google catalog and no loaded details, monthId yields price "12.49 $"
        // and the monthly title resource.
        if(info == null) info = new ProductInfo(id, catalog.getPrice(id), catalog.getTitle(id), "", "");

        return info;
    }

    public final ProductInfo getMonthProduct() {
        return getProduct(catalog.getMonthId());
    }

    public final ProductInfo getMonthWotProduct() {
        return getProduct(catalog.getMonthWotId());
    }

    public final ProductInfo getAnnualProduct() {
        return getProduct(catalog.getAnnualId());
    }

    public final ProductInfo get3MonthProduct() {
        return getProduct(catalog.get3MonthId());
    }

    public final ProductInfo getWeekProduct() {
        return getProduct(catalog.getWeekId());
    }

    public final boolean purchase(Activity activity, String id) {
        // The boolean comes straight from launchPurchaseFlow; the purchase outcome is reported
        // separately through purchaseSuccess.
        return billing.launchPurchaseFlow(activity, id);
    }

    public final Object refresh(Continuation<? super Unit> continuation) {
        // Follows the Kotlin suspend convention: if validateSub suspends, the marker is passed up
        // so the caller waits. Otherwise its result is discarded and Unit is returned.
        Object res = validationServer.validateSub(continuation);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Unit.INSTANCE;
    }

    public SubscriptionViewModel() {
        ExtApplication app = ExtApplication.instance;
        subscriptionState = app.subscriptionState;
        catalog = SubscriptionState.INSTANCE.getPaymentGateway();
        billing = new BillingSystem();
        validationServer = ValidationServerShell.INSTANCE;
        isSriLanka = SubscriptionState.INSTANCE.isSriLanka();
        isSamsung = SubscriptionState.INSTANCE.isSamsung();
        // The casts hold because billing was assigned a BillingSystem just above. The connection
        // is started last, after every field is set.
        purchaseSuccess = ((BillingSystem) this.billing).purchaseResult;
        subscriptionReady = ((BillingSystem) this.billing).subscriptionReady;
        productDetails = SubscriptionState.INSTANCE.getSubscriptionsByKey();
        subscription = SubscriptionState.INSTANCE.getSubscriptionLiveData();
        ((BillingSystem) this.billing).startConnection();
    }

    @Override
    public void onCleared() {
        // Closes the connection opened in the constructor, once the view model's owner is gone for
        // good.
        billing.endConnection();
    }
}
