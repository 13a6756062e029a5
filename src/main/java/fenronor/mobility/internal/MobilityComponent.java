package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import java.nio.charset.Charset;
import java.util.List;

import javax.inject.Provider;

public final class MobilityComponent implements ServiceInjector {
    private Provider<Context> contextProvider;
    private Provider<UploadDbHelper> uploadDbHelperProvider;
    private Provider<Logger> loggerProvider;
    private Provider<DeviceState> deviceStateProvider;
    private Provider<SignalMetrics> signalMetricsProvider;
    private Provider<ScanStore> scanStoreProvider;
    private Provider<TimeSource> timeSourceProvider;
    private Provider<WifiScanFilter> scanFilterProvider;
    private Provider<List<ScanListener>> scanListenersProvider;
    private Provider<Crypto> cryptoProvider;
    private StateFactory stateFactory;
    private Provider<PendingUploader> pendingUploaderProvider;
    private Provider<SqlCacheFlusher> cacheFlusherProvider;
    private Provider<List<Releasable>> releasablesProvider;
    private Provider<ScanDispatcher> scanDispatcherProvider;
    private Provider<ScanController> scanControllerProvider;
    private ScanServiceFactory scanServiceFactory;
    private MobilityServiceMembersInjector membersInjector;

    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = !MobilityComponent.class.desiredAssertionStatus();
    }

    public MobilityComponent(Builder builder, byte b) {
        this(builder);
    }

    private MobilityComponent(Builder builder) {
        if (!assertionsDisabled) {
            if (builder == null) {
                throw new AssertionError();
            }
        }
        this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.module));
        this.uploadDbHelperProvider = DoubleCheck.provider(UploadDbHelperFactory.create(MembersInjectors.<UploadDbHelper>noOp(), this.contextProvider));
        this.loggerProvider = DoubleCheck.provider(LoggerFactory.create(builder.module));
        this.deviceStateProvider = DoubleCheck.provider(DeviceStateFactory.create(builder.module));
        this.signalMetricsProvider = DoubleCheck.provider(SignalMetricsFactory.create(builder.module));
        this.scanStoreProvider = DoubleCheck.provider(ScanStoreFactory.create(this.uploadDbHelperProvider, this.loggerProvider, this.deviceStateProvider, this.signalMetricsProvider));
        this.timeSourceProvider = DoubleCheck.provider(TimeSourceFactory.create(builder.module));
        this.scanFilterProvider = DoubleCheck.provider(ScanSyncerFactory.create(this.scanStoreProvider, this.loggerProvider, this.signalMetricsProvider, this.timeSourceProvider));
        this.scanListenersProvider = DoubleCheck.provider(ScanListenersFactory.create(builder.module, this.scanFilterProvider));
        this.cryptoProvider = DoubleCheck.provider(CryptoFactory.create(builder.module));
        this.stateFactory = StateFactory.create(this.deviceStateProvider);
        this.pendingUploaderProvider = DoubleCheck.provider(ScanReporterFactory.create(this.contextProvider, this.uploadDbHelperProvider, this.loggerProvider, this.deviceStateProvider));
        this.cacheFlusherProvider = DoubleCheck.provider(ScanHandlerFactory.create(this.uploadDbHelperProvider, this.stateFactory, this.pendingUploaderProvider, this.loggerProvider, this.deviceStateProvider, this.signalMetricsProvider));
        this.releasablesProvider = DoubleCheck.provider(ReleasablesFactory.create(builder.module, this.cacheFlusherProvider));
        this.scanDispatcherProvider = DoubleCheck.provider(ScanDispatcherFactory.create(this.cryptoProvider, this.releasablesProvider, this.pendingUploaderProvider, this.loggerProvider));
        this.scanControllerProvider = DoubleCheck.provider(ScanControllerFactory.create(this.cryptoProvider, this.scanDispatcherProvider));
        this.scanServiceFactory = ScanServiceFactory.create(this.uploadDbHelperProvider, this.scanListenersProvider, this.scanControllerProvider);
        this.membersInjector = MobilityServiceMembersInjector.create(this.scanServiceFactory);
    }

    public static Builder builder() {
        return new Builder((byte) 0);
    }

    @Override
    public final void inject(MobilityService service) {
        this.membersInjector.injectMembers(service);
    }

    public static final class Builder {

        public MobilityModule module;

        private static char[] chars = {};

        private Builder() {

        }

        Builder(byte b) {
            this();
        }

        // Decodes an obfuscated string from the character table
        public static String decode(int[] params, String input) {
            byte[] bytes = input.getBytes(Charset.forName("ISO-8859-1"));

            char[] result = new char[params[1]];
            System.arraycopy(chars, params[0], result, 0, params[1]);

            if (bytes != null) {
                char[] decoded = new char[params[1]];
                char prev = 0;
                for (int i = 0; i < params[1]; i++) {
                    if (bytes[i] == 1) {
                        decoded[i] = (char) ((result[i] << 1) + 1 - prev);
                    } else {
                        decoded[i] = (char) ((result[i] << 1) - prev);
                    }
                    prev = decoded[i];
                }
                result = decoded;
            }

            if (params[3] > 0) {
                char[] tmp = new char[params[1]];
                System.arraycopy(result, 0, tmp, 0, params[1]);
                System.arraycopy(tmp, 0, result, params[1] - params[3], params[3]);
                System.arraycopy(tmp, params[3], result, 0, params[1] - params[3]);
            }

            char[] tmp = new char[params[1]];
            for (int i = 0; i < params[1]; i++) {
                tmp[i] = result[params[1] - i - 1];
            }
            result = tmp;

            if (params[2] > 0) {
                for (int i = 0; i < params[1]; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        }

    }
}
