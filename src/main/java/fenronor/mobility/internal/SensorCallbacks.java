package fenronor.mobility.internal;

public interface SensorCallbacks {


    /**
     * Schedules triggered sampling.
     */
    void scheduleSample(int samplingInterval, int samplingLength, long delay);

    void requestStop();

    boolean isSensorActive();
}
