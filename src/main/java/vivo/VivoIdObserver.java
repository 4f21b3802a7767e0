/*
 * ContentObserver whose onChange re-queries through the static VivoIdClient.queryId, using only
 * type. client and type are assigned by whoever registers it.
 */
package vivo;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Queries the ID of its type again when the vivo provider reports a change.
 */
public final class VivoIdObserver extends ContentObserver {

    public VivoIdClient client;
    public int type;

    public VivoIdObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        VivoIdClient.queryId(type);
    }
}
