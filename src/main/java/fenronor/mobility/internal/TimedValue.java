/*
 * Pairs a time with a float value. Its matches method returns true when two entries differ,
 * meaning their times differ or their values are at least 0.0001 apart. Comparing with an object
 * that is not a TimedValue throws IllegalStateException. The exception message and toString are
 * built from string literals expanded by the private decode helper.
 */
package fenronor.mobility.internal;

public final class TimedValue implements Equatable {
    private static long xorMask      = -8347659554462947658L;
    private static int  roundCounter = 0;
    private static int  stepCounter  = 1;
    public long  time;
    public float value;

    public TimedValue(final long time, final float value) {
        this.time  = time;
        this.value = value;
    }

    @Override
    public final boolean matches(final Equatable candidate) {
        if (!(candidate instanceof TimedValue)) {
            final int step = stepCounter + 85;
            roundCounter = step % 128;
            throw new IllegalStateException(decode("").intern());
        }

        final TimedValue other = (TimedValue) candidate;

        if (time == other.time) {
            final int step = stepCounter + 99;
            roundCounter = step % 128;
            // With equal times, values 1.0 and 1.00005 count as the same and return false, while
            // 1.0 and 1.0002 return true. A NaN on either side makes the comparison false, so the
            // method returns true.
            return !(Math.abs(other.value - value) < 0.0001);
        }
        return true;
    }

    @Override
    public final String toString() {
        return decode("").intern() + time + decode("").intern() + value + decode("").intern();
    }

    // Decodes an obfuscated string constant; the first character is the per-string key.
    private static String decode(final String s) {
        int index = 1;
        final int step = stepCounter + 35;
        roundCounter = step % 128;
        final char[] input = s.toCharArray();
        // The argument needs at least one character. That first character serves as the key and is
        // left out of the output.
        final char key = input[0];
        final char[] output = new char[input.length - 1];
        while (index < input.length) {
            final int next = roundCounter + 53;
            stepCounter = next % 128;
            // The expression widens to long because of xorMask. The cast to char keeps only the
            // low 16 bits, so in effect only the mask's lowest 16 bits matter.
            output[index - 1] = (char) (input[index] ^ index * key ^ xorMask);
            index++;
        }
        return new String(output);
    }

}
