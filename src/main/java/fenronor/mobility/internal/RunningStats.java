/*
 * Copies a set of doubles once and computes summary statistics over them: mean, sample variance,
 * median, median absolute deviation and root mean square. The median step reorders the stored
 * array in place, so code reading values and count directly sees sorted order after any median or
 * deviation call.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.Arrays;

final class RunningStats {
    double[] values = null;

    int count;

    /**
     * When true, median sorts values before indexing; when false it assumes the array is already
     * sorted.
     */
    boolean sorted = true;

    public RunningStats() {
    }

    public RunningStats(ArrayList chunk) {
        this.count = chunk.size();
        this.values = new double[this.count];
        for (int i = 0; i < this.count; i++) {
            values[i] = (Double) chunk.get(i);
        }
    }

    public RunningStats(double[] chunk) {
        // The copy lets median sort without reordering the caller's array.
        this.values = Arrays.copyOf(chunk, chunk.length);
        this.count = chunk.length;
    }

    public final double variance() {
        double mean = mean();

        double sumOfSquares = 0.0;
        for (double val : values)
            sumOfSquares += (mean - val) * (mean - val);
        // Sample variance divides by count minus one, so a single value gives 0/0, which is NaN.
        return (sumOfSquares) / (count - 1.0);
    }

    public final double mean() {
        double sum = 0.0;
        for (double d : values) sum += d;

        return sum / count;
    }

    public final double median() {
        if (sorted) Arrays.sort(this.values);

        double result;

        // For {1, 3, 5, 7} this averages the middle pair: (3 + 5) / 2 = 4.
        if (values.length % 2 == 0)
            result = (values[values.length / 2 - 1] + values[values.length / 2]) / 2;
        else
            result = values[values.length / 2];

        return result;
    }

    public final double medianAbsoluteDeviation()
    {
        // For {1, 2, 9} the median is 2, the deviations are {1, 0, 7} and the result is 1.
        double[] deviations = Arrays.copyOf(this.values, this.values.length);
        double median = this.median();

        for (int i = 0; i < deviations.length; i++)
            deviations[i] = Math.abs(deviations[i] - median);
        Arrays.sort(deviations);

        double result;
        if (deviations.length % 2 == 0)
            result = (deviations[deviations.length / 2 - 1] + deviations[deviations.length / 2]) / 2;
        else
            result = deviations[deviations.length / 2];

        return result;
    }

    public final double rms()
    {
        double sum = 0.0;
        for (double d : this.values) sum += (d * d);
        return Math.sqrt(sum / this.count);
    }

}
