/*
 * Contract for a yes-or-no readiness test, plus a shared constant array holding 1 and 2.
 */
package fenronor.mobility.internal;

public interface ReadinessCheck {
   long[] CODES = new long[]{1L, 2L};

   boolean isReady();
}
