package fenronor.mobility.internal;

public interface SignalMetrics {
    public int getAccuracy();
    public int getDelay();
    public int getTimeout();
    public int getRetries();
}
