/*
 * Attaches a pressure source's listener to the device's default pressure sensor through the
 * SensorManager, and detaches it again. Only isEnabled looks up and stores the sensor, so
 * isEnabled must run before start; start returns false while no sensor is stored. Both start and
 * stop do nothing and return false when the superclass refuses the transition.
 */
package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Implements pressure sensor data collection sequence.
 *
 */
public abstract class AbstractSensorProvider extends AbstractSensorSource {
	private SensorManager sensorManager;
	private PressureSource listenerHolder;
	final private int sensorType;
	private Sensor sensor;

	public AbstractSensorProvider(
			SensorManager sensorManager, //
			PressureSource pressureSource) {
		super();
		this.sensorManager = sensorManager;
		listenerHolder = pressureSource;
		sensorType = Sensor.TYPE_PRESSURE;
	}

	@Override
	public final boolean isEnabled() {
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		return sensor != null;
	}

	@Override
	public final boolean start(Equatable param) {
		if (!super.start(param)) {
			return false;
		}
		if (sensor == null) {
			return false;
		}
		return sensorManager.registerListener((SensorEventListener) listenerHolder.getListener(), sensor, //
		SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public final boolean stop() {
		if (!super.stop()) {
			return false;
		}

		sensorManager.unregisterListener((SensorEventListener) listenerHolder.getListener());
		return true;
	}

}
