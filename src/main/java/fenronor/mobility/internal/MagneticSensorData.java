package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#MAGNETIC_FIELD} sensor data.
 */
public final class MagneticSensorData extends SensorData {

}
