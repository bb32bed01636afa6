/*
 * Defines a store's product catalog: subclasses supply the product ids, their fallback prices and
 * the store they belong to. Titles are resolved here for every store by comparing a product id
 * against the subclass's id getters and loading a localized resource string. Two fixed special ids
 * sit outside the store lists and share one title.
 */
package app.billing;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public abstract class SubscriptionCatalog {

    /**
     * Lets callers branch on which store backs the active catalog.
     */
    public enum Store {GOOGLE, SAMSUNG}

    public abstract Store getStore();
    public abstract List<String> getAllIds();
    /**
     * Used by SubscriptionViewModel to fill placeholder products when the store has returned no
     * details.
     */
    public abstract String getPrice(String id);

    public abstract String getMonthId();
    public abstract String getMonthWotId();
    public abstract String getAnnualId();
    public abstract String get3MonthId();
    public abstract String get6MonthId();
    public abstract String getWeekId();
    public abstract String getWeekAdaptationId();
    public abstract String getWeekFreqShiftId();
    public abstract String getWeekLorranorId();

    /**
     * Fixed ids granted outside the store (see getTitle); the server confirms them by id alone.
     */
    public final List<String> getSpecialIds() {
        // Builds a new fixed-size list on each call, so callers cannot add to it.
        return Arrays.asList("ITFORYOU", "STARTER");
    }

    /**
     * Comparisons run in order and the first match wins. Ids that match no branch, including the
     * three extra weekly ids, get an empty string.
     */
    public final String getTitle(String productId) {
        String title;

        if (Objects.equals(productId, getWeekId())) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_weekly);
        } else if (Objects.equals(productId, getMonthId()) || Objects.equals(productId, getMonthWotId())) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_monthly);
        } else if (Objects.equals(productId, get3MonthId())) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_3_month);
        } else if (Objects.equals(productId, get6MonthId())) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_6_month);
        } else if (Objects.equals(productId, getAnnualId())) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_annual);
        } else if (Objects.equals(productId, "ITFORYOU") || Objects.equals(productId, "STARTER")) {
            title = ExtApplication.getAppContext().getResources().getString(R.string.title_subscription_itforyou);
        }else {
            title = "";
        }

        return title;
    }
}
