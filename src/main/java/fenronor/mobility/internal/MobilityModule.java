package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$19;
import fenronor.pd.service.MobilityService$24;

import android.content.Context;

import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@dagger.Module
public class MobilityModule {
    private final Context context;
    private final Crypto crypto;
    private final MobilityService$19 wifiScanner;
    private final Clock clock;
    private final MobilityService$24 cellScanner;
    private final FormattedLogger logger;

    public MobilityModule(Context context, FormattedLogger logger, 
    		final Crypto crypto, 
    		final MobilityService$19 wifiScan, 
    		final MobilityService$24 cellScan,
            Clock clock) {
        this.context = context;
        this.logger = logger;
        this.crypto = crypto;
        this.wifiScanner =  wifiScan;
        this.cellScanner = cellScan;
        this.clock = clock;
    }
    
    @Singleton
    @Provides
    public Context provideContext() {
        return context;
    }

    @Singleton
    @Provides
    public Logger provideLogger() {
        return logger;
    }
    
    @Singleton
    @Provides
    public DeviceState provideDeviceState() {
        return wifiScanner;
    }
    
    @Singleton
    @Provides
    public Crypto provideCrypto() {
        return crypto;
    }
    
    @Singleton
    @Provides
    public SignalMetrics provideSignalMetrics() {
        return cellScanner;
    }

    @Singleton
    @Provides
    public TimeSource provideTimeSource() {
        return clock;
    }

    @Singleton
    @Provides
    public List<ScanListener> provideScanListeners(WifiScanFilter filter) {
        List<ScanListener> list = new ArrayList<>();
        list.add(filter);
        return list;
    }
    
    @Singleton
    @Provides
    public List<Releasable> provideReleasables(SqlCacheFlusher cache) {
        List<Releasable> list = new ArrayList<>();
        list.add(cache);
        return list;
    }
}
