/*
 * Client for the remote service with the IDeviceIdService descriptor. getOaid sends only the
 * descriptor as the first transaction and reads the answer string back. Both parcels are recycled
 * in finally, whether the call succeeds or throws.
 */
package deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SamsungDeviceIdServiceProxy implements IInterface {

    public static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    private final IBinder remote;

    public SamsungDeviceIdServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getOaid() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // An exception written by the service is rethrown here, before any string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
