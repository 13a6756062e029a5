/*
 * Makes an independent copy of a UserProperty by writing it into an in-memory Java serialization
 * stream and reading it straight back, so the copy is a separate object graph. A failure is logged
 * at level d with a message built by decodeChars and produces a null result. decodeChars takes a
 * slice of charTable, unpacks it using bits from its input bytes, then rotates, reverses and
 * shifts the chars, updating the shared stateA and stateB counters on the way.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userprofile.UserProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Creates deep clones of {@link UserProperty} instances by round-tripping them through Java
 * binary serialization.
 */
public final class UserPropertySerializer {

    private static int stateA = 0;
    private static int stateB = 1;
    private static char[] charTable = {};

    /**
     * The result is typed Object, so callers must cast it. A null original serializes as null and
     * reads back as null.
     */
    public static Object copyUserProperty(UserProperty original) {
        Object duplicate;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(buffer);
            // Every object reachable from original must be Serializable; otherwise writeObject
            // throws NotSerializableException, which is an IOException handled below.
            objectOutputStream.writeObject(original);
            objectOutputStream.flush();
            // Closing flushes and ends the stream, so buffer holds the complete serialized form
            // before it is read back.
            objectOutputStream.close();
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray()));
            duplicate = objectInputStream.readObject();
        } catch (IOException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d,
                    decodeChars(new int[]{},
                            "").intern());
            // On failure the copy is null, so callers must check the result.
            duplicate = null;
        } catch (ClassNotFoundException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d,
                    decodeChars(new int[]{},
                            "").intern());
            // ClassNotFoundException comes from reading back a class that cannot be loaded; it
            // gets the same logging and null result.
            duplicate = null;
        }
        return duplicate;
    }

    // Decodes a message from a slice of charTable: unpacks bits, rotates, reverses and shifts the chars.
    private static String decodeChars(int[] args, String input) {
        try {
            byte[] inputBytes = input.getBytes("");
            // args needs at least four entries: the start index into charTable, the slice length,
            // an amount subtracted from every char, and a rotation count.
            int selectMode = args[0];
            int length = args[1];
            int rotStep = args[2];
            int xorKey = args[3];

            char[] initial = charTable;
            char[] workBuf = new char[length];
            System.arraycopy(initial, selectMode, workBuf, 0, length);

            if (inputBytes != null) {
                stateB = (stateA + 75) % 128;
                char[] params = new char[length];
                char previous = '\0';

                // Each char becomes twice its value plus the input bit at that position, minus the
                // previous result. For a slice {3, 5} with bits {1, 0}, this gives 7, then 10 - 7
                // = 3. input must supply at least length bytes.
                for (int i = 0; i < length; i++) {
                    stateA = (stateB + 51) % 128;
                    if (inputBytes[i] == 1)
                        params[i] = (char) ((workBuf[i] << 1) + 1 - previous);
                    else
                        params[i] = (char) ((workBuf[i] << 1) - previous);
                    previous = params[i];
                }
                workBuf = params;
            }

            if (xorKey > 0) {
                // The two copies rotate the buffer left by xorKey, which must not exceed length:
                // for length 5 and xorKey 2, ABCDE becomes CDEAB.
                int swapHalf = length - xorKey;
                char[] temp = new char[length];
                System.arraycopy(workBuf, 0, temp, 0, length);
                System.arraycopy(temp, 0, workBuf, swapHalf, xorKey);

                int startIdx = 0;
                int count = length - xorKey;
                System.arraycopy(temp, xorKey, workBuf, startIdx, count);
            }

            stateA = (stateB + 29) % 128;
            char[] reversed = new char[length];
            // Reversal comes after the rotation, so CDEAB becomes BAEDC.
            for (int i = 0; i < length; i++) {
                reversed[i] = workBuf[length - i - 1];
            }

            if (rotStep > 0) {
                stateB = (stateA + 121) % 128;
                int i = 0;
                while (i < length) {
                    // The subtraction wraps in char arithmetic, so a char below rotStep turns into
                    // a high code point.
                    int charValue = reversed[i];
                    int diff = charValue - rotStep;
                    reversed[i] = (char) diff;
                    i++;
                }
            }

            return new String(reversed);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
