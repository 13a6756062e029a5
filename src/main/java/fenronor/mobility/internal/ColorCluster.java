/*
 * Holds per-point channel arrays, running statistics for three channels and a set of scratch
 * buffers, and computes measures over them. reset clears the scratch state. scatterMeasure reads
 * channelX, channelY and channelZ up to pointCount, together with statsX, statsY and statsZ, so
 * those fields must be filled first. euclideanNorm is a standalone helper.
 */
package fenronor.mobility.internal;

final class ColorCluster {
    ScratchBuffers scratch = new ScratchBuffers();

    int pointCount;
    int binCount;
    RunningStats statsW;
    RunningStats statsX;
    RunningStats statsY;
    RunningStats statsZ;
    double[] weights;
    double[] channelY;
    double[] channelX;
    double[] channelZ;
    double[] channelW;
    double[] output = null;

    public ColorCluster() {
    }

    /**
     * Empties the scratch lists first, then nulls the sorted index array and every paired max/min
     * array held by scratch.
     */
    protected final void reset() {
        scratch.clearLists();
        scratch.maxIndices = scratch.minIndices = scratch.sortedIndices = null;
        scratch.maxOrder = scratch.minOrder = null;
        scratch.maxSeries = scratch.minSeries = null;
        scratch.maxLeft = scratch.minLeft = null;
        scratch.maxRight = scratch.minRight = null;
        scratch.maxDeltas = scratch.minDeltas = null;
        scratch.maxWindowValues = scratch.minWindowValues = null;
        scratch.maxSpans = scratch.minSpans = null;
        scratch.maxPeakValues = scratch.minPeakValues = null;
        scratch.maxPeakSamples = scratch.minPeakSamples = null;
    }

    /**
     * Averages the absolute product of the three channels' deviations from their means over the
     * first pointCount points, then divides by the square root of the product of the three
     * variances. The 1e-10 term keeps the denominator nonzero when a variance is zero. Example:
     * deviations 1, 2 and 3 with unit variances give about 6. A pointCount of zero gives NaN.
     */
    final double scatterMeasure() {
        double scatter = 0;

        final double meanX=statsX.mean();
        final double meanY=statsY.mean();
        final double meanZ=statsZ.mean();

        for (int i = 0; i < pointCount; ++i) {
            double v = (channelX[i] - meanX) * (channelY[i] - meanY) * (channelZ[i] - meanZ);
            scatter += Math.abs(v);
        }

        double deviationProduct = Math.sqrt(statsX.variance() * statsY.variance() * statsZ.variance());
        return (scatter / pointCount) / (deviationProduct + 1e-10);
    }

    /**
     * Rejects arrays of unequal length or shorter than two. Otherwise returns a new array whose
     * entry i is the length of (a[i], b[i], c[i]); for example 3, 4, 0 gives 5.
     */
    static double[] euclideanNorm(final double[] a, final double[] b, final double[] c) {
        switch(a.length != b.length ? 0 : 1){ case 0 : throw new IllegalArgumentException(decodeString(new int[] {}, 46).intern()); }
        switch(a.length != c.length ? 0 : 1){ case 0 : throw new IllegalArgumentException(decodeString(new int[] {}, 46).intern()); }
        switch(a.length > 1 ? 1 : 0){ case 0 : throw new IllegalArgumentException(decodeString(new int[] {}, 50).intern()); }
        final int count = a.length;
        double[] norms = new double[a.length];

        for (int i = 0; i < count; ++i) {
            norms[i] = Math.sqrt(a[i] * a[i] + b[i] * b[i] + c[i] * c[i]);
        }
        return norms;
    }

    private static int decodeKey[] = {};

    /**
     * Each int carries two 16-bit chars, high half first. Ints are taken in pairs as four-char
     * blocks, run through FeistelCipher.encipherBlock with a copy of decodeKey, and the first len
     * chars are returned. Because each step reads data[_idx + 1], data needs an even length.
     */
    private static String decodeString(final int[] data, final int len) {
        final int[] _key = decodeKey.clone();
        final char[] _work = new char[4];
        final char[] _out = new char[data.length * 2];
        int _idx = 0;
        while (_idx < data.length) {
            _work[0] = (char) (data[_idx] >>> 16);
            _work[1] = (char) data[_idx];
            _work[2] = (char) (data[_idx + 1] >>> 16);
            _work[3] = (char) data[_idx + 1];
            FeistelCipher.encipherBlock(_work, _key);
            _out[_idx << 1] = _work[0];
            _out[(_idx << 1) + 1] = _work[1];
            _out[(_idx << 1) + 2] = _work[2];
            _out[(_idx << 1) + 3] = _work[3];
            _idx += 2;
        }
        return new String(_out, 0, len);
    }
}
