package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#TEMPERATURE} sensor data.
 */
public final class TemperatureSensorData extends SensorData {

}
