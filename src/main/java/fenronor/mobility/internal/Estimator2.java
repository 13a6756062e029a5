/*
 * Abstract estimator: subclasses reset state, estimate from data plus two numbers, and expose
 * values.
 */
package fenronor.mobility.internal;

public abstract class Estimator2 {
  protected int currentIndex = -1;

  public abstract void reset();

  public abstract Estimate estimate(double[] data, double first, double second);

  public abstract double[] getValues();
}
