/*
 * One remote call, requestOaid, whose answer comes back through the HonorOaidCallback binder
 * rather than as a return value.
 */
package deviceid;

import android.os.IInterface;
import android.os.RemoteException;

public interface HonorOaidService extends IInterface {

    void requestOaid(HonorOaidCallback callback) throws RemoteException;
}
