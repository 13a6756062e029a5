/*
 * Receives a timestamped batch of integer samples; ThresholdDetector implements it.
 */
package fenronor.mobility.internal;

public abstract interface SampleListener
{
  public abstract void onSamples(long time, int[] samples);
}
