/*
 * Wraps any binder in HonorOaidServiceProxy, with no check for a local implementation.
 */
package deviceid;

import android.os.IBinder;

public final class HonorOaidServiceStub {

    public static HonorOaidService asInterface(IBinder binder) {
        return new HonorOaidServiceProxy(binder);
    }
}
