/*
 * Answers liveness probes. When a broadcast with the is-alive action arrives, it sends an
 * alive-reply broadcast carrying the service's package name. Every call then passes its start time
 * to a MobilityService accessor. decode turns a four-character encoded string into plain text by
 * looking up character pairs in a grid-shaped table.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.ExtrasKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$8 extends BroadcastReceiver {
    /**
     * Width of the lookup grid. Each input char splits into a row (char / key) and a column (char
     * % key), so table is read as rows of key entries.
     */
    private static char key = 2;

    private static char[] table = "".toCharArray();

    private static int flowState = 1;

    private static int flowStep = 0;
    private MobilityService service;

    // Decodes an obfuscated string constant, two characters at a time.
    private static String decode(String paramString) {
        char[] input = paramString.toCharArray();
        char[] tab = table;
        char k = key;
        char[] output = new char[4];
        flowState = (flowStep + 99) % 128;

        // Handles exactly four characters, as pairs (0,1) and (2,3). Shorter input throws
        // ArrayIndexOutOfBoundsException, and any characters past the fourth are ignored.
        for (int i = 0; i < 4; i += 2) {
            flowStep = (flowState + 109) % 128;
            char a = input[i];
            char b = input[(i + 1)];

            // An identical pair bypasses the table and each character is shifted down by 90, so a
            // char of value 100 becomes 10.
            if (a == b) {
                flowStep = (flowState + 3) % 128;
                output[i] = ((char) (a - 90));
                output[(i + 1)] = ((char) (b - 90));
            } else {
                int col1 = a % k;
                int col2 = b % k;
                int row1 = a / k;
                int row2 = b / k;

                // Same row: each char takes the entry one column to the left in its own row,
                // wrapping, so with key 2 column 0 maps to column 1.
                if (row1 == row2) {
                    output[i] = tab[((col1 + k - 1) % k + row1 * k)];
                    output[(i + 1)] = tab[((col2 + k - 1) % k + row2 * k)];
                } else if (col1 == col2) {
                    row1 = (row1 + k - 1) % k;
                    row2 = (row2 + k - 1) % k;
                    output[i] = tab[(col1 + row1 * k)];
                    output[(i + 1)] = tab[(col1 + row2 * k)];
                } else {
                    output[i] = tab[(col2 + row1 * k)];
                    output[(i + 1)] = tab[(col1 + row2 * k)];
                }
            }
        }

        return new String(output);
    }

    MobilityService$8(MobilityService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        long start = System.nanoTime();
        // Only the is-alive action produces a reply; other actions fall through to the timing
        // call.
        if (intent.getAction().equals(ExtrasKeys.ACTION_IS_ALIVE)) {
            Intent reply = new Intent(ExtrasKeys.ACTION_ALIVE_REPLY);

            reply.putExtra(decode("").intern(), this.service.getPackageName());
            this.service.sendBroadcast(reply);
        }
        // Runs for every intent, matched or not.
        MobilityService.access$3300(start);
    }
}
