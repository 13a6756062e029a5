package fenronor.mobility.internal;

import android.location.Location;

/**
 * {@link fenronor.pd.service.sensors.SensorType#LOCATION} sensor data.
 * 
 * @see android.location.Location
 */
public final class LocationData extends SensorData {

	public Location location;

}
