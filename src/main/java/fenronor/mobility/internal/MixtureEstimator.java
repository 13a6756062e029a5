/*
 * Maps an input vector to five weights that sum to one, or to five -1.0 values when the input is
 * shorter than the configured length. configure must run first; it fixes five outputs and ten
 * components, one per pair of outputs, built from the coefficient tables. computeWeights
 * standardizes the leading inputs and scores each component linearly. It then turns each score
 * into a clamped logistic probability for its pair, and solves for weights that agree with all
 * pairs by coordinate updates on a quadratic form. Working arrays are instance fields that every
 * call overwrites.
 */
package fenronor.mobility.internal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class MixtureEstimator extends Estimator {
    /*
     * Combines the pairwise probabilities given by 10 linear components, one per
     * pair of features, into a single weight vector by iterative coupling.
     */
    private int inputLength;
    /**
     * configure sets featureCount to 5, and it sizes weights, result and pairwiseMatrix;
     * inputLength, the number of leading inputs used, must not exceed 15, the size of means and
     * scales.
     */
    private int featureCount;
    private int componentCount; // number of components, one for each pair of features
    private MixtureComponent[] components;
    /**
     * Standardized copy of the first inputLength inputs, replaced on each call.
     */
    private double[] normalizedInput;
    private double[] weights; // weight vector
    /**
     * Filled from weights through order; callers receive only a copy.
     */
    private double[] result;
    /**
     * Each basis array holds 15 coefficients, one per standardized input, and basisk with offsetk
     * feeds component k.
     */
    private final double[] basis0 = {0.4774411191, 0.2499458236, 0.6901287539,
            0.699221451, 0.1131959652, 0.1834845997, 0.2215653015,
            0.3268248113, 0.06233161712, -0.02875734011, 1.018516806,
            0.1000168725, 0.1510711265, -0.4405456794, 0.3352504602};
    private final double[] basis1 = {1.395675564, -0.2352103622, 1.917296389,
            2.097780417, 0.2674312904, -0.4034051267, -0.1684184958,
            0.415080648, 1.519134569, 0.5864237632, -0.2954798164,
            -0.6104127587, 0.1871506723, -0.5597234936, -1.211471206};
    private final double[] basis2 = {1.091919357, 0.333128773, 0.7938233842,
            1.007088456, 0.5505184634, -0.5145102842, -0.4271563163,
            0.4656662532, -0.03457166628, 0.4671866367, -0.2518874756,
            -0.6893265447, 0.3131978842, -0.1565993847, -0.2042111051};
    private final double[] basis3 = {0.4219872093, 0.1708011037, 0.592190575,
            0.98092353, 0.1546713727, -0.09233586505, 0.006635214764,
            0.6259611603, 0.1218478698, 0.3638585357, 0.08495985454,
            0.5793852808, 0.2588638728, -0.6447394567, -2.775557562e-17};
    private final double[] basis4 = {-1.957693473, -1.927419768,
            -1.179730585, -1.839023293, 0.2613699615, 0.7859797811,
            0.1578853068, -1.12474469, 0.01347891072, 0.2042179261,
            -0.6758514247, 0.381774947, -0.2180085209, -0.01782903431,
            -0.6991155056};
    private final double[] basis5 = {-3.969443831, -1.796361848,
            -2.649925458, -4.2834697, 0.8059196511, 1.050786552,
            -0.3954016588, 0.3929833451, 0.8844724519, 0.9559837374,
            -0.8783810107, -0.7051613077, -0.1126710489, -0.1348855134,
            0.6106786024};
    /**
     * offsetk is added to component k's dot product to form activation k.
     */
    private final double offset0 = -1.191855735, offset1 = -3.038129131, offset2 = -1.633123433,
            offset3 = -0.2910439866, offset4 = 0.2609634321,
            offset5 = -0.7334778212, offset6 = 10.36174957,
            offset7 = -2.092376319, offset8 = 0.5750686315,
            offset9 = 1.695016433;
    /**
     * Per-input centre and spread used to standardize inputs. Example: an input of 2.639540673 + 2
     * * 3.590780284 = 9.821101241 at position 0 standardizes to exactly 1.
     */
    private final double[] means = {2.639540673, 66.37068306, 0.9304847423,
            1.137345369, 2.991222587, 0.6418846945, 38.15396873,
            0.783271528, 6.477990431, 0.3665795259, 51.65208202,
            18.70164116, 1.597902764, 0.4735891547, 4.768209478};

    private final double[] scales = {3.590780284, 35.79138351, 1.458792469,
            1.57863239, 6.129226097, 0.3614805846, 21.19645277,
            0.9238816117, 3.121592621, 5.422303542, 36.3127737,
            20.2650514, 2.494414282, 4.204949709, 8.374704577};
    private final double divisor = 2.0; // each input is divided by divisor * scale

    private final double basis6[] = {4.82923446, 1.141499943, 5.559304574,
            4.677298508, -0.1741081882, -0.07311296778, -0.4256356301,
            9.219172641, -0.202799637, 0.07266927017, 0.06124069481,
            0.5413814005, 6.105943308, 0.001610755671, -7.993605777e-15};

    private final double basis7[] = {2.019655825, 3.868788335, 2.031700923,
            1.783691186, 2.259464105, -2.024371969, -0.9246256563,
            2.641869856, -2.455580844, 0.2524864757, -0.9070045953,
            -1.646862189, -0.02410988273, 0.1082213098, -0.2411143553};

    private final double basis8[] = {0.8863116934, 0.3313889806, 0.5206139751,
            0.7555510671, -0.08723230814, -0.1074117378, -0.06257983222,
            1.173878432, -0.3085322581, 0.05373748028, 0.008257931096,
            0.9449238216, 0.5650298836, 0.02770998845, 0.0129566826};

    private final double basis9[] = {0.9028908123, 0.3147870918, 1.153838665,
            1.092875023, -0.2766198785, -0.1477520077, -0.1844265857,
            1.680313396, -0.2047150238, -0.03182979378, 0.08378497618,
            1.993377733, 0.7170102584, -0.04251201479,
            1.110223025e-16};

    /**
     * slopes[k] and intercepts[k] turn activation k into the logistic argument for pair k. With
     * zero activation, pair 0 gets b = 0.7818 and probability 1 / (1 + e^0.7818), about 0.314.
     */
    private final double slopes[] = {-3.38527331, -2.544546658, -2.94354636,
            -3.350648597, -3.327759789, -3.080413146, -4.936290924,
            -2.646425329, -4.420538243, -4.039228179};
    private final double intercepts[] = {0.7818085735, 0.01542654915, 0.2042679284,
            1.5342346, -0.187154841, 0.153642693, -0.337162398,
            0.1296424917, 0.4912493518, 0.8674858001};

    /**
     * Identity mapping from result positions to weight positions.
     */
    private final int order[] = {0, 1, 2, 3, 4};

    /**
     * Entry [i][j] for i < j holds the pair probability and [j][i] its complement; the diagonal is
     * never written and stays 0.
     */
    private double[][] pairwiseMatrix;

    private double[] activations; // activation of each component
    public MixtureEstimator() {
        components = null;
        normalizedInput = null;
        weights = null;
        result = null;
        activations = null;
    }

    private static char decodeTable[] = {};
    private static int decodeShift = 288;

    /**
     * Walks the ISO-8859-1 bytes from last to first, shifts each signed byte by 127 to index
     * decodeTable, and subtracts decodeShift from the char found.
     */
    private static String decodeString(final String data) {
        final byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        final int length = bytes.length;
        final char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (decodeTable[bytes[length - 1 - i] + 127] - decodeShift);
        }
        return new String(out);
    }

    @Override
    public final void configure(final int inputLength) {
        featureCount = 5;
        componentCount = 10;
        this.inputLength = inputLength;
        weights = new double[featureCount];
        result = new double[featureCount];
        components = new MixtureComponent[componentCount];
        activations = new double[componentCount];
        pairwiseMatrix = new double[featureCount][featureCount];
        switch (featureCount) {
            case 5:
                components[0] = new MixtureComponent(basis0, offset0,
                        slopes[0], intercepts[0]);
                components[1] = new MixtureComponent(basis1, offset1,
                        slopes[1], intercepts[1]);
                components[2] = new MixtureComponent(basis2, offset2,
                        slopes[2], intercepts[2]);
                components[3] = new MixtureComponent(basis3, offset3,
                        slopes[3], intercepts[3]);
                components[4] = new MixtureComponent(basis4, offset4,
                        slopes[4], intercepts[4]);
                components[5] = new MixtureComponent(basis5, offset5,
                        slopes[5], intercepts[5]);
                components[6] = new MixtureComponent(basis6, offset6,
                        slopes[6], intercepts[6]);
                components[7] = new MixtureComponent(basis7, offset7,
                        slopes[7], intercepts[7]);
                components[8] = new MixtureComponent(basis8, offset8,
                        slopes[8], intercepts[8]);
                components[9] = new MixtureComponent(basis9, offset9,
                        slopes[9], intercepts[9]);


                break;
            default:
                throw new IllegalArgumentException(decodeString("").intern());
        }
    }

    @Override
    public final double[] computeWeights(final double[] inputData) {

        // A short input yields five -1.0 values, and copies of them also replace weights and
        // result.
        final double[] fallback = new double[featureCount];
        Arrays.fill(fallback, -1.0);
        if (inputData.length < inputLength) {
            this.weights = Arrays.copyOf(fallback, featureCount);
            this.result = Arrays.copyOf(fallback, featureCount);
            return fallback;
        }

        // Entries beyond inputLength are ignored. Every component has 15 coefficients, so an
        // inputLength below 15 leaves all activations at 0, and each pair's probability then
        // depends on its intercept alone.
        normalizedInput = Arrays.copyOf(inputData, inputLength);
        // normalize the input data
        for (int i = 0; i < inputLength; ++i)
            normalizedInput[i] = (normalizedInput[i] - means[i]) / (scales[i] * divisor);

        // compute the activation of each component
        for (int i = 0; i < componentCount; ++i) {
            final MixtureComponent component = components[i];
            double sum = 0;
            double activation;
            // A component with no coefficients, or with more coefficients than standardized
            // inputs, gives activation 0 instead of failing.
            if (component.coefficients == null) {
                activation = 0;
            } else if (normalizedInput.length < component.length) {
                activation = 0;
            } else {
                for (int j = 0; j < component.length; ++j)
                    sum += component.coefficients[j] * normalizedInput[j];
                activation = sum + component.offset;
            }
            activations[i] = activation;
        }
        // compute the function for each pair
        for (int k = 0, i = 0; i < featureCount; ++i)
            for (int j = i + 1; j < featureCount; ++j, ++k) {
                // k walks the pairs in row order: (0,1) is 0, (0,4) is 3, (1,2) is 4 and (3,4) is
                // 9. The probability is 1 / (1 + e^b), split into two branches so Math.exp only
                // receives a non-positive argument and cannot overflow.
                double b = slopes[k] * activations[k] + intercepts[k];
                pairwiseMatrix[i][j] = b >= 0 ? Math.exp(-b) / (Math.exp(-b) + 1)
                        : 1 / (Math.exp(b) + 1);

                // The clamp keeps each diagonal entry of hessian at no less than about 4e-14, so
                // the weight update never divides by zero.
                pairwiseMatrix[i][j] = Math.min(Math.max(pairwiseMatrix[i][j],
                        1e-07), 0.9999999);
                pairwiseMatrix[j][i] = 1 - pairwiseMatrix[i][j];
            }

        // hessian is symmetric. Diagonal i sums the squares of p[j][i] over j != i, and
        // off-diagonal (i, j) is -p[j][i] * p[i][j].
        double[][] hessian = new double[featureCount][featureCount];
        double[] grads = new double[featureCount];
        // With five features, tol is 0.001.
        double tol = 0.005 / featureCount;


        // first step
        for (int i = 0; i < featureCount; ++i) {
            // Weights start uniform at 0.2. The j < i loop copies entries that earlier rows
            // already filled, so rows must be built in increasing i.
            weights[i] = 1. / featureCount;
            hessian[i][i] = 0;
            for (int j = 0; j < i; ++j) {
                hessian[i][i] += pairwiseMatrix[j][i] * pairwiseMatrix[j][i];
                hessian[i][j] = hessian[j][i];
            }
            for (int j = i + 1; j < featureCount; ++j) {
                hessian[i][i] += pairwiseMatrix[j][i] * pairwiseMatrix[j][i];
                hessian[i][j] = -pairwiseMatrix[j][i] * pairwiseMatrix[i][j];
            }
        }

        // Runs at most 100 sweeps; if tol is never met, the weights from the last sweep are
        // returned.
        for (int z = 0; z < 100; ++z) {
            // evaluate grad and objective function
            double s = 0;
            // grads becomes hessian times weights, and s becomes the quadratic form weights times
            // hessian times weights.
            for (int i = 0; i < featureCount; ++i) {
                grads[i] = 0;
                for (int j = 0; j < featureCount; ++j) {
                    grads[i] = grads[i] + hessian[i][j] * weights[j];
                }
                s += weights[i] * grads[i];
            }

            // test whether to stop
            double sq = 0;
            for (int i = 0; i < featureCount; ++i) {
                // The loop stops once every grads[i] lies within tol of s.
                double tmp = Math.abs(grads[i] - s);
                if (sq < tmp)
                    sq = tmp;
            }

            if (sq < tol) {
                break;
            }
            // update weights
            for (int i = 0; i < featureCount; ++i) {
                // This is a Newton step on coordinate i toward grads[i] == s. Adding delta makes
                // the weights sum to 1 + delta, and dividing every weight by 1 + delta restores a
                // sum of 1. s and grads are rescaled the same way, so they stay consistent without
                // being recomputed.
                double delta = (-grads[i] + s) / hessian[i][i];
                weights[i] += delta;
                // s must change before the loop below, because it needs grads[i] from before this
                // step. It becomes the new quadratic form divided by (1 + delta) squared.
                s = (s + (hessian[i][i] * delta + 2.0 * grads[i]) * delta) / (1 + delta) / (1 + delta);
                for (int j = 0; j < featureCount; ++j) {
                    // Uses row i in place of column i, which holds because hessian is symmetric.
                    grads[j] = (grads[j] + hessian[i][j] * delta) / (1 + delta);
                    weights[j] /= 1 + delta;
                }
            }
        }
        // With order the identity, result equals weights; the returned copy keeps callers from
        // altering result.
        for (int i = 0; i < featureCount; ++i)
            result[i] = weights[order[i]];
        return Arrays.copyOf(result, featureCount);
    }
}
