/*
 * Creates the shared provider eagerly at class load, with constructor argument 0.
 */
package deviceid;

import oaid.DeviceIdProvider;

/**
 * Holds the provider that resolveDomain hands response bodies to; parsing a body does not depend
 * on the provider's route.
 */
public final class DomainProviderHolder {

    public static final DeviceIdProvider instance = new DeviceIdProvider(0);
}
