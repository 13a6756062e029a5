package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#INT_ARRAY} sensor data.
 */
public final class IntArraySensorData extends SensorData {

	public int[] values;

}
