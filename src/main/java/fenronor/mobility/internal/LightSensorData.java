package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#LIGHT} sensor data.
 */
public final class LightSensorData extends SensorData {

}
