/*
 * Client side of the remote service behind HonorOaidService. It wraps the bound IBinder and sends
 * requestOaid as the first transaction, carrying only the interface token and the callback binder.
 * From the reply it reads nothing but a possible exception. The OAID itself reaches the caller
 * through HonorOaidCallback, either during transact or later.
 */
package deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class HonorOaidServiceProxy implements HonorOaidService {

    public static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDService";

    private final IBinder remote;

    public HonorOaidServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Asks the service for the OAID; the service answers through the callback.
     */
    @Override
    public void requestOaid(HonorOaidCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback.asBinder());
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows what the service wrote with writeException, such as a SecurityException, so
            // a refused call fails here.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
