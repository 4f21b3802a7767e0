/*
 * Tests the domain handling of DeviceIdProvider against Robolectric preferences and the local
 * ResolveServer. It covers URL building, parsing resolve responses into cachedDomain and the
 * cache_domain preference, the cj_domain flag being read once, and HTTPS resolution with both
 * success and failure. cachedDomain and cjDomainFlag are static, so setUp resets them before every
 * test.
 */
package oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.AppContext;
import resolve.ResolveServer;
import storage.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceIdProviderTest {

    private Application app;
    private final DeviceIdProvider provider = new DeviceIdProvider(1);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.instance.context = app;
        // The empty string is the no-domain state and -1 is the unread flag, as cjDomainReadOnce
        // shows by resetting the flag.
        DeviceIdProvider.cachedDomain = "";
        DeviceIdProvider.cjDomainFlag = -1;
    }

    private String storedDomain() {
        // Reads the preference file directly, so the tests check what was persisted and not just
        // the static field.
        return PreferencesHelper.get(app).getString("cache_domain", null);
    }

    @Test
    public void buildUrlJoinsHostAndPath() {
        assertEquals("https://example.org/a/b", DeviceIdProvider.buildUrl("example.org", "a/b"));
        // An empty path gives an empty string rather than a bare host URL.
        assertEquals("", DeviceIdProvider.buildUrl("example.org", ""));
    }

    @Test
    public void acceptedResponseSetsCachedAndStoredDomain() {
        // This response is accepted because it has Status 0 and a non-empty Answer; the extra ip
        // key is ignored.
        provider.parseDomainResponse("{\"Status\":0,\"Answer\":\"d.example\",\"ip\":\"127.0.0.1\"}");
        assertEquals("d.example", DeviceIdProvider.cachedDomain);
        assertEquals("d.example", storedDomain());
    }

    @Test
    public void rejectedResponsesChangeNothing() {
        provider.parseDomainResponse("{\"Status\":0,\"Answer\":\"kept.example\"}");
        // Each of these three is rejected, for a non-zero Status, an empty Answer and truncated
        // JSON respectively. None may throw or overwrite kept.example.
        provider.parseDomainResponse("{\"Status\":3,\"Answer\":\"other.example\"}");
        provider.parseDomainResponse("{\"Status\":0,\"Answer\":\"\"}");
        provider.parseDomainResponse("{\"Status\":0,\"Answer\":");
        assertEquals("kept.example", DeviceIdProvider.cachedDomain);
        assertEquals("kept.example", storedDomain());
    }

    @Test
    public void cjDomainReadOnce() {
        assertFalse(provider.isCjDomainEnabled());
        PreferencesHelper.get(app).edit().putString("cj_domain", "1").commit();
        // The first call fixed the flag as false, so the written "1" is seen only after
        // cjDomainFlag goes back to -1.
        assertFalse(provider.isCjDomainEnabled());
        DeviceIdProvider.cjDomainFlag = -1;
        assertTrue(provider.isCjDomainEnabled());
    }

    @Test
    public void resolveDomainStoresServedDomain() throws Exception {
        ResolveServer.start("served.example", 200);
        DeviceIdProvider.resolveDomain();
        assertEquals("served.example", DeviceIdProvider.cachedDomain);
        assertEquals("served.example", storedDomain());
    }

    @Test
    public void getDomainUrlBuildsOnResolvedDomain() throws Exception {
        // There is no explicit resolveDomain here. The test expects getDomainUrl to resolve by
        // itself when nothing is cached.
        ResolveServer.start("served.example", 200);
        assertEquals("https://served.example/some/path", provider.getDomainUrl("some/path"));
        assertEquals("", provider.getDomainUrl(""));
    }

    @Test
    public void failedResolveKeepsEarlierDomain() throws Exception {
        // A 503 leaves no domain, so the URL is empty. After first.example succeeds, a later 503
        // must not replace it.
        ResolveServer.start("never.example", 503);
        assertEquals("", provider.getDomainUrl("p"));
        ResolveServer.start("first.example", 200);
        DeviceIdProvider.resolveDomain();
        ResolveServer.start("second.example", 503);
        assertEquals("https://first.example/p", provider.getDomainUrl("p"));
    }
}
