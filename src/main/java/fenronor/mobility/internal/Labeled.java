/*
 * Exposes a label and a description string for an object.
 */
package fenronor.mobility.internal;

public interface Labeled {
    String getLabel();

    String getDescription();
}
