package fenronor.mobility.internal;

public interface SensorListener {

    boolean isRunning();

    void onSamples(long time, int[] samples);

    void start();

    void stop();

    void addRecord(LocationRecord locationRecord, long time);

    void configure(ScanRecordFactory activationConfiguration);
}
