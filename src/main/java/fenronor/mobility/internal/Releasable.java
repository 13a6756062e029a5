/*
 * Declares a single no-argument release method that implementing types supply.
 */
package fenronor.mobility.internal;

public interface Releasable {

    void release();
}
