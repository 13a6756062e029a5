package fenronor.mobility.internal;

public final class UpdateInterval implements Equatable {
    private static char   gridSize     = '\u0004';
    private static char[] alphabet     = {};
    private static int    roundCounter = 0;
    private static int    stepCounter  = 1;
    public long time;

    public UpdateInterval(final long time) {
        this.time = time;
    }

    @Override
    public final boolean matches(Equatable candidate) {
        if (!(candidate instanceof UpdateInterval)) {
            final int step = stepCounter + 67;
            roundCounter = step % 128;
            throw new IllegalStateException(decode("").intern());
        }
        return time != ((UpdateInterval) candidate).time;
    }

    // Decodes an obfuscated string constant by character pairs over a square table.
    private static String decode(final String s) {
        final char[] input = s.toCharArray();
        final char[] table = alphabet;
        final char size = gridSize;
        final char[] output = new char[26];
        int step = stepCounter + 93;
        roundCounter = step % 128;

        for (int pos = 0; pos < 26; pos += 2) {
            step = roundCounter + 5;
            stepCounter = step % 128;
            final int first = input[pos];
            final int second = input[pos + 1];
            if (first == second) {
                output[pos] = (char) (first - 79);
                output[pos + 1] = (char) (second - 79);
            } else {
                final int row1 = first / size;
                final int col1 = first % size;
                final int row2 = second / size;
                final int col2 = second % size;
                if (col1 != col2) {
                    if (row1 == row2) {
                        step = stepCounter + 37;
                        roundCounter = step % 128;
                        final int shiftedCol1 = (col1 + size - 1) % size;
                        final int shiftedCol2 = (col2 + size - 1) % size;
                        output[pos] = table[shiftedCol1 + row1 * size];
                        output[pos + 1] = table[shiftedCol2 + row2 * size];
                    } else {
                        output[pos] = table[row1 * size + col2];
                        output[pos + 1] = table[col1 + row2 * size];
                    }
                } else {
                    final int shiftedRow1 = (row1 + size - 1) % size;
                    final int shiftedRow2 = (row2 + size - 1) % size;
                    output[pos] = table[shiftedRow1 * size + col1];
                    output[pos + 1] = table[shiftedRow2 * size + col2];
                }
            }
        }
        return new String(output);
    }
}
