/*
 * Thin logcat wrapper at info level. It also holds a reflected Method slot that other code shares,
 * which stays null until someone assigns it.
 */
package logging;

import android.util.Log;

import java.lang.reflect.Method;

public final class RuntimeLog {

    /**
     * ActivityThread.currentApplication, looked up once by the Meizu route.
     */
    public static Method currentApplicationMethod = null;

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
