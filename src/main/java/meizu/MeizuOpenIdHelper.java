/*
 * Process-wide helper for the open-ID content provider under com.meizu.flyme.openidsdk. It keeps a
 * tri-state support flag and the shared MeizuOpenId cache. isSupported asks the provider only on
 * the first call or when force is set. Both isSupported and updateSupport are synchronized on the
 * instance, so concurrent first calls query only once. parseResult maps any cursor from that
 * provider into a MeizuOpenIdResult.
 */
package meizu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MeizuOpenIdHelper {

    private static final MeizuOpenIdHelper INSTANCE = new MeizuOpenIdHelper();

    public final MeizuOpenId openId = new MeizuOpenId();
    /**
     * null until the provider has been asked whether it supports open IDs.
     */
    private Boolean supported;

    public static MeizuOpenIdHelper getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSupported(Context context, boolean force) {
        if (force || supported == null) {
            updateSupport(context);
        }
        // supported cannot be null here, because updateSupport assigns it whenever it returns
        // without throwing.
        return supported;
    }

    /**
     * Asks the provider again; it answers the arg "supported" with the value "0" when it supports
     * open IDs.
     */
    public synchronized void updateSupport(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.meizu.flyme.openidsdk/"),
                null, null, new String[]{"supported"}, null);
        // A null cursor, meaning no such provider, counts as unsupported. parseResult runs before
        // close because it reads the cursor.
        supported = cursor != null && "0".equals(parseResult(cursor).value);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the first row's value, code and expired columns; an empty cursor gives an empty result.
     */
    public static MeizuOpenIdResult parseResult(Cursor cursor) {
        MeizuOpenIdResult result = new MeizuOpenIdResult();
        // Only the first row is read. With no rows the result keeps value null, code 0 and
        // expireTime 0.
        if (cursor.moveToFirst()) {
            result.value = cursor.getString(cursor.getColumnIndex("value"));
            result.code = cursor.getInt(cursor.getColumnIndex("code"));
            result.expireTime = cursor.getLong(cursor.getColumnIndex("expired"));
        }
        return result;
    }
}
