package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs text with the embedded private key.
 */
public final class RsaSigner {

    private static long xorKey = 8937221313333463831L;
    private static int flag = 1;

    /**
     * Create a signature of the given text.
     *
     * @param text data to be signed
     * @return URL-safe Base64 signature, or null if signing fails
     */
    public static String sign(String text) {
        String res;
try {
            byte[] bytes = text.getBytes(decodeString("")
                    .intern());

            // create a signer
            Signature signer = Signature.getInstance(decodeString("")
                    .intern());
            signer.initSign(loadPrivateKey());
            signer.update(bytes);

            // sign
            res = Base64.encodeToString(signer.sign(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString("")
                    .intern(),decodeString("")
                    .intern());
      res = null;
        }
        return res;
    }

    /**
     * Load the private key from the embedded Base64 text.
     *
     * @return private key, or null if it cannot be loaded
     */
    private static PrivateKey loadPrivateKey() {
        PrivateKey res;
try {
            StringBuilder file = new StringBuilder();
            BufferedReader reader = new BufferedReader(new StringReader(decodeString("")
                    .intern()));
            String line;
            while ((line = reader.readLine()) != null) {
                file.append(line);
            }
            String privatekey = file.toString();
            byte[] keyBytes = Base64.decode(privatekey, Base64.NO_PADDING);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance((decodeString("")
                    .intern()));
            res = kf.generatePrivate(spec);
        } catch (Exception e) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decodeString("")
                    .intern(),decodeString("")
                    .intern());
      res = null;
        }
        return res;
    }

    // The first char is the key; each following char is XORed with it, its index and xorKey.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        char prev = chars[0];
        char[] d = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            if ((flag + 19) % 2 != 0) {
            }
            d[i - 1] = (char) (chars[i] ^ (i * prev) ^ (xorKey));
        }
        return new String(d);
    }

}
