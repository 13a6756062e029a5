/*
 * Models one period range as a start and an end, each a PoiPeriod with an int offset, plus an
 * optional third period and offset pair, all parsed from a JSON object by fromJson. The six JSON
 * keys are built once at class load by decodeString, which walks a static byte table. equals
 * compares only the start and end pairs.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userprofile.config.poi.PoiPeriod;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiPeriodRange {
    private static byte[] decodeTable = {};
    private static int decodeKey = 37;
    private static int decodeCharBase = -1440200016;
    private static int decodeIndexBase = -1362032744;
    /**
     * Static initializers run in textual order, so decodeTable, decodeKey and both bases must be
     * assigned above these calls, or they would still be null or zero here.
     */
    private static String startPeriodKey = decodeString(1362032744, -31, 1440200096).intern();
    private static String startOffsetKey = decodeString(1362032749, -34, 1440200099).intern();
    private static String endPeriodKey = decodeString(1362032751, -28, 1440200100).intern();
    private static String endOffsetKey = decodeString(1362032759, -30, 1440200099).intern();
    private static String extraPeriodKey = decodeString(1362032765, -25, 1440200092).intern();
    private static String extraOffsetKey = decodeString(1362032776, -28, 1440200092).intern();
    public PoiPeriod startPeriod;
    public int startOffset;

    private PoiPeriodRange(PoiPeriod startPeriod, int startOffset, PoiPeriod endPeriod, int endOffset, PoiPeriod extraPeriod, int extraOffset) {
        this.startPeriod = startPeriod;
        this.startOffset = startOffset;
        this.endPeriod = endPeriod;
        this.endOffset = endOffset;
        this.extraPeriod = extraPeriod;
        this.extraOffset = extraOffset;
    }

    public PoiPeriod endPeriod;
    public int endOffset;
    /**
     * extraPeriod stays null and extraOffset stays 0 when the JSON has no extra period.
     */
    public PoiPeriod extraPeriod;
    public int extraOffset;

    public static PoiPeriodRange fromJson(JSONObject json) throws JSONException {
        // Start and end fields are required, and a missing one throws JSONException to the caller.
        PoiPeriod startPeriod = PoiPeriod.fromString(json.getString(startPeriodKey));
        int startOffset = json.getInt(startOffsetKey);
        PoiPeriod endPeriod = PoiPeriod.fromString(json.getString(endPeriodKey));
        int endOffset = json.getInt(endOffsetKey);
        PoiPeriod extraPeriod = null;
        int extraOffset = 0;
        // The extra period is optional
        if (json.has(extraPeriodKey)) {
            // Only the period key is checked for presence, so once it is there the offset key is
            // also required and getInt throws if it is absent.
            extraPeriod = PoiPeriod.fromString(json.getString(extraPeriodKey));
            extraOffset = json.getInt(extraOffsetKey);
        }
        return new PoiPeriodRange(startPeriod, startOffset, endPeriod, endOffset, extraPeriod, extraOffset);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof PoiPeriodRange)) {
            return false;
        }
        PoiPeriodRange range = (PoiPeriodRange) other;
        // The extra pair is left out of equality, so two ranges that differ only there compare
        // equal.
        if (!range.startPeriod.equals(this.startPeriod) ||
                range.startOffset != this.startOffset ||
                !range.endPeriod.equals(this.endPeriod) ||
                range.endOffset != this.endOffset)
            return false;
        return true;
    }

    // Rebuilds a string from a start character and the deltas stored backwards in decodeTable
    private static String decodeString(int index, int lengthOffset, int firstChar) {
        StringBuilder builder = new StringBuilder();
        // For the first key, -31 + 37 gives a length of 6. Only when the sum is -1 is the length
        // read from the table instead, at decodeIndexBase + index.
        int length = lengthOffset + decodeKey;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            length = decodeTable != null
                    ? (byte) (decodeTable[decodeIndexBase + index] + decodeKey)
                    : (short) (((short[]) null)[decodeIndexBase + index] + decodeKey);
        }
        if (length > 0) {
            // Reading starts at the last delta and moves backwards. For the first key, -1362032744
            // + 1362032748 gives position 4, so the five deltas at 4, 3, 2, 1 and 0 extend the
            // first char to six chars. When the length came from the table, the +1 makes the run
            // end just after the length byte.
            int position = decodeIndexBase + (index + length - 2) + (lengthFromTable ? 1 : 0);
            // Each later char is the previous char plus a signed table byte, so the table holds
            // differences rather than chars.
            char current = (char) (decodeCharBase + firstChar);
            builder.append(current);
            for (int count = 1; count < length; count++) {
                if (decodeTable != null) {
                    current = (char) (decodeTable[position--] + current);
                } else {
                    current = (char) (((short[]) null)[position--] + current);
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
