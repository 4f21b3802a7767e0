/*
 * Opens the private preferences file oaid_device_id_provider, or returns null for a null context
 * so callers can fall back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHelper {

    public static SharedPreferences get(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("oaid_device_id_provider", Context.MODE_PRIVATE);
    }
}
