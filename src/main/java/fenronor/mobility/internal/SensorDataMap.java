/*
 * Builds a map with one default-constructed SensorData subclass for each of twelve sensor types.
 * Right after construction, get for any of these types returns a non-null object of the matching
 * class.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import java.util.HashMap;

/**
 * A sensor data map that's pre-filled with initial values.
 * 
 */
public final class SensorDataMap {

	/**
	 * map of sensor data.
	 */
	public final HashMap<SensorType, SensorData> sensorData;

	public SensorDataMap() {
		sensorData = new HashMap<SensorType, SensorData>();

		// Each put pairs a type with its own data class; a type without a put here gets null from
		// the map.
		sensorData.put(SensorType.POSITION, new PositionSample());
		sensorData.put(SensorType.LOCATION, new LocationData());
		sensorData.put(SensorType.ORIENTATION, new OrientationData());
		sensorData.put(SensorType.MAGNETIC_FIELD, new MagneticSensorData());
		sensorData.put(SensorType.GRAVITY, new GravitySensorData());
		sensorData.put(SensorType.STEP, new StepSensorData());
		sensorData.put(SensorType.LIGHT, new LightSensorData());
		sensorData.put(SensorType.PROXIMITY, new ProximitySensorData());
		sensorData.put(SensorType.TEMPERATURE, new TemperatureSensorData());
		sensorData.put(SensorType.PRESSURE, new PressureSensorData());
		sensorData.put(SensorType.INT_ARRAY, new IntArraySensorData());
		sensorData.put(SensorType.BOOLEAN_FLAG, new BooleanSensorData());

	}

}
