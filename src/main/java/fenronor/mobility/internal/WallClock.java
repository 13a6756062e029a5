package fenronor.mobility.internal;

/**
 * A {@link TimeSource} backed by the device's wall clock. Returns a unix timestamp in milliseconds.
 */
public final class WallClock implements TimeSource {
    @Override
    public final long getTimestamp() {
        return System.currentTimeMillis();
    }
}
