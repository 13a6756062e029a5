package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#GRAVITY} sensor data.
 */
public final class GravitySensorData extends SensorData {

}
