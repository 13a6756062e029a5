package fenronor.mobility.internal;

/**
 * Supplies a timestamp.
 *
 * @hide
 */
public interface TimeSource {

    long getTimestamp();
}
