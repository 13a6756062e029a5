package fenronor.mobility.internal;

public final class Stamped {
    public String value;
    public long timestamp;
}
