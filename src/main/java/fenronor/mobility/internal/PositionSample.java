/*
 * Holds one position sample's bearing, speed, accuracy and two times as public fields.
 */
package fenronor.mobility.internal;

/**
 * {@link fenronor.pd.service.sensors.SensorType#POSITION} sensor data.
 */
public final class PositionSample extends SensorData {

	public float bearing;
	public long time;
	public float speed;
	public long elapsedTime;
	public float accuracy;

}
