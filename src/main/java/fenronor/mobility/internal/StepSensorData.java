package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#STEP} sensor data.
 */
public final class StepSensorData extends SensorData {

}
