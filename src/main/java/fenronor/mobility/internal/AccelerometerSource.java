package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public final class AccelerometerSource extends AbstractSensorSource {
    private static int counter = 0;
    private static int counter2 = 1;
    private static long key = 6553608604377328455L;
    private Sensor sensor;
    private MotionSource listenerHolder;
    private SensorManager sensorManager;

    public AccelerometerSource(SensorManager sensorManager, MotionSource listenerHolder) {
        this.sensorManager = sensorManager;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final boolean isEnabled() {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null;
    }

    @Override
    public final String getProviderName() {
        int temp = (counter + 115);
        counter2 = (temp % 128);
        if (!((temp % 2) == 0)) {

        }

        char[] cArr = "".toCharArray();
        cArr = CharPermuter.permuteChars(key, cArr);
        int i = 4;

        while (true) {
            int x = (i >= cArr.length ? 'b' : '\u0003');
            int temp2;
            int offset;

            switch (x) {
                case 3:
                    temp2 = (counter2 + 37);
                    counter = (temp2 % 128);
                    if (!((temp2 % 2) == 0)) {

                    }

                    offset = i - 4;
                    cArr[i] = (char) (int) (((long) cArr[i] ^ cArr[i % 4] ^ (offset * key)));
                    i++;
                    continue;
                default:
                    return new String(cArr, 4, cArr.length - 4).intern();
            }
        }
    }

    @Override
    public final boolean start(Equatable request) {
        boolean registered = false;
        if (!super.start(request)) {
            return false;
        }

        if (sensor != null) {
            int rate = ((CellPair) request).rank;
            int latencyMillis = ((CellPair) request).value * 1000;
            int latencyMicros = rate > 0 ? (int) (1000 / rate * 1000L) : 0;

            if (rate > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return this.sensorManager.registerListener((SensorEventListener) this.listenerHolder.getListener(), this.sensor, latencyMicros, latencyMillis);
            }

            registered = this.sensorManager.registerListener((SensorEventListener) this.listenerHolder.getListener(), this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        return registered;
    }

    @Override
    public final boolean stop() {
        boolean stopped = true;
        if (!super.stop()) {
            stopped = false;
        } else {
            this.sensorManager.unregisterListener((SensorEventListener) this.listenerHolder.getListener());
        }
        return stopped;
    }
}
