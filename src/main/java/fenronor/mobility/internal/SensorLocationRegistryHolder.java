/*
 * An immutable wrapper that holds one SensorLocationRegistry reference, fixed at construction.
 */
package fenronor.mobility.internal;

public final class SensorLocationRegistryHolder
{
  public final SensorLocationRegistry delegate;

  public SensorLocationRegistryHolder(SensorLocationRegistry delegate)
  {
    this.delegate = delegate;
  }
}
