package deviceid;

import android.os.IInterface;

public interface HonorOaidService extends IInterface {
}
