/*
 * Static singleton around the IdentifierId/OAID content URI. The first getInstance keeps the
 * application Context and starts the VMS_IDLService HandlerThread. That thread's handler runs one
 * provider query per message, stores the value through updateId while holding lock, and then
 * notifies. queryId posts such a message with the ID type as what, and VivoIdObserver calls
 * queryId when the provider changes. isSupported only checks a system property.
 */
package vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.Method;

/**
 * Reads the vivo identifier provider on a worker thread; callers wait on lock for the answer.
 */
public final class VivoIdClient {

    public static volatile VivoIdClient instance;
    public static Context context;
    public static volatile String oaid;
    public static final Object lock = new Object();
    public static VivoIdObserver observer;
    private static Handler worker;

    public static VivoIdClient getInstance(Context context) {
        // Double-checked locking. Because instance is volatile and is written after worker,
        // another thread that sees instance also sees the worker.
        if (instance == null) {
            synchronized (VivoIdClient.class) {
                if (instance == null) {
                    // The application context is kept because the static field and the worker
                    // thread outlive any Activity.
                    VivoIdClient.context = context.getApplicationContext();
                    HandlerThread thread = new HandlerThread("VMS_IDLService");
                    thread.start();
                    worker = new Handler(thread.getLooper(), message -> {
                        String id = null;
                        Cursor cursor = VivoIdClient.context.getContentResolver().query(
                                Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
                        if (cursor != null) {
                            // Only the first row's value column is used. A missing provider or an
                            // empty cursor stores null.
                            if (cursor.moveToNext()) {
                                id = cursor.getString(cursor.getColumnIndex("value"));
                            }
                            cursor.close();
                        }
                        // Storing and notifying while holding lock means a caller cannot miss the
                        // notify, provided it takes lock before queryId and then waits.
                        synchronized (lock) {
                            updateId(message.what, id);
                            lock.notify();
                        }
                        return true;
                    });
                    instance = new VivoIdClient();
                }
            }
        }
        return instance;
    }

    public static boolean isSupported() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // Only the exact string "1" counts. The property defaults to "0", and any reflection
            // failure gives false.
            return "1".equals(get.invoke(null, "persist.sys.identifierid.supported", "0"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the worker to read the ID of that type; it notifies lock once the answer is stored.
     */
    public static void queryId(int type) {
        // getInstance must have run first, or worker is still null.
        worker.sendEmptyMessage(type);
    }

    /**
     * Records id as the current value of that type; type 0 is the OAID.
     */
    public static void updateId(int type, String id) {
        // Other types are dropped, though the worker still notifies for them.
        if (type == 0) {
            oaid = id;
        }
    }
}
