/*
 * Dagger factory that builds a new ScanConfig from the provided DeviceState on every get call.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanConfigFactory implements Factory {
    private final Provider<DeviceState> deviceStateProvider;

    @Override
    public final Object get() {
        return new ScanConfig(deviceStateProvider.get());
    }

    private ScanConfigFactory(Provider<DeviceState> deviceStateProvider) {
        assert deviceStateProvider != null;
        this.deviceStateProvider = deviceStateProvider;
    }

    /**
     * The provider is raw, so it must yield a DeviceState, or get fails when casting.
     */
    public static ScanConfigFactory create(Provider provider) {
        return new ScanConfigFactory(provider);
    }
}
