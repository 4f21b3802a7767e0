/*
 * Loads com.android.id.impl.IdProviderImpl once, when this class is first initialized, creating
 * one instance and looking up getOAID(Context). A failure is logged and leaves that step's field
 * and every later one null. For example, if getOAID is missing, providerClass and provider are set
 * but getOaidMethod stays null.
 */
package xiaomi;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The framework's ID provider, prepared once by reflection; every field stays null where the class
 * is absent.
 */
public final class XiaomiIdProvider {

    public static Class<?> providerClass;
    public static Object provider;
    public static Method getOaidMethod;

    static {
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            provider = providerClass.newInstance();
            getOaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception e) {
            Log.e("IdentifierManager", "reflect exception!", e);
        }
    }
}
