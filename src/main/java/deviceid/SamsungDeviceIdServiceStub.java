package deviceid;

import android.os.IBinder;
import android.os.IInterface;

public final class SamsungDeviceIdServiceStub {

    public static IInterface asInterface(IBinder binder) {
        return new SamsungDeviceIdServiceProxy(binder);
    }
}
