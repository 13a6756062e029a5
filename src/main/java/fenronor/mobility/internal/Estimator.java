/*
 * Base type whose subclasses are configured with an input length and then turn feature vectors
 * into weights.
 */
package fenronor.mobility.internal;

abstract class Estimator extends ModelBase {
    public Estimator() {
        super();
    }

    public void configure(final int inputLength) {
    }

    public abstract double[] computeWeights(final double[] featureVector);
}
