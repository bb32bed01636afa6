/*
 * Provides the store-specific product ids and fallback prices for the Google store. Ids are read
 * once from string resources in the static initializer, so the application context must exist when
 * the class first loads. Shared logic such as titles lives in SubscriptionCatalog and calls back
 * into these getters. getAllIds exposes the same nine ids in a fixed order for bulk queries.
 */
package app.billing;

import app.recording.CoroutineUtils;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.List;
import java.util.Objects;

public final class GoogleSubscriptionCatalog extends SubscriptionCatalog {

    // Google Play subscriptions

    public static final GoogleSubscriptionCatalog INSTANCE = new GoogleSubscriptionCatalog();

    /**
     * Assigned only in the static block below, one resource string each.
     */
    public final static String weekId;
    public final static String monthId;
    public final static String monthWotId;
    public final static String threeMonthId;
    public final static String sixMonthId;
    public final static String annualId;
    public final static String weekAdaptationId;
    public final static String weekFreqShiftId;
    public final static String weekLorranorId;

    /**
     * The order is week, month, month wot, 3 month, 6 month, annual, then the three extra weekly
     * ids.
     */
    public final static List<String> allIds;

    @Override
    public String getPrice(String id) {
        // Hardcoded prices, used when no store details are loaded. Checks run in order and the
        // first match wins; for example monthWotId gives "12.49 $", the three extra weekly ids
        // give "00.00 $", and an unknown or null id gives "".
        return Objects.equals(id, weekId) ? "3.99 $" : (Objects.equals(id, monthId) || Objects.equals(id, monthWotId)) ? "12.49 $" : Objects.equals(id, annualId) ? "59.99 $" : (Objects.equals(id, weekAdaptationId) || Objects.equals(id, weekFreqShiftId) || Objects.equals(id, weekLorranorId)) ? "00.00 $" : Objects.equals(id, threeMonthId) ? "21.99 $" : Objects.equals(id, sixMonthId) ? "39.99 $" : "";
    }

    @Override
    public Store getStore() {
        return Store.GOOGLE;
    }

    @Override
    public List<String> getAllIds() {
        // Returns the same list instance on every call.
        return allIds;
    }

    @Override
    public String getMonthId() {
        return monthId;
    }

    @Override
    public String getMonthWotId() {
        return monthWotId;
    }

    @Override
    public String getAnnualId() {
        return annualId;
    }

    @Override
    public String get3MonthId() {
        return threeMonthId;
    }

    @Override
    public String get6MonthId() {
        return sixMonthId;
    }

    @Override
    public String getWeekId() {
        return weekId;
    }

    @Override
    public String getWeekAdaptationId() {
        return weekAdaptationId;
    }

    @Override
    public String getWeekFreqShiftId() {
        return weekFreqShiftId;
    }

    @Override
    public String getWeekLorranorId() {
        return weekLorranorId;
    }

    static {
        // INSTANCE is constructed before this block runs because static initializers execute in
        // textual order. This is harmless only because the constructor reads no ids; a getter
        // called during construction would see null.
        String string = ExtApplication.getAppContext().getString(R.string.subscription_id_week);
        weekId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_1_month);
        monthId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_1_month_wot);
        monthWotId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_3_month);
        threeMonthId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_6_month);
        sixMonthId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_12_month);
        annualId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_week_adaptation);
        weekAdaptationId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_week_freq_shift);
        weekFreqShiftId = string;
        string = ExtApplication.getAppContext().getString(R.string.subscription_id_week_lorranor);
        weekLorranorId = string;
        // The order of this array fixes the order of getAllIds.
        String[] ids = {weekId, monthId, monthWotId, threeMonthId, sixMonthId, annualId, weekAdaptationId, weekFreqShiftId, weekLorranorId};
        allIds = CoroutineUtils.asList(ids);
    }
}
