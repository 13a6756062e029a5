/*
 * A pass-through activity. Each time it resumes, it builds an intent from two decoded strings, an
 * action and a class name within this package, starts that service and finishes itself. It never
 * sets a content view. decode follows the same steps as in MobilityService$9, except that reversal
 * depends on a flag.
 */
package fenronor.pd.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NavigateToCar extends Activity {
    private static char[] table = "".toCharArray();

    // Decodes an obfuscated string constant.
    private static String decode(boolean paramBoolean, String paramString, int[] paramArrayOfInt) {
        char[] ret2;
        try {
            byte[] bytes = paramString.getBytes("");
            int src = paramArrayOfInt[0];
            int len = paramArrayOfInt[1];
            int k = paramArrayOfInt[2];
            int s = paramArrayOfInt[3];
            char[] tab = table;
            char[] chars = new char[len];
            System.arraycopy(tab, src, chars, 0, len);

            char[] ret = chars;
            // Each char is the doubled table char, plus 1 when its byte is 1, minus the previous
            // result; bytes must have at least len entries.
            if (bytes != null) {
                ret = new char[len];
                char c = 0;
                for (int i = 0; i < len; i++) {
                    if (bytes[i] == 1) {
                        ret[i] = ((char) ((chars[i] << 1) + 1 - c));
                    } else {
                        ret[i] = ((char) ((chars[i] << 1) - c));
                    }
                    c = ret[i];
                }
            }

            // Left rotation by s, so the first s chars move to the end.
            if (s > 0) {
                char[] newRet = new char[len];
                System.arraycopy(ret, 0, newRet, 0, len);
                System.arraycopy(newRet, 0, ret, len - s, s);
                System.arraycopy(newRet, s, ret, 0, len - s);
            }

            // The action string is decoded without reversal and the class name with it.
            if (paramBoolean) {
                ret2 = new char[len];
                for (int j = 0; j < len; j++) {
                    ret2[j] = ((char) ret[(len - j - 1)]);
                }
            } else {
                ret2 = ret;
            }

            // paramArrayOfInt[2] is subtracted from every char when positive.
            if (k > 0) {
                for (int l = 0; l < len; l++) {
                    ret2[l] = ((char) (ret2[l] - paramArrayOfInt[2]));
                }
            }
        } catch (Throwable localThrowable) {
            // Any failure, including a bad charset name or too short an array, propagates
            // unchecked.
            throw rethrow(localThrowable);
        }

        return new String(ret2);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The work sits in onResume rather than onCreate so the service starts every time the activity
     * comes to the foreground. finish() then closes the activity immediately.
     */
    protected void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent(decode(false, "", new int[0]).intern());

        // Pairing getPackageName with a class name makes the intent explicit to a component in
        // this app.
        serviceIntent.setClassName(getPackageName(), decode(true, "", new int[0]).intern());
        startService(serviceIntent);
        finish();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }
}
