/*
 * Runs getOaid for routes 1 to 7 against StandInDevice in Robolectric, with one test per source
 * plus null-context, failed-bind, remote-exception and no-answer cases. Going by these tests,
 * route 1 reads settings and then a callback binder service; routes 2 and 5 are plain binder
 * services; route 3 is the open-ID provider with caching; routes 4 and 6 are content providers;
 * and route 7 is the reflected framework class. setUp gives each test a fresh ID and clears the
 * statics that routes keep across calls.
 */
package oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import device.StandInDevice;
import meizu.MeizuOpenIdHelper;
import vivo.VivoIdClient;

@RunWith(RobolectricTestRunner.class)
public class OaidRoutesTest {

    private static final String ZEROS = "00000000-0000-0000-0000-000000000000";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes the ID unique per test, so a value cached by an earlier test cannot
        // satisfy an assertion.
        StandInDevice.install(app, "id-" + System.nanoTime());
        // These statics outlive a test, so each goes back to its empty state: the callback's oaid,
        // the open-ID cache expiry, and the VivoIdClient singleton, value and observer.
        DeviceIdProvider.oaid = "";
        MeizuOpenIdHelper.getInstance().openId.expireTime = 0;
        VivoIdClient.instance = null;
        VivoIdClient.oaid = null;
        VivoIdClient.observer = null;
    }

    private String oaid(int providerType) {
        return new DeviceIdProvider(providerType).getOaid(app);
    }

    @Test
    public void honorReadsSettings() {
        assertEquals(StandInDevice.id, oaid(1));
    }

    @Test
    public void honorFallsBackToBinderService() {
        // With oaid_limit_state "true", route 1 must get the ID from the binder service instead of
        // from settings. The second half does the same with ZEROS in settings.
        Settings.Secure.putString(app.getContentResolver(), "oaid_limit_state", "true");
        assertEquals(StandInDevice.id, oaid(1));
        // Cleared because HonorOaidCallback stored the first answer in the shared
        // DeviceIdProvider.oaid.
        DeviceIdProvider.oaid = "";
        Settings.Secure.putString(app.getContentResolver(), "oaid_limit_state", "false");
        Settings.Global.putString(app.getContentResolver(), "oaid", ZEROS);
        assertEquals(StandInDevice.id, oaid(1));
    }

    @Test
    public void huaweiAndSamsungBinderServices() {
        assertEquals(StandInDevice.id, oaid(2));
        assertEquals(StandInDevice.id, oaid(5));
    }

    @Test
    public void meizuCachesUntilExpiry() {
        String first = StandInDevice.id;
        assertEquals(first, oaid(3));
        StandInDevice.id = "later";
        assertEquals(first, oaid(3));
    }

    @Test
    public void nubiaReadsFirstRow() {
        assertEquals(StandInDevice.id, oaid(4));
    }

    @Test
    public void vivoQueriesAndFollowsChanges() throws Exception {
        assertEquals(StandInDevice.id, oaid(6));
        // Holding lock before changeId means the worker cannot store and notify until wait
        // releases the lock, so the notify is not missed. wait gives up after 2000 ms.
        synchronized (VivoIdClient.lock) {
            StandInDevice.changeId("changed");
            VivoIdClient.lock.wait(2000);
        }
        assertEquals("changed", oaid(6));
    }

    @Test
    public void xiaomiReflection() {
        assertEquals(StandInDevice.id, oaid(7));
    }

    @Test
    public void nullContextGivesNull() {
        for (int type : new int[]{1, 3, 4, 6, 7}) {
            assertNull(new DeviceIdProvider(type).getOaid(null));
        }
    }

    @Test
    public void failedBindOrRemoteExceptionGivesNull() {
        // These are the same settings as the fallback case, so once binding is refused route 1 has
        // no source left. Route 5 is refused its component.
        Settings.Global.putString(app.getContentResolver(), "oaid", ZEROS);
        shadowOf(app).declareActionUnbindable("com.hihonor.id.HnOaIdService");
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"));
        assertNull(oaid(1));
        assertNull(oaid(5));

        // This binder writes a SecurityException into every reply, which readException rethrows.
        // Route 2 must turn that into null.
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new SecurityException("denied"));
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                new ComponentName("com.huawei.hwid", "OpenIds"), failing);
        assertNull(oaid(2));
        // The same intent, now unbindable, covers a failed bind for route 2.
        shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
        assertNull(oaid(2));
    }

    @Test
    public void providersWithoutAnswerGiveNull() {
        StandInDevice.meizuSupported = false;
        assertNull(oaid(3));
        StandInDevice.id = null;
        assertNull(oaid(4));
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "0");
        assertNull(oaid(6));
    }
}
