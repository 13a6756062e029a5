/*
 * Receives a broadcast whose action and boolean extra name both come from decode. It copies the
 * extra, defaulting to false, into MobilityService.sharedState.broadcastFlag and passes code 11 to
 * the service through an accessor. Every call also reports its start time. decode rebuilds a
 * string from a slice of the char table. It undoes a running difference, rotates, reverses, and
 * finally subtracts an offset.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$9 extends BroadcastReceiver {
    private static char[] table = "".toCharArray();
    private static int flowStep = 0;
    private static int flowState = 1;
    private MobilityService service;

    // Decodes an obfuscated string constant.
    private static String decode(int[] paramArrayOfInt, String paramString) {
        char[] ret2;
        try {
            byte[] bytes = paramString.getBytes("ISO-8859-1");
            // Array layout: [0] start index in table, [1] length, [2] offset subtracted per char,
            // [3] rotation count. Fewer than four elements throws, and the exception reaches the
            // caller through rethrow.
            int src = paramArrayOfInt[0];
            int len = paramArrayOfInt[1];
            int k = paramArrayOfInt[2];
            int s = paramArrayOfInt[3];
            char[] tab = table;
            char[] chars = new char[len];
            System.arraycopy(tab, src, chars, 0, len);

            char[] ret = chars;
            if (bytes != null) {
                flowState = (flowStep + 105) % 128;
                ret = new char[len];
                char c = 0;
                // Each char is the table char doubled, plus 1 when the matching byte is 1, minus
                // the previous output. For example, previous 5, table char 10 and flag 1 give 20 +
                // 1 - 5 = 16. bytes needs at least len entries.
                for (int i = 0; i < len; i++) {
                    if (bytes[i] == 1) {
                        ret[i] = ((char) ((chars[i] << 1) + 1 - c));
                    } else {
                        ret[i] = ((char) ((chars[i] << 1) - c));
                    }
                    c = ret[i];
                }
            }

            // Rotates left by s: with len 5 and s 2, "abcde" becomes "cdeab". An s larger than len
            // makes arraycopy throw.
            if (s > 0) {
                flowStep = (flowState + 101) % 128;
                char[] newRet = new char[len];
                System.arraycopy(ret, 0, newRet, 0, len);
                System.arraycopy(newRet, 0, ret, len - s, s);
                System.arraycopy(newRet, s, ret, 0, len - s);
            }

            ret2 = new char[len];
            // Reversal always happens here, unlike the optional reversal in NavigateToCar.
            for (int j = 0; j < len; j++) {
                flowStep = (flowState + 97) % 128;
                ret2[j] = ((char) ret[(len - j - 1)]);
            }

            // A non-positive offset leaves the chars unchanged.
            if (k > 0) {
                flowStep = (flowState + 109) % 128;
                for (int l = 0; l < len; l++) {
                    flowStep = (flowState + 73) % 128;
                    ret2[l] = ((char) (ret2[l] - paramArrayOfInt[2]));
                }
            }
        } catch (Throwable localThrowable) {
            // Lets checked exceptions such as UnsupportedEncodingException escape without a throws
            // clause.
            throw rethrow(localThrowable);
        }

        return new String(ret2);
    }

    MobilityService$9(MobilityService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        long start = System.nanoTime();
        if (intent.getAction().equals(decode(new int[0], "").intern())) {
            MobilityService.sharedState.broadcastFlag = intent.getBooleanExtra(decode(new int[0], "\001\001\001\001\001").intern(), false);
            MobilityService.access$3800(this.service, 11);
        }
        MobilityService.access$3300(start);
    }

    /**
     * The unchecked cast to T makes the compiler treat any throwable as unchecked. The method
     * never returns normally, and its return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }
}
