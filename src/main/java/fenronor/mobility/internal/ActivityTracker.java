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
        this.scaler.setFeatureCount(this.cluster.binCount);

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

            double first = this.magnitudeList.getFirst();
            double last = this.magnitudeList.getLast();

            // Collect samples while the window stays within 8 and the gap within (0, 1]
            boolean done = true;
            while (this.magnitudeQueue.size() > 0) {
                double next = this.magnitudeQueue.peek();
                if (next - first > 8) {
                    done = false;
                    break;
                }
                if (next - last > 1) {
                    done = false;
                    break;
                }
                if (next - last <= 0) {
                    done = false;
                    break;
                }
                this.transferSample();
                last = this.magnitudeList.getLast();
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
                ColorCluster cluster = this.cluster;

                cluster.channelX = new double[this.xList.size()];
                for (int i = 0; i < cluster.channelX.length; i++)
                    cluster.channelX[i] = xList.get(i);
                cluster.channelY = new double[this.yList.size()];
                for (int i = 0; i < cluster.channelY.length; i++)
                    cluster.channelY[i] = yList.get(i);
                cluster.channelZ = new double[this.zList.size()];
                for (int i = 0; i < cluster.channelZ.length; i++)
                    cluster.channelZ[i] = zList.get(i);
                cluster.rawValues = new double[this.magnitudeList.size()];
                for (int i = 0; i < cluster.rawValues.length; i++)
                    cluster.rawValues[i] = magnitudeList.get(i) * 1000;

                cluster.statsX = new RunningStats(cluster.channelX);
                cluster.statsY = new RunningStats(cluster.channelY);
                cluster.statsZ = new RunningStats(cluster.channelZ);
                cluster.pointCount = cluster.channelX.length;
                cluster.weights = ColorCluster.euclideanNorm(cluster.channelX, cluster.channelY, cluster.channelZ);
                cluster.statsW = new RunningStats(cluster.weights);
                double median = cluster.statsW.median();
                double[] centeredWeights = new double[cluster.weights.length];
                for (int idx = 0; idx < cluster.weights.length; idx++)
                    centeredWeights[idx] = cluster.weights[idx] - median;
                ScratchBuffers buffers = cluster.scratch;

                buffers.setData(cluster.rawValues, centeredWeights);
                buffers.initialize();
                {
                    List<Integer> directions = new LinkedList<Integer>();
                    List<Integer> positions = new LinkedList<Integer>();
                    for (int i = 1; i < buffers.size; i++)
                    {
                        double diff = ScratchBuffers._signalSource[i] - ScratchBuffers._signalSource[i - 1];
                        int direction = 0;
                        if (diff > 0) direction = 1;
                        else
                        if (diff < 0) direction = -1;
                        if (direction != 0)
                        {
                            directions.add(direction);
                            positions.add(i - 1);
                        }
                    }

                    buffers.sortedIndices.add(0);

                    // Record the turning points of the signal's direction
                    for (int i = 1; i < directions.size(); i++)
                    {
                        double diff = directions.get(i) - directions.get(i - 1);
                        if (diff < 0)
                        {
                            buffers.minIndices.add(positions.get(i));
                            buffers.sortedIndices.add(positions.get(i));
                        }
                        else
                        if (diff > 0)
                        {
                            buffers.maxIndices.add(positions.get(i));
                            buffers.sortedIndices.add(positions.get(i));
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
                RunningStats minDeltaStats = new RunningStats(buffers.minDeltas);
                RunningStats minSpanStats = new RunningStats(buffers.minSpans);
                RunningStats maxDeltaStats = new RunningStats(buffers.maxDeltas);
                RunningStats maxSpanStats = new RunningStats(buffers.maxSpans);
                buffers._mainBuffer[0] = Math.sqrt(minDeltaStats.variance());
                buffers._mainBuffer[1] = minSpanStats.mean();
                buffers._mainBuffer[2] = minSpanStats.median();
                buffers._mainBuffer[3] = Math.sqrt(maxSpanStats.variance());
                buffers._mainBuffer[4] = ScratchBuffers.countGreater(buffers.maxDeltas, 2.0);
                buffers._mainBuffer[5] = minDeltaStats.median();
                buffers._mainBuffer[6] = ScratchBuffers.countGreater(buffers.maxDeltas, 10.0);
                buffers._mainBuffer[7] = ScratchBuffers.countGreater(buffers.maxPeakValues, 0.1);
                buffers._mainBuffer[8] = ScratchBuffers.countGreater(buffers.minPeakValues, 0.1);
                buffers._mainBuffer[9] = maxSpanStats.median();
                // Largest value of the max deltas
                if (maxDeltaStats.sorted) Arrays.sort(maxDeltaStats.values);
                buffers._mainBuffer[10] = maxDeltaStats.values[maxDeltaStats.count - 1];
                buffers._mainBuffer[11] = ScratchBuffers.countGreater(buffers.minDeltas, 2.0);
                buffers._mainBuffer[12] = ScratchBuffers.countGreater(buffers.minDeltas, 10.0);
                double[] vect = buffers._mainBuffer;

                cluster.cachedValues[0] = vect[0];
                cluster.cachedValues[1] = vect[1];
                cluster.cachedValues[2] = cluster.statsX.medianAbsoluteDeviation();
                cluster.cachedValues[3] = cluster.statsY.medianAbsoluteDeviation();
                cluster.cachedValues[4] = cluster.statsZ.median();
                cluster.cachedValues[5] = cluster.scatterMeasure();
                cluster.cachedValues[6] = vect[2];
                cluster.cachedValues[7] = cluster.statsZ.medianAbsoluteDeviation();
                cluster.cachedValues[8] = cluster.statsZ.rms();
                cluster.cachedValues[9] = cluster.statsY.median();
                cluster.cachedValues[10] = vect[3];
                cluster.cachedValues[11] = vect[4];
                cluster.cachedValues[12] = vect[5];
                cluster.cachedValues[13] = cluster.statsX.median();
                cluster.cachedValues[14] = vect[6];

                double[] samples = this.scaler.scale(cluster.cachedValues);
                double startTime = this.magnitudeList.getFirst();
                double endTime = this.magnitudeList.getLast();

                this.scores = classifier.classify(samples, startTime, endTime);
                int count = this.scores.count;
                double[] probability = classifier.getProbabilities();
                ArrayList<Pair<IActivityClassification.Activity, Double>> activityList = new ArrayList<Pair<IActivityClassification.Activity, Double>>();

                this.scores.probabilities = probability;
                // Report probabilities that moved by the threshold, or all of them when the count changed
                for (int i = 0; i < 5; i++)
                {
                    double delta = (previousScores[i] - probability[i]);
                    if (Math.abs(delta) < threshold) {
                        counterB = (counterA + 47) % 128;
                        if (previousCount == count)
                            continue;
                    }
                    IActivityClassification.Activity activity = activityMap.get(i);
                    double prob = probability[i];
                    activityList.add(new Pair<IActivityClassification.Activity, Double>(activity, prob));
                    previousScores[i] = probability[i];
                }
                if (count >= 0) {
                    counterA = (counterB + 111) % 128;
                    if (activityList.size() > 0) listener.onActivityUpdate(activityList);
                }
                this.lastActivity = this.scores.activityIndex;
                String timeRange = (long) (startTime * 1000) + decodeString((byte) 101, 3, "").intern() + (long) (endTime * 1000);
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 28, 24, "").intern(), timeRange);
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 80, 9, "").intern(), formatValues(cluster.cachedValues));
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 66, 20, "").intern(), this.scores.formatProbabilities());
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 58, 19, "").intern(), this.scores.formatConfidences());
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 112, 17, "").intern(), activityMap.get(this.scores.activityIndex));
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION, decodeString((byte) 40, 22, "").intern(), count);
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
