/*
 * Binder that HonorOaidServiceProxy sends to the remote service. The service's first transaction
 * carries an int and a Bundle after the callback descriptor. onTransact checks that descriptor and
 * forwards both values to handleResult, which ignores the int and reads the oa_id_flag string.
 */
package deviceid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oaid.DeviceIdProvider;

/**
 * Receives the Honor service's answer and keeps its OAID in DeviceIdProvider.oaid.
 */
public final class HonorOaidCallback extends Binder implements IInterface {

    public static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDCallBack";

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes, such as interface queries, fall through to Binder's default handling.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        handleResult(data.readInt(), data.readBundle());
        return true;
    }

    public void handleResult(int code, Bundle bundle) {
        // A null bundle leaves the shared oaid as it was.
        if (bundle != null) {
            DeviceIdProvider.oaid = bundle.getString("oa_id_flag");
        }
    }
}
