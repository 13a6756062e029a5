/*
 * Opens the app's upload database at schema version 1 under a run-time decoded name. On first
 * creation it runs three decoded SQL statements in order. onUpgrade does nothing, so raising the
 * version passed to super leaves existing tables unchanged.
 */
package fenronor.mobility.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class UploadDbHelper extends SQLiteOpenHelper {
    private static int mask = 43882205;
    private static int branchState = 0;
    private static int branchSeed = 1;

    @Inject
    public UploadDbHelper(Context context) {
        super(context,
                decode('\ubbb0', "", "",
                "",
                1625236202).intern(), null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(decode('\0', "", "",
                "",
                0).intern());
        database.execSQL(decode('\ue3e4', "", "",
                "",
                0).intern());
        database.execSQL(decode('\ue442', "", "",
                "",
                0).intern());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

    // Stream decoder: the key and register are stepped per char and the data XORed with the key.
    private static String decode(char seed, String keyChars, String registerChars, String data, int offset) {
        int next = branchState + 53;
        branchSeed = next % 128;
        char[] input = data.toCharArray();
        next = branchState + 27;
        branchSeed = next % 128;
        char[] registerSource = registerChars.toCharArray();
        next = branchSeed + 7;
        branchState = next % 128;
        // Key and register are cloned so that stepping them never changes the arrays built from
        // the caller's strings. The seed is folded into the first key char and the offset into the
        // third register char before any step.
        char[] keyBlock = keyChars.toCharArray().clone();
        char[] register = registerSource.clone();
        keyBlock[0] ^= seed;
        register[2] += (char) offset;
        int length = input.length;
        char[] output = new char[length];
        for (int index = 0; index < length; index++) {
            StreamCipher.step(keyBlock, register, index);
            // Each char uses the key char three places ahead of its index, mod 4: index 0 reads
            // keyBlock[3], index 1 reads keyBlock[0]. The int mask is XORed in and then cut to 16
            // bits by the cast.
            output[index] = (char) (input[index] ^ keyBlock[(index + 3) % 4] ^ mask);
        }
        return new String(output);
    }
}
