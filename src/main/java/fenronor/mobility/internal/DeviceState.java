/*
 * Declares the interface through which code reads the condition of the device: location and
 * points, connectivity and radio, battery and power, screen, uptime, and build and locale details.
 * It declares only methods and holds no state.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.ServerAddresses;

import android.location.Location;

/**
 * A DeviceState object represents the state of the device at a given time.
 *
 * @hide
 */
public interface DeviceState {

    Location getLocation();

    /**
     * The implementing class builds the URL from the supplied ServerAddresses and returns it as a
     * String.
     */
    String buildServerUrl(ServerAddresses serverAddresses);

    boolean isNetworkAvailable();

    boolean isGpsEnabled();

    boolean isWifiEnabled();

    boolean isBatteryCharging();

    boolean isScreenOn();

    float getBatteryLevel();

    boolean isAirplaneMode();

    boolean isRoaming();

    boolean isLowPowerMode();

    Point getLastPoint();

    String getCarrierName();

    long getUptime();

    float getSignalStrength();

    Point getCurrentPoint();

    String getNetworkType();

    boolean isMoving();

    String getDeviceModel();

    String getOsVersion();

    boolean isCharging();

    String getLocale();

    boolean isConnected();

    String getAppVersion();
}
