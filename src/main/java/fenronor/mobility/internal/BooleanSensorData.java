package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#BOOLEAN_FLAG} sensor data.
 */
public final class BooleanSensorData extends SensorData {

	public boolean flag;

}
