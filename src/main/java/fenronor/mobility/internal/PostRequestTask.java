package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.net.Uri;
import android.os.AsyncTask;

public final class PostRequestTask extends AsyncTask
{
    private static char[] keyChars = {};

    // Running counters updated while decoding strings
    private static int seedA = 0;
    private static int seedB = 1;

    private final ServerConfig config;
    private String userKey;
    private String sessionToken;
    private final     AbstractConfigManager listener;

    @Override
    protected final Object doInBackground(Object[] args)
    {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                decodeString(new int[]{}, "", true).intern(),
                decodeString(new int[]{}, "", false).intern());

        ServerConfig config = this.config;
        String  user = this.userKey;
        String  token = this.sessionToken;

        Uri uri = Uri.parse(config.primary).buildUpon()
                .appendQueryParameter(ServerConfig.decodeWith('\0', "", "", "", 769077147).intern(), String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter(ServerConfig.decodeWith('\ueb15', "", "", "", -251290087).intern(), config.secondary)
                .appendQueryParameter(ServerConfig.decodeWith('\ufa9a', "", "", "", 0).intern(), user)
                .appendQueryParameter(ServerConfig.decodeWith('\0', "", "", "", -9759087).intern(), token).build();
        String signature = RsaSigner.sign(uri.getEncodedQuery());

        String response = HttpUtils.get(uri.buildUpon()
                .appendQueryParameter(ServerConfig.decodeWith('\0', "", "", "", 300190834).intern(), signature)
                .build().toString(), 90000);

        Logger2 logger = Logger2.getInstance();

        String tag = decodeString(new int[]{}, "", true).intern();
        String message = decodeString(new int[]{}, "", false).intern();
        String status;
        if (response != null) {
            status = response.length() != 0
                    ? decodeString(new int[]{}, "", false).intern()
                    : decodeString(new int[]{}, "", false).intern();
        } else {
            status = decodeString(new int[]{}, "", true).intern();
        }
        logger.log(ServiceLoggingSettings.LogType.DEBUG, tag, message, status);
        return response;
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        String result = (String) object;
        super.onPostExecute(result);
        this.listener.onResult(result);
    }

    public PostRequestTask(String url, String appVersion, String userKey, String sessionToken, AbstractConfigManager listener) {
        this.userKey = userKey;
        this.sessionToken = sessionToken;
        this.listener = listener;
        this.config = new ServerConfig(url, appVersion);
    }

    private static String decodeString(int[] params, String mask, boolean reverse) {
        try {
            byte[] bits = mask.getBytes("");

            int offset = params[0];
            int length = params[1];
            int delta = params[2];
            int rotation = params[3];
            char[] table = keyChars;
            char[] source = new char[length];
            System.arraycopy(table, offset, source, 0, length);

            char[] context;
            if (bits == null) {
                context = source;
            } else {
                int counter = seedA + 23;
                seedB = counter % 128;
                context = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (bits[i] == 1) {
                        counter = seedA + 81;
                        seedB = counter % 128;
                        context[i] = (char) ((source[i] << 1) + 1 - previous);
                    } else {
                        context[i] = (char) ((source[i] << 1) - previous);
                    }
                    previous = context[i];
                }
            }

            if (rotation > 0) {
                int counter = seedB + 91;
                seedA = counter % 128;

                char[] copy = new char[length];
                System.arraycopy(context, 0, copy, 0, length);
                System.arraycopy(copy, 0, context, length - rotation, rotation);
                System.arraycopy(copy, rotation, context, 0, length - rotation);
            }

            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    int counter = seedA + 1;
                    seedB = counter % 128;
                    reversed[i] = context[length - i - 1];
                }
                context = reversed;
            }

            if (delta > 0) {
                for (int i = 0; i < length; i++) {
                    int counter = seedB + 107;
                    seedA = counter % 128;
                    context[i] -= params[2];
                }
            }

            return new String(context);

        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }

    public interface ResultListener
    {
        void onResult(String result);
    }
}
