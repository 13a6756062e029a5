package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.accelerometerlabeling.Label;

import android.content.Context;
import android.content.SharedPreferences;

public final class LabelPreferences implements LabelFilter {
    private static long seed = -7104923895719888286L;
    SharedPreferences prefs;

    public LabelPreferences(MobilityService context) {
        prefs = context.getSharedPreferences(decrypt("").intern(), Context.MODE_PRIVATE);
    }

    @Override
    public final boolean matches(Label label) {
        return prefs.getBoolean(label.name(), false);
    }

    private static String decrypt(String jumbleStringParam) {
        final char[] chars = CharPermuter.permuteChars(seed, jumbleStringParam.toCharArray());
        int lastIndex = 4;
        while (lastIndex < chars.length) {
            final int index = lastIndex;
            final int previousIndex = lastIndex - 4;
            final long v1 = previousIndex;
            final long v2 = v1 * seed;
            final long v3 = chars[index % 4];
            final long v4 = v2 ^ v3;
            final long v5 = v4 ^ chars[index];
            final int v6 = (int) v5;
            final char c = (char) v6;
            chars[index] = c;
            lastIndex = index + 1;
        }
        return new String(chars, 4, chars.length - 4);
    }
}
