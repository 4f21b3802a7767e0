/*
 * onServiceConnected queues each binder it receives, and getBinder takes the oldest one, waiting
 * until one arrives.
 */
package support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the IBinder of a bound service to the thread that waits in getBinder.
 */
public final class BinderServiceConnection implements ServiceConnection {

    /**
     * The getOaid route that bound this connection.
     */
    public final int type;
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();

    public BinderServiceConnection(int type) {
        this.type = type;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // offer on an unbounded queue never blocks the main thread. A reconnect queues a second
        // binder.
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Never returns if the service never connects. Disconnection neither clears nor adds anything.
     */
    public IBinder getBinder() throws InterruptedException {
        return binders.take();
    }
}
