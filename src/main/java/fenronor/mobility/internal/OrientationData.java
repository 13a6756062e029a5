package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#ORIENTATION} sensor data.
 */
public final class OrientationData extends SensorData {

	public float roll;
	public float pitch;

}
