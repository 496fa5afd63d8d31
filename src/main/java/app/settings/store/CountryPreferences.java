/*
 * Persists one selected country code in the app's private preferences file and offers a fixed list
 * of choices.
 */
package app.settings.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.api.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class CountryPreferences implements CountryRepository {

    private final SharedPreferences prefs;

    public CountryPreferences(Context context) {
        prefs = context.getSharedPreferences(CommonUtils.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The empty first entry matches the default getCountry returns when nothing has been stored.
     */
    public static final String[] countryCodes = {
            "", "en", "ja", "ko", "pt", "es"
    };

    @Override
    public void setCountry(String country) {
        // The value is stored as given, without checking it against countryCodes.
        prefs.edit().putString("pref_country", country)
                .apply();
    }

    @Override
    public List<String> getCountries() {
        // The returned list is fixed-size and backed by this public array.
        return Arrays.asList(countryCodes);
    }

    @Override
    public String getCountry() {
        return prefs.getString("pref_country", "");
    }
}
