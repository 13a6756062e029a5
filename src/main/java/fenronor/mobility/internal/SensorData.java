package fenronor.mobility.internal;

/**
 * A root structure for a cached sensor data. Subclasses are plain old java objects.
 * 
 */
public abstract class SensorData {

	public long timestamp;

}
