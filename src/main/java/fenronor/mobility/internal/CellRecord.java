package fenronor.mobility.internal;

public final class CellRecord implements Equatable {
    private static char   gridSize     = '\u0004';
    private static char[] alphabet     = {};
    private static int    roundCounter = 0;
    private static int    stepCounter  = 1;
    public int    lac;
    public int    cid;
    public long timestamp;

    public CellRecord(final int lac, final int cid, final long timestamp) {
        this.lac       = lac;
        this.cid       = cid;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean matches(Equatable candidate) {
        if (!(candidate instanceof CellRecord)) {
            final int step = stepCounter + 55;
            roundCounter = step % 128;
            throw new IllegalStateException(decode("").intern());
        }

        final CellRecord other = (CellRecord) candidate;

        return lac != other.lac || cid != other.cid || timestamp != other.timestamp;
    }

    // Decodes an obfuscated string constant by character pairs over a square table.
    private static String decode(final String s) {
        int step = roundCounter + 95;
        stepCounter = step % 128;
        final char[] input = s.toCharArray();
        final char[] table = alphabet;
        final char size = gridSize;
        final char[] output = new char[26];
        step = roundCounter + 103;
        stepCounter = step % 128;

        for (int pos = 0; pos < 26; pos += 2) {
            step = stepCounter + 113;
            roundCounter = step % 128;
            final char first = input[pos];
            final char second = input[pos + 1];
            if (first == second) {
                output[pos] = (char) (first - 28);
                output[pos + 1] = (char) (second - 28);
            } else {
                final int row1 = first / size;
                final int col1 = first % size;
                final int row2 = second / size;
                final int col2 = second % size;
                if (col1 == col2) {
                    step = roundCounter + 13;
                    stepCounter = step % 128;
                    final int shiftedRow1 = (row1 + size - 1) % size;
                    final int shiftedRow2 = (row2 + size - 1) % size;
                    output[pos] = table[shiftedRow1 * size + col1];
                    output[pos + 1] = table[shiftedRow2 * size + col2];
                } else if (row1 == row2) {
                    step = stepCounter + 49;
                    roundCounter = step % 128;
                    final int shiftedCol1 = (col1 + size - 1) % size;
                    final int shiftedCol2 = (col2 + size - 1) % size;
                    output[pos] = table[shiftedCol1 + row1 * size];
                    output[pos + 1] = table[shiftedCol2 + row2 * size];
                } else {
                    output[pos] = table[row1 * size + col2];
                    output[pos + 1] = table[col1 + row2 * size];
                }
            }
        }
        return new String(output);
    }
}
