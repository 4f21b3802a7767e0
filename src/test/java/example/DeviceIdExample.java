package example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.AppContext;
import device.StandInDevice;
import oaid.DeviceIdProvider;
import resolve.ResolveServer;

/**
 * Reads the OAID through every route on the stand-in device and builds a URL on a resolved domain:
 * mvn -B test -Dtest=DeviceIdExample -Doaid=ID -Ddomain=DOMAIN -Dpath=PATH
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceIdExample {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        StandInDevice.install(context, System.getProperty("oaid"));
        AppContext.instance.context = context;
        for (int providerType = 1; providerType <= 7; providerType++) {
            System.out.println("providerType " + providerType + ": " + new DeviceIdProvider(providerType).getOaid(context));
        }
        // Status 200 makes resolution succeed, so getDomainUrl below can build on the served
        // domain.
        ResolveServer.start(System.getProperty("domain"), 200);
        System.out.println("getDomainUrl: " + new DeviceIdProvider(1).getDomainUrl(System.getProperty("path")));
    }
}
