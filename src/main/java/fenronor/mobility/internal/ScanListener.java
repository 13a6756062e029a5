package fenronor.mobility.internal;

import android.location.Location;
import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanListener {
    void onScan(List<ScanResult> scanResults);
    void onLocation(Location location);
}
