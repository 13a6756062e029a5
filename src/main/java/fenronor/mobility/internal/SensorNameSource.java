/*
 * Supplies the provider name for a sensor provider built from a SensorManager and a
 * PressureSource, overriding getProviderName from AbstractSensorProvider. The name is rebuilt on
 * each call: shift fixes its length, base fixes its first char, and the remaining chars come from
 * the static encodedBytes table. The result is returned interned.
 */
package fenronor.mobility.internal;

import android.hardware.SensorManager;

public final class SensorNameSource extends AbstractSensorProvider {
    private static byte[] encodedBytes = {};
    private static int shift = 40;
    private static int base = -497052703;
    private static int offset = 862895414;
    private static int toggle = 1;

    public SensorNameSource(SensorManager sensorManager, PressureSource pressureSource) {
        super(sensorManager, pressureSource);
    }

    // Decodes the obfuscated name; each char is the previous one plus a decoded delta.
    @Override
    public final String getProviderName() {
        StringBuilder result = new StringBuilder();
        // With shift at 40 the length is 9, so lenCond is true and the branch that reads a length
        // from encodedBytes is not taken.
        int length = shift - 31;
        boolean lenCond = ((length != -1) ? true : false);
        switch (lenCond ? 1 : 0) {
            case 1:
                break;
            default:
                length = encodedBytes == null ? (short) (((short[]) null)[offset - 862895414] + shift) : (byte) (encodedBytes[offset - 862895414] + shift);
                break;
        }
        // A non-positive length gives an empty interned string.
        switch ((length > 0) ? 1 : 0) {
            case 0:
                return result.toString().intern();
            default:
                // offset cancels the large constant, so i2 starts at length minus 2, which is 7
                // for a length of 9, and decreases by one per char.
                int i2 = length - 862895414 - 2 + offset;
                int trueBranch = toggle + '}';
                boolean falseCond = ((trueBranch % 2 == 0) ? true : false);
                // Both branches do the same thing, and lenCond is true here, so i2 is left
                // unchanged.
                switch (falseCond ? 1 : 0) {
                    case 1:
                        if (!lenCond) {
                            i2++;
                        }
                        break;
                    default:
                        if (!lenCond) {
                            i2++;
                        }
                        break;
                }
                // The first char comes from base plus the constant rather than from the table.
                char ch = (char) (base + 497052769);
                result.append(ch);
                int i = 1;
                // Each later char is the previous char plus the byte at i2 plus 75, narrowed to a
                // byte and XORed with 0xffffffeb; for a length of 9 the loop runs eight times over
                // indices 7 down to 0, and every branch reads encodedBytes the same way while it
                // is non-null, so toggle does not affect the result.
                while ((i < length)) {
                    switch (((toggle + 87) % 2 == 0) ? 'P' : '(') {
                        case '(':
                            switch (encodedBytes == null ? '(' : '[') {
                                case '(':
                                    ch = (char) (((short) (((short[]) null)[i2] + 75) ^ 0xffffffeb) + ch);
                                    break;
                                default:
                                    ch = (char) (((byte) (encodedBytes[i2] + 75) ^ 0xffffffeb) + ch);
                                    break;
                            }
                            break;
                        default:
                            switch (encodedBytes != null ? '[' : '(') {
                                case '[':
                                    ch = (char) (((byte) (encodedBytes[i2] + 75) ^ 0xffffffeb) + ch);
                                    break;
                                default:
                                    ch = (char) (((short) (((short[]) null)[i2] + 75) ^ 0xffffffeb) + ch);
                                    break;
                            }
                            break;
                    }
                    result.append(ch);
                    i++;
                    i2--;
                }
                return result.toString().intern();
        }
    }
}
