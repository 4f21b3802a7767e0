/*
 * Wraps a bound binder in SamsungDeviceIdServiceProxy with no further checks.
 */
package deviceid;

import android.os.IBinder;

public final class SamsungDeviceIdServiceStub {

    public static SamsungDeviceIdServiceProxy asInterface(IBinder binder) {
        return new SamsungDeviceIdServiceProxy(binder);
    }
}
