/*
 * Reads string settings from the private preferences file that PreferencesHelper opens. When
 * PreferencesHelper gives null, as it does for a null context, getString returns defaultValue
 * without touching preferences.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import storage.PreferencesHelper;

public final class ConfigStore {

    /**
     * A stored config value, or defaultValue when the key or the preferences are missing.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = PreferencesHelper.get(context);
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }
}
