package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.activityclassification.LimitedQueue;
import fenronor.pd.service.activityclassification.SimpleSeriesClassifier;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class ActivityTracker {
    // Obfuscation decoder structures
    private static char alphabetSize = '\u0006';
    private static char[] alphabetTable = {};
    private static int counterA = 0;
    private static int counterB = 1;

    private boolean started = false;
    private double[] previousScores;
    public double threshold;
    private FeatureScaler scaler;
    private ColorCluster cluster;
    private SimpleSeriesClassifier classifier;
    private int lastActivity;
    private boolean active;
    private int state;
    private double baselineA;
    private double baselineB;
    public LimitedQueue<Double> xQueue;
    public LimitedQueue<Double> yQueue;
    public LimitedQueue<Double> zQueue;
    public LimitedQueue<Double> magnitudeQueue;
    private LinkedList<Double> xList;
    private LinkedList<Double> yList;
    private LinkedList<Double> zList;
    private LinkedList<Double> magnitudeList;
    private HashMap<Integer, IActivityClassification.Activity> activityMap;
    private IActivityClassification.ActivityListener listener;

    public ActivityScores scores = null;

    /**
     * Decoder for obfuscated strings using a digraph substitution cipher
     * @param seed Offset subtracted from characters of equal pairs and from an odd trailing character
     * @param length Length of the decoded string
     * @param source Encoded string
     * @return Decoded string
     */
    private static String decodeString(byte seed, int length, String source) {
        counterA = (counterB + 111) % 128;

        char[] inputChars = source.toCharArray();

        char[] table = alphabetTable;
        char tableWidth = alphabetSize;

        char[] outputChars = new char[length];

        int index = length;

        // An odd trailing character is only shifted
        if (index % 2 != 0) {
            counterA = (counterB + 95) % 128;
            index--;
            outputChars[index] = (char) (inputChars[index] - seed);
        }

        if (index > 1) {
            // Process character pairs for decoding
            int pos = 0;
            while (pos < index) {
                counterB = (counterA + 15) % 128;

                char char1 = inputChars[pos];
                char char2 = inputChars[pos + 1];

                if (char1 == char2) {
                    outputChars[pos] = (char) (char1 - seed);
                    outputChars[pos + 1] = (char) (char2 - seed);
                } else {
                    // Row and column of each character in the table
                    int coordX1 = char1 / tableWidth;
                    int coordY1 = char1 % tableWidth;
                    int coordX2 = char2 / tableWidth;
                    int coordY2 = char2 % tableWidth;

                    if (coordY1 == coordY2) {
                        counterA = (counterB + 75) % 128;
                        // Same column: step one row back
                        int wrapRow1 = (coordX1 + tableWidth - 1) % tableWidth;
                        int wrapRow2 = (coordX2 + tableWidth - 1) % tableWidth;
                        outputChars[pos] = table[wrapRow1 * tableWidth + coordY1];
                        outputChars[pos + 1] = table[wrapRow2 * tableWidth + coordY2];
                    } else if (coordX1 != coordX2) {
                        // Rectangle: swap columns
                        outputChars[pos] = table[coordX1 * tableWidth + coordY2];
                        outputChars[pos + 1] = table[coordY1 + coordX2 * tableWidth];
                    } else {
                        // Same row: step one column back
                        int wrapCol1 = (coordY1 + tableWidth - 1) % tableWidth;
                        int wrapCol2 = (coordY2 + tableWidth - 1) % tableWidth;
                        outputChars[pos] = table[wrapCol1 + coordX1 * tableWidth];
                        outputChars[pos + 1] = table[wrapCol2 + coordX2 * tableWidth];
                    }
                }

                // Move to next pair
                pos += 2;
            }
        }

        return new String(outputChars);
    }


    public final int start(IActivityClassification.ActivityListener listener) {
        this.index = 0;
        this.lastValue = -1;
        this.threshold = 0.0;
        this.active = false;
        this.lastActivity = -1;
        this.xQueue = new LimitedQueue<Double>();
        this.yQueue = new LimitedQueue<Double>();
        this.zQueue = new LimitedQueue<Double>();
        this.magnitudeQueue = new LimitedQueue<Double>();

        this.xList = new LinkedList<Double>();
        this.yList = new LinkedList<Double>();
        this.zList = new LinkedList<Double>();
        this.magnitudeList = new LinkedList<Double>();
        this.scores = new ActivityScores();
        this.baselineA = 0;
        this.baselineB = 0;
        this.cluster = new ColorCluster();
        this.scaler = new FeatureScaler();
        this.classifier = new SimpleSeriesClassifier();

        this.previousScores = new double[5];

        for (int i = 0; i < 5; i++)
            this.previousScores[i] = -10.0;
        this.threshold = 0.01;

        // Maps classifier output indices to activities
        this.activityMap = new HashMap<Integer, IActivityClassification.Activity>();
        this.activityMap.put(-1, IActivityClassification.Activity.NONE);
        this.activityMap.put(0, IActivityClassification.Activity.CLASS_0);
        this.activityMap.put(1, IActivityClassification.Activity.CLASS_1);
        this.activityMap.put(2, IActivityClassification.Activity.CLASS_2);
        this.activityMap.put(3, IActivityClassification.Activity.CLASS_3);
        this.activityMap.put(4, IActivityClassification.Activity.CLASS_4);
        this.activityMap.put(5, IActivityClassification.Activity.CLASS_0);
        this.listener = listener;

        this.xQueue.clear(); this.yQueue.clear(); this.zQueue.clear();
        this.magnitudeQueue.clear();
        this.baselineA = 0;
        this.baselineB = 0;
        this.cluster.binCount = 15;
        this.cluster.cachedValues = new double[this.cluster.binCount];
        int binCount = this.cluster.binCount;
        this.scaler.setFeatureCount(binCount);

        classifier.reset();

        this.lastActivity = -1;
        this.active = false;

        return 1;
    }


    private void transferSample() {
        this.xList.add(xQueue.poll());
        this.yList.add(yQueue.poll());
        this.zList.add(zQueue.poll());
        this.magnitudeList.add(magnitudeQueue.poll());
    }

    private int index;
    public double lastValue;


    public final void processSamples() {
        while (this.magnitudeQueue.size() > 0) {

            int listSize = this.magnitudeList.size();
            if (this.state != 0 || listSize == 0) {
                this.xList.clear();
                this.yList.clear();
                this.zList.clear();
                this.magnitudeList.clear();
                this.state = 0;
                this.active = false;
                this.transferSample();
            }

            double s = this.magnitudeList.getFirst();
            double e = this.magnitudeList.getLast();

            // Collect samples while the window stays within 8 and the gap within (0, 1]
            boolean done = true;
            while (this.magnitudeQueue.size() > 0) {
                double en = this.magnitudeQueue.peek();
                if (en - s > 8) {
                    done = false;
                    break;
                }
                if (en - e > 1) {
                    done = false;
                    break;
                }
                if (en - e <= 0) {
                    done = false;
                    break;
                }
                this.transferSample();
                e = this.magnitudeList.getLast();
            }


            boolean activityFound = false;

            if (!(done)) {
                // A window is classified once it holds at least 160 samples spanning 7
                if (this.magnitudeList.size() < 160) activityFound = false;
                else
                if (this.magnitudeList.getLast() - this.magnitudeList.getFirst() >= 7) {
                    activityFound = true;
                }

                if (activityFound) {
                    this.active = true;
                    this.state = 1;
                }
                else {
                    this.active = false;
                    this.state = -1;
                }
            }
            else {
                this.state = 0;
            }

            if (activityFound) {
                int previousCount = this.scores.count;
                ColorCluster newCluster = this.cluster;

                newCluster.channelX = new double[this.xList.size()];
                for (int i = 0; i < newCluster.channelX.length; i++)
                    newCluster.channelX[i] = xList.get(i);
                newCluster.channelY = new double[this.yList.size()];
                for (int i = 0; i < newCluster.channelY.length; i++)
                    newCluster.channelY[i] = yList.get(i);
                newCluster.channelZ = new double[this.zList.size()];
                for (int i = 0; i < newCluster.channelZ.length; i++)
                    newCluster.channelZ[i] = zList.get(i);
                newCluster.rawValues = new double[this.magnitudeList.size()];
                for (int i = 0; i < newCluster.rawValues.length; i++)
                    newCluster.rawValues[i] = magnitudeList.get(i) * 1000;

                newCluster.statsX = new RunningStats(newCluster.channelX);
                newCluster.statsY = new RunningStats(newCluster.channelY);
                newCluster.statsZ = new RunningStats(newCluster.channelZ);
                newCluster.pointCount = newCluster.channelX.length;
                newCluster.weights = ColorCluster.euclideanNorm(newCluster.channelX, newCluster.channelY, newCluster.channelZ);
                newCluster.statsW = new RunningStats(newCluster.weights);
                double avg = newCluster.statsW.median();
                double[] svect = new double[newCluster.weights.length];
                for (int idx = 0; idx < newCluster.weights.length; idx++)
                    svect[idx] = newCluster.weights[idx] - avg;
                ScratchBuffers buffers = newCluster.scratch;

                buffers.setData(newCluster.rawValues, svect);
                buffers.initialize();
                {
                    List<Integer> actual = new LinkedList<Integer>();
                    List<Integer> idx = new LinkedList<Integer>();
                    for (int i = 1; i < buffers.size; i++)
                    {
                        double diff = ScratchBuffers._signalSource[i] - ScratchBuffers._signalSource[i - 1];
                        int des = 0;
                        if (diff > 0) des = 1;
                        else
                        if (diff < 0) des = -1;
                        if (des != 0)
                        {
                            actual.add(des);
                            idx.add(i - 1);
                        }
                    }

                    buffers.sortedIndices.add(0);

                    // Record the turning points of the signal's direction
                    for (int i = 1; i < actual.size(); i++)
                    {
                        double diff = actual.get(i) - actual.get(i - 1);
                        if (diff < 0)
                        {
                            buffers.minIndices.add(idx.get(i));
                            buffers.sortedIndices.add(idx.get(i));
                        }
                        else
                        if (diff > 0)
                        {
                            buffers.maxIndices.add(idx.get(i));
                            buffers.sortedIndices.add(idx.get(i));
                        }
                    }

                    if (buffers.sortedIndices.size() > 1 && ((Integer) buffers.sortedIndices.get(0)).equals(buffers.sortedIndices.get(1)))
                        buffers.sortedIndices.remove(0);
                    if (((Integer) buffers.sortedIndices.get(buffers.sortedIndices.size() - 1)).intValue() != buffers.size - 1)
                        buffers.sortedIndices.add(buffers.size - 1);

                    buffers.computeWindows(true, true);
                    buffers.computeWindows(false, true);
                    buffers.computeWindows(true, false);
                    buffers.computeWindows(false, false);
                    buffers.maxWindowValues = ScratchBuffers.maxOfPairs(buffers.maxSeries, buffers.minSeries);
                    buffers.minWindowValues = ScratchBuffers.minOfPairs(buffers.maxOrder, buffers.minOrder);
                    buffers.computeUpperSpans();
                    buffers.computeLowerSpans();

                    buffers.buildSeries();
                }
                RunningStats mh_min = new RunningStats(buffers.minDeltas);
                RunningStats mh_s = new RunningStats(buffers.minSpans);
                RunningStats mh_max = new RunningStats(buffers.maxDeltas);
                RunningStats mh_e = new RunningStats(buffers.maxSpans);
                double sd_0_0 = Math.sqrt(mh_min.variance());
                buffers._mainBuffer[0] = sd_0_0;
                double sd_0_1 = mh_s.mean();
                buffers._mainBuffer[1] = sd_0_1;
                double sd_0_2 = mh_s.median();
                buffers._mainBuffer[2] = sd_0_2;
                double sd_0_3 = Math.sqrt(mh_e.variance());
                buffers._mainBuffer[3] = sd_0_3;
                double sd_0_4 = ScratchBuffers.countGreater(buffers.maxDeltas, 2.0);
                buffers._mainBuffer[4] = sd_0_4;
                double sd_0_5 = mh_min.median();
                buffers._mainBuffer[5] = sd_0_5;
                double sd_0_6 = ScratchBuffers.countGreater(buffers.maxDeltas, 10.0);
                buffers._mainBuffer[6] = sd_0_6;
                double sd_0_7 = ScratchBuffers.countGreater(buffers.maxPeakValues, 0.1);
                buffers._mainBuffer[7] = sd_0_7;
                double sd_0_8 = ScratchBuffers.countGreater(buffers.minPeakValues, 0.1);
                buffers._mainBuffer[8] = sd_0_8;
                double sd_0_9 = mh_e.median();
                buffers._mainBuffer[9] = sd_0_9;
                // Largest value of the max deltas
                if (mh_max.sorted) Arrays.sort(mh_max.values);
                double sd_0_10 = mh_max.values[mh_max.count - 1];
                buffers._mainBuffer[10] = sd_0_10;
                double sd_0_11 = ScratchBuffers.countGreater(buffers.minDeltas, 2.0);
                buffers._mainBuffer[11] = sd_0_11;
                double sd_0_12 = ScratchBuffers.countGreater(buffers.minDeltas, 10.0);
                buffers._mainBuffer[12] = sd_0_12;
                double[] vect = buffers._mainBuffer;

                newCluster.cachedValues[0] = vect[0];
                newCluster.cachedValues[1] = vect[1];
                newCluster.cachedValues[2] = newCluster.statsX.medianAbsoluteDeviation();
                newCluster.cachedValues[3] = newCluster.statsY.medianAbsoluteDeviation();
                newCluster.cachedValues[4] = newCluster.statsZ.median();
                newCluster.cachedValues[5] = newCluster.scatterMeasure();
                newCluster.cachedValues[6] = vect[2];
                newCluster.cachedValues[7] = newCluster.statsZ.medianAbsoluteDeviation();
                newCluster.cachedValues[8] = newCluster.statsZ.rms();
                newCluster.cachedValues[9] = newCluster.statsY.median();
                newCluster.cachedValues[10] = vect[3];
                newCluster.cachedValues[11] = vect[4];
                newCluster.cachedValues[12] = vect[5];
                newCluster.cachedValues[13] = newCluster.statsX.median();
                newCluster.cachedValues[14] = vect[6];

                double[] samples = this.scaler.scale(newCluster.cachedValues);
                double sst = this.magnitudeList.getFirst();
                double lst = this.magnitudeList.getLast();

                this.scores = classifier.classify(samples, sst, lst);
                int conf = this.scores.count;
                double[] probability = classifier.getProbabilities();
                ArrayList<Pair<IActivityClassification.Activity, Double>> activityList = new ArrayList<Pair<IActivityClassification.Activity, Double>>();

                this.scores.probabilities = probability;
                // Report probabilities that moved by the threshold, or all of them when the count changed
                for (int i = 0; i < 5; i++)
                {
                    double delta = (previousScores[i] - probability[i]);
                    if (Math.abs(delta) < threshold) {
                        counterB = (counterA + 47) % 128;
                        if (previousCount == conf)
                            continue;
                    }
                    IActivityClassification.Activity activity = activityMap.get(i);
                    double prob = probability[i];
                    activityList.add(new Pair<IActivityClassification.Activity, Double>(activity, prob));
                    previousScores[i] = probability[i];
                }
                if (conf >= 0) {
                    counterA = (counterB + 111) % 128;
                    if (activityList.size() > 0) listener.onActivityUpdate(activityList);
                }
                this.lastActivity = this.scores.activityIndex;
                String timeRange = (long) (sst * 1000) + decodeString((byte) 101, 3, "").intern() + (long) (lst * 1000);
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 28, 24, "").intern(), timeRange);
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 80, 9, "").intern(), formatValues(newCluster.cachedValues));
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 66, 20, "").intern(), this.scores.formatProbabilities());
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 58, 19, "").intern(), this.scores.formatConfidences());
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 112, 17, "").intern(), activityMap.get(this.scores.activityIndex));
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 40, 22, "").intern(), conf);
            }
        }
    }


    private static String formatValues(double[] values) {
        String ret = "";
        if (values == null) {
            counterB = (counterA + 109) % 128;
            return ret;
        }
        for (double v : values)
        {
            counterB = (counterA + 63) % 128;
            ret += (v) + decodeString((byte) 68, 1, "").intern();
        }
        return ret;
    }


    public final void stop()
    {
        this.cluster.reset();
        if (this.xQueue != null)
        {
            this.xQueue.clear();
            this.yQueue.clear();
            this.zQueue.clear();
            this.magnitudeQueue.clear();

            this.xList.clear();
            this.yList.clear();
            this.zList.clear();
            this.magnitudeList.clear();

            this.xQueue = null;
            this.yQueue = null;
            this.zQueue = null;
            this.magnitudeQueue = null;

            this.xList = null;
            this.yList = null;
            this.zList = null;
            this.magnitudeList = null;
        }
    }
}
