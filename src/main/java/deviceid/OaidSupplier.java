/*
 * Contract for a source that yields an OAID string from a Context.
 */
package deviceid;

import android.content.Context;

public interface OaidSupplier {

    String getOaid(Context context);
}
