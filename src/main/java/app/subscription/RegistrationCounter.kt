/*
 * Moves a registration counter kept in the default shared preferences one step and returns the new
 * value, cycling 1, 2, 0, 1 from an unset start of 0, so the result always lies in 0..2; for
 * example, a stored 2 becomes (2 + 1) % 3 = 0.
 */
package app.subscription

import androidx.preference.PreferenceManager
import com.evnovio.belraro.gui.extended.ExtApplication

internal val RegistrationCountUpdate = fun(): Int {
    PreferenceManager
        .getDefaultSharedPreferences(ExtApplication.getAppContext()).let { sp ->
            val count = (sp.getInt("Shared Preference Number Registration",
                0) + 1) % 3
            sp
                .edit()
                .putInt("Shared Preference Number Registration", count)
                .apply()
            return count
        }
}
