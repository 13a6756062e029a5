package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Provides a set of methods for string encoding-decoding assisting the SDK.
 *
 * @hide
 */
public final class SerializationUtil {

    private static long xorKey = -6707974895316484896L;

    private static int frameVal;
    private static int seed;
    static {
        frameVal = 0;
        seed = 1;
    }

    /**
     * Converts the Bundle to string.
     * @param b the bundle to be converted
     * @return the string representing the bundle entries, or null for a null bundle
     */
    public static String bundleToString(Bundle b) {
        if (b == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(b.keySet().size());
        for (String key : b.keySet()) {
            list.add(key + decryptString('\u1d0b', "", "", "", 0).intern() + b.get(key));
        }
        return decryptString('\u3e86', "", "", "", 1261890286).intern()
                + TextUtils.join(decryptString('\u8627', "", "", "", 1223191827).intern(), list)
                + decryptString('\u94af', "", "", "", 419263403).intern();
    }

    /**
     * Converts a serializable object to a string.
     * @param o the objecto to convert
     * @return the string representation of the object
     */
    public static String serialize(Serializable o) {
        if (o == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        String encoded = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Throwable e) {
            LogManagerHolder.getInstance().log(ServiceLoggingSettings.LogType.d, decryptString('\u0000', "", "", "", 0x00000000).intern(), e.getMessage());
            int counter = frameVal + 117;
            seed = counter % 128;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    /**
     * Converts a string into a serializable object.
     * @param value the string
     * @return the object if it can be parsed, null otherwise
     */
    public static Serializable deserialize(String value) {
        if (value == null) {
            int counter = seed + 95;
            frameVal = counter % 128;
            return null;
        } else {
            Serializable result = null;
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;

            try {
                bais = new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT));
                ois = new ObjectInputStream(bais);
                result = (Serializable) ois.readObject();
                int counter = frameVal + 27;
                seed = counter % 128;
            } catch (Exception e) {
                LogManagerHolder.getInstance().log(ServiceLoggingSettings.LogType.d, decryptString('\u0000', "", "", "", 0x00000000).intern(), e.getMessage());
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }

                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception e) {
                    LogManagerHolder.getInstance().log(ServiceLoggingSettings.LogType.d, decryptString('\u0000', "", "", "", 0x00000000).intern(), e.getMessage());
                }

            }

            return result;
        }
    }

    private static String decryptString(char c, String enc, String _b64, String _sub, int randomKey) {
        char[] sub = _sub.toCharArray();
        char[] xor = _b64.toCharArray();
        int counter = frameVal + 61;
        seed = counter % 128;
        char[] b64;
        if (counter % 2 != 0) {
            b64 = enc.toCharArray();
        } else {
            b64 = enc.toCharArray();
        }

        char[] _b64copy = (char[]) b64.clone();
        char[] _xor_vectorcopy = (char[]) xor.clone();
        _b64copy[0] = (char) (_b64copy[0] ^ c);
        _xor_vectorcopy[2] = (char) (_xor_vectorcopy[2] + randomKey);
        char[] output = new char[sub.length];

        for (int i = 0; i < sub.length; ++i) {
            int step = frameVal + 105;
            seed = step % 128;
            BlockMixer.mixBlock(_b64copy, _xor_vectorcopy, i);
            output[i] = (char) (sub[i] ^ _b64copy[(i + 3) % 4] ^ xorKey);
        }

        return new String(output);
    }

    /**
     * Executes the runnable on the main thread.
     * Runs it directly if already on the main thread, otherwise posts it to the main looper.
     * @param runnable The object with the code to execute.
     */
    public static void runOnMainThread(Runnable runnable) {
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isMainThread) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Copies the stream contents to a String.
     * Will return an empty String if reading fails with an IOException.
     * @param is The FileInputStream to read from.
     * @return The text from the stream.
     */
    public static String readStream(FileInputStream is) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(is);
        int buffSize = 1024;
        char[] buffer = new char[buffSize];
        int readSize;
        String result = "";
        try {
            while ((readSize = reader.read(buffer)) > 0) {
                builder.append(String.copyValueOf(buffer, 0, readSize));
            }

            result = builder.toString();
        } catch (IOException ignore) {}
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignore) {}
        return false;
    }

}
