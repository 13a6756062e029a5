/*
 * Measures the extrema of a sampled curve, where samples holds the x positions and values the
 * heights. setData stores static copies of both arrays, and every instance and the static helpers
 * read them. Before computeWindows runs, maxIndices, minIndices and sortedIndices must be filled.
 * computeWindows writes maxLeft and minLeft when time is true, and maxRight and minRight when time
 * is false. computeUpperSpans and computeLowerSpans read those bound lists plus the window value
 * lists to get half-height widths, and buildSeries reads the window values to get heights and
 * depths. All results are inserted by position, so clearLists must run between data sets.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class ScratchBuffers {
    /**
     * Static, so a setData call on any instance replaces the heights that every instance and
     * maxOfPairs/minOfPairs read.
     */
    static double[] values;
    private static double[] samples;
    private static byte[] keyBytes = {};
    private static int keyOffset = 105;
    private static int keyMask = -206859223;
    private static int keyBase = -13907066;
    private static int counter = 0;
    private static int state = 1;
    double[] scratch = null;
    /**
     * Indices of maxima, minima and the combined walk order; computeWindows needs sortedIndices to
     * contain every index of the extremum list it walks, in the same relative order.
     */
    ArrayList maxIndices = new ArrayList();
    ArrayList minIndices = new ArrayList();
    ArrayList sortedIndices = new ArrayList();
    ArrayList maxOrder = new ArrayList();
    ArrayList minOrder = new ArrayList();
    ArrayList maxSeries = new ArrayList();
    ArrayList minSeries = new ArrayList();
    ArrayList maxLeft = new ArrayList();
    ArrayList minLeft = new ArrayList();
    ArrayList maxRight = new ArrayList();
    ArrayList minRight = new ArrayList();
    ArrayList maxWindowValues = new ArrayList();
    ArrayList minWindowValues = new ArrayList();
    ArrayList maxDeltas = new ArrayList();
    ArrayList minDeltas = new ArrayList();
    ArrayList maxSpans = new ArrayList();
    ArrayList minSpans = new ArrayList();
    ArrayList maxPeakValues = new ArrayList();
    ArrayList minPeakValues = new ArrayList();
    ArrayList maxPeakSamples = new ArrayList();
    ArrayList minPeakSamples = new ArrayList();
    /**
     * Length of values after setData; samples is indexed with the same indices, so it must be at
     * least this long.
     */
    int size;

    public ScratchBuffers() {
    }

    final void initialize() {
        this.scratch = new double[13];
        clearLists();
    }

    protected final void clearLists() {
        this.maxIndices.clear();
        this.minIndices.clear();
        this.sortedIndices.clear();
        this.maxOrder.clear();
        this.minOrder.clear();
        this.maxSeries.clear();
        this.minSeries.clear();
        this.maxLeft.clear();
        this.minLeft.clear();
        this.maxRight.clear();
        this.minRight.clear();
        this.maxDeltas.clear();
        this.minDeltas.clear();
        this.maxWindowValues.clear();
        this.minWindowValues.clear();
        this.maxSpans.clear();
        this.minSpans.clear();
        this.maxPeakValues.clear();
        this.minPeakValues.clear();
        this.maxPeakSamples.clear();
        this.minPeakSamples.clear();
    }

    // Decodes the obfuscated message thrown by the size checks below.
    private static String decodeString() {
        StringBuilder sb = new StringBuilder();
        int len = keyOffset - 106;
        boolean unset = len == -1;
        if (unset) {
            if (keyBytes != null) {
                int _p = counter + 43;
                state = _p % 128;
                len = (byte) (keyBytes[keyBase + 13907066] + keyOffset);
            } else {
                len = (short) (((short[]) null)[keyBase + 13907066] + keyOffset);
            }
        }
        if (len > 0) {
            int pos = keyBase + ((len + 13907066) - 2) + (unset ? 1 : 0);
            char d = (char) (206859303 + keyMask);

            sb.append(d);
            for (int i = 1; i < len; i++) {
                int _p = state + 117;
                counter = _p % 128;
                int step = keyBytes != null ? (byte) (keyBytes[pos] + 46) : (short) (((short[]) null)[pos] + 46);
                d = (char) ((step ^ 0xffffffd0) + d);
                pos--;
                sb.append(d);
            }
        }
        return sb.toString();
    }

    public final void setData(double[] newSamples, double[] newValues) {
        // Cloning keeps later edits to the caller's arrays from changing results already being
        // computed.
        values = newValues.clone();
        samples = newSamples.clone();
        this.size = values.length;
    }

    /**
     * Copies the list only; each element is cast to Integer, so a non-Integer entry throws
     * ClassCastException.
     */
    private static ArrayList copyIndices(ArrayList src) {
        ArrayList result = new ArrayList(src.size());
        for (Iterator it = src.iterator(); it.hasNext(); ) {
            result.add((Integer) it.next());
        }
        return result;
    }

    /**
     * Strict comparison: for [1.0, 2.0, 3.0] and k = 2.0 the count is 1.
     */
    static int countGreater(ArrayList doubles, double k) {
        int count = 0;
        for (Iterator it = doubles.iterator(); it.hasNext(); ) {
            double d = ((Double) it.next()).doubleValue();
            if (d > k) {
                count++;
            }

        }
        return count;
    }

    /**
     * Pairs a.get(i) with b.get(i) and keeps the larger height; with values [1, 4, 2], a = [0] and
     * b = [1] the result is [4.0], and lists of different sizes throw IllegalArgumentException.
     */
    static ArrayList maxOfPairs(ArrayList a, ArrayList b) {
        if (a.size() == b.size()) {
            ArrayList result = new ArrayList(a.size());
            for (int i = 0; i < a.size(); i++) {
                int _p = state + 49;
                counter = _p % 128;
                result.add(Double.valueOf(Math.max(values[((Integer) a.get(i)).intValue()], values[((Integer) b.get(i)).intValue()])));
            }
            return result;
        }
        int _p = state + 101;
        counter = _p % 128;
        throw new IllegalArgumentException(decodeString().intern());
    }

    /**
     * Same pairing as maxOfPairs but keeps the lower height, so the example there gives [1.0].
     */
    static ArrayList minOfPairs(ArrayList a, ArrayList b) {
        if (!(a.size() != b.size())) {
            ArrayList result = new ArrayList(a.size());
            for (int i = 0; i < a.size(); i++) {
                int _p = counter + 63;
                state = _p % 128;
                result.add(Double.valueOf(Math.min(values[((Integer) a.get(i)).intValue()], values[((Integer) b.get(i)).intValue()])));

            }
            return result;
        }
        int _p = counter + 99;
        state = _p % 128;
        throw new IllegalArgumentException(decodeString().intern());
    }

    // Walks the sorted indices with a monotonic stack and records, for each extremum,
    // the index of the lowest bound reached and the index it was compared against.
    final void computeWindows(boolean max, boolean time) {
        ArrayList aIndices;

        // time picks the maxima with heights as given, or the minima with heights negated, so one
        // "higher peak" rule handles both.
        if (time) {
            aIndices = copyIndices(this.maxIndices);
        } else {
            aIndices = copyIndices(this.minIndices);
        }

        ArrayList cIndices = copyIndices(this.sortedIndices);
        // With max false both lists are reversed, so the walk runs from the last index back to the
        // first; the results are reversed back to forward order at the end.
        if (!max) {
            Collections.reverse(aIndices);
            Collections.reverse(cIndices);
        }

        // dValues, prevSums and fIndices form a stack whose top is at boundary. For each entry
        // they hold its height, the lowest sign-adjusted value seen beneath it, and that value's
        // index. Entries above boundary are stale.
        ArrayList<Double> dValues = new ArrayList();
        ArrayList<Integer> copy1 = new ArrayList();
        ArrayList eIndices = new ArrayList();
        ArrayList<Double> prevSums = new ArrayList();
        ArrayList fIndices = new ArrayList();
        double scaleValue = (-Double.MAX_VALUE);

        int j = 0;
        int k = 0;
        int boundary = -1;
        int r = 0;
        int p = 0;


        // Each pass handles one extremum, and p counts those recorded. Example: values [0, 5, 1,
        // 3, 2] with maxIndices [1, 3] and sortedIndices [0, 1, 2, 3, 4] in a forward walk record
        // [0, 2] in both copy1 and eIndices.
        while (p < aIndices.size()) {
            // Steps over walk entries before the extremum. Each sets scaleValue to that sample's
            // height and drops stack entries whose lowest value lies above it. If the extremum is
            // missing from cIndices, r runs past the end and get throws.
            while (cIndices.get(r) != aIndices.get(j)) {
                k = ((Integer) cIndices.get(r)).intValue();
                scaleValue = values[k];
                if (!time) {
                    scaleValue = -scaleValue;
                }
                while (boundary >= 0 && ((Double) prevSums.get(boundary)).doubleValue() > scaleValue) {
                    boundary--;
                }
                r++;
            }
            double scaledValue = values[((Integer) cIndices.get(r)).intValue()];
            double currentValue = time ? scaledValue : (-scaledValue);
            // Pops stack entries lower than the current extremum, keeping the lowest value found
            // under them and its index in k; that index becomes the eIndices entry.
            while (boundary >= 0 && ((Double) dValues.get(boundary)).doubleValue() < currentValue) {
                if (((Double) prevSums.get(boundary)).doubleValue() < scaleValue) {
                    scaleValue = ((Double) prevSums.get(boundary)).doubleValue();
                    k = ((Integer) fIndices.get(boundary)).intValue();
                }
                boundary--;
            }
            int midIndex = k;

            // Entries of equal height are popped too, but they only move midIndex, so ties change
            // copy1 and not eIndices.
            while (boundary >= 0 && ((Double) dValues.get(boundary)).doubleValue() <= currentValue) {
                if (((Double) prevSums.get(boundary)).doubleValue() < scaleValue) {
                    scaleValue = ((Double) prevSums.get(boundary)).doubleValue();
                    midIndex = ((Integer) fIndices.get(boundary)).intValue();
                }
                boundary--;
            }

            // add inserts at boundary rather than overwriting, shifting the stale entries up; only
            // positions up to boundary are read.
            boundary++;
            dValues.add(boundary, Double.valueOf(currentValue));
            prevSums.add(boundary, Double.valueOf(scaleValue));
            fIndices.add(boundary, Integer.valueOf(midIndex));


            if (cIndices.get(r) == aIndices.get(p)) {
                copy1.add(p, Integer.valueOf(midIndex));
                eIndices.add(p, Integer.valueOf(k));
                p++;
            }
            j++;
            r++;
            // The lowest index found carries into the next pass as the starting candidate.
            k = midIndex;
        }


        // time true fills the Left lists (maxima), time false the Right lists (minima); the max
        // flag chooses forward or reversed walk.
        if (time) {
            if (max) {
                this.maxSeries = copyIndices(copy1);
                this.maxLeft = copyIndices(eIndices);

            } else {
                this.minSeries = copyIndices(copy1);
                this.minLeft = copyIndices(eIndices);
                Collections.reverse(this.minSeries);
                Collections.reverse(this.minLeft);
            }
        } else if (max) {
            this.maxOrder = copyIndices(copy1);
            this.maxRight = copyIndices(eIndices);
        } else {
            this.minOrder = copyIndices(copy1);
            this.minRight = copyIndices(eIndices);
            Collections.reverse(this.minOrder);
            Collections.reverse(this.minRight);
        }
    }

    // Width of each maximum at half its height, interpolated on the sample axis.
    final void computeUpperSpans() {
        // Needs maxWindowValues, maxLeft and minLeft to hold at least one entry per maximum.
        for (int idx = 0; idx < this.maxIndices.size(); idx++) {
            int maxIndex = ((Integer) this.maxIndices.get(idx)).intValue();
            double maxValue = values[maxIndex];
            double windowValue = ((Double) this.maxWindowValues.get(idx)).doubleValue();
            // Half-height level between the peak and its window value, e.g. peak 5 with window 1
            // gives 3.
            double linValue = (maxValue + windowValue) / 2.0d;
            int leftLimit = ((Integer) this.maxLeft.get(idx)).intValue();
            int lo;
            for (lo = maxIndex; lo >= leftLimit && values[lo] > linValue; lo--) {
            }
            // If the walk passes leftLimit the width starts at that bound. Otherwise it
            // interpolates between lo and lo + 1: samples 2.0 and 3.0 with heights 1 and 5 at
            // level 3 give 2.0 + 1.0 * 2 / 4 = 2.5.
            double start = lo < leftLimit ? samples[leftLimit] : samples[lo] + (((samples[lo + 1] - samples[lo]) * (linValue - values[lo])) / (values[lo + 1] - values[lo]));
            int rightLimit = ((Integer) this.minLeft.get(idx)).intValue();
            int hi = maxIndex;
            while (hi <= rightLimit && values[hi] > linValue) {
                hi++;
            }
            // Mirrors the left side, using minLeft as the right bound and interpolating between hi
            // - 1 and hi.
            double end = hi > rightLimit ? samples[rightLimit] : samples[hi] + (((samples[hi - 1] - samples[hi]) * (linValue - values[hi])) / (values[hi - 1] - values[hi]));
            double dur = end - start;
            this.maxSpans.add(idx, Double.valueOf(dur));
        }
    }

    // Width of each minimum at half its depth, interpolated on the sample axis.
    final void computeLowerSpans() {
        // Uses maxRight and minRight as bounds, which computeWindows fills with time false; needs
        // one minWindowValues entry per minimum.
        for (int idx = 0; idx < this.minIndices.size(); idx++) {
            int minIndex = ((Integer) this.minIndices.get(idx)).intValue();
            double minValue = values[minIndex];
            double windowValue = ((Double) this.minWindowValues.get(idx)).doubleValue();
            double linValue = (minValue + windowValue) / 2.0d;
            int leftLimit = ((Integer) this.maxRight.get(idx)).intValue();
            int lo;
            // Walks left while the curve stays below the half-depth level, the reverse of the
            // maximum case.
            for (lo = minIndex; lo >= leftLimit && values[lo] < linValue; lo--) {
            }
            double start = lo < leftLimit ? samples[leftLimit] : samples[lo] + (((samples[lo + 1] - samples[lo]) * (linValue - values[lo])) / (values[lo + 1] - values[lo]));
            int rightLimit = ((Integer) this.minRight.get(idx)).intValue();
            int hi = minIndex;
            while (hi <= rightLimit && values[hi] < linValue) {
                hi++;
            }
            // Same interpolation as the left side, between hi - 1 and hi, falling back to the
            // sample at rightLimit.
            double end = hi > rightLimit ? samples[rightLimit] : samples[hi] + (((samples[hi - 1] - samples[hi]) * (linValue - values[hi])) / (values[hi - 1] - values[hi]));
            double dur = end - start;
            this.minSpans.add(idx, Double.valueOf(dur));
        }
    }

    /**
     * Needs maxWindowValues and minWindowValues filled; heights are peak minus window (peak 5,
     * window 1 gives 4) and depths window minus trough, so both come out non-negative when the
     * window lies on the inner side.
     */
    final void buildSeries() {
        int i = 0;
        for (i = 0; i < this.maxIndices.size(); i++) {
            double maxPeakValue = values[((Integer) this.maxIndices.get(i)).intValue()];
            double maxPeakSample = samples[((Integer) this.maxIndices.get(i)).intValue()];
            double maxDelta = maxPeakValue - ((Double) this.maxWindowValues.get(i)).doubleValue();
            this.maxPeakValues.add(i, Double.valueOf(maxPeakValue));
            this.maxPeakSamples.add(i, Double.valueOf(maxPeakSample));
            this.maxDeltas.add(i, Double.valueOf(maxDelta));
        }
        for (i = 0; i < this.minIndices.size(); i++) {
            double minPeakValue = values[((Integer) this.minIndices.get(i)).intValue()];
            double minPeakSample = samples[((Integer) this.minIndices.get(i)).intValue()];
            double minDelta = ((Double) this.minWindowValues.get(i)).doubleValue() - minPeakValue;
            this.minPeakValues.add(i, Double.valueOf(minPeakValue));
            this.minPeakSamples.add(i, Double.valueOf(minPeakSample));
            this.minDeltas.add(i, Double.valueOf(minDelta));
        }
    }
}
