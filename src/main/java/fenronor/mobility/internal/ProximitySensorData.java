package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#PROXIMITY} sensor data.
 */
public final class ProximitySensorData extends SensorData {
}
