package fenronor.mobility.internal;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class FileLogger {

    private static final char mod = '\u0006';
    private static final char[] charTable = {};

    private static File filePath;

    static {
        new SimpleDateFormat(decode("", 18, (byte) 101).intern());
    }

    public static void writeLog(final String tag, final String msg) {
        
        if (Log.v(tag, msg) > 0) {

            try {
                if(filePath == null) {
                    filePath = new File(Environment.getExternalStorageDirectory(), decode("", 33, (byte) 118).intern());
                }
                if(!filePath.exists()) {
                    filePath.createNewFile();
                }
                String line = String.format(decode("", 13, (byte) 107).intern(), System.currentTimeMillis(), tag, msg);
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePath, true))) {
                    bufferedWriter.write(line);
                }

            } catch (IOException e) {
                Log.e(decode("", 6, (byte) 49).intern(), decode("", 32, (byte) 47).intern());
            }
        }
    }

    // Decodes a string through pairwise lookups in the character table.
    private static String decode(final String code, int length, final byte offset) {
        char[] chars = code.toCharArray();
        char[] decoded = new char[length];

        if (length % 2 == 1) {
            length--;
            decoded[length] = (char) (chars[length] - offset);
        }

        for (int i = 0; i < length; i += 2) {
            if (chars[i] == chars[i + 1]) {
                decoded[i] = (char) (chars[i] - offset);
                decoded[i + 1] = (char) (chars[i + 1] - offset);
                continue;
            }

            int x = chars[i] / mod;
            int y = chars[i] % mod;
            int x_ = chars[i + 1] / mod;
            int y_ = chars[i + 1] % mod;

            if (y != y_) {
                if (x != x_) {
                    decoded[i] = charTable[y_ + x * mod];
                    decoded[i + 1] = charTable[(y + x_ * mod)];
                } else {
                    decoded[i] = charTable[((y + mod - 1) % mod) + x * mod];
                    decoded[i + 1] = charTable[((y_ + mod - 1) % mod) + x_ * mod];
                }
            } else {
                decoded[i] = charTable[(x + mod - 1) % mod * mod + y];
                decoded[i + 1] = charTable[(x_ + mod - 1) % mod * mod + y_];
            }
        }

        return new String(decoded);
    }

}
