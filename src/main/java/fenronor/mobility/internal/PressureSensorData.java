package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#PRESSURE} sensor data.
 */
public final class PressureSensorData extends SensorData {
 
}
