/*
 * Stores one linear component: its coefficient count, a copy of its coefficients, and the offset
 * that MixtureEstimator adds to the dot product. It also keeps two private values and a state
 * flag, which the full constructor sets to 1.
 */
package fenronor.mobility.internal;

import java.util.Arrays;

final class MixtureComponent extends ModelBase{
    int length;
    double[] coefficients = null;
    double offset;
    private double mean;
    private double scale;
    private int state;

    public MixtureComponent() {
        super();
    }

    public MixtureComponent(double[] coefficients, double offset, double mean, double scale) {
        length = coefficients.length;
        this.coefficients = Arrays.copyOf(coefficients, coefficients.length);
        this.offset = offset;
        this.mean = mean;
        this.scale = scale;
        state = 1;
    }
}
