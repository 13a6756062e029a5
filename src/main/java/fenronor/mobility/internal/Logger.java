package fenronor.mobility.internal;

/**
 * Accepts a string to log.
 *
 * @hide
 */
public interface Logger {

    /**
     * Used to log the String built of the String value and the arguments.
     * @param value         The string format.
     * @param args          The arguments.
     */
    void log(String value, Object... args);
}
