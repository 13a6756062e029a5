/*
 * Builds error reports and sends them over the network. Descriptive values (origin, source,
 * version code, context, detail and three millisecond timestamps) live in static fields that
 * update replaces. report logs the error, reads those fields and the current clock, and puts them
 * in a string map with the error's ordinal and the message. It then hands the map to a ReportTask,
 * which posts it in the background to HttpUtils.reportUrl. Call update first: until then the
 * timestamps are zero, so the durations count from the epoch.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings.LogType;
import fenronor.pd.service.errorsreport.Error;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ErrorReporter {

    /**
     * Character source for decrypt; each call reads a window of it starting at the given offset.
     */
    private static char[] xorTable = "".toCharArray();
    /**
     * Multiplied by the character index in decrypt; only the low 16 bits of each product survive
     * the char cast and form a per-position mask.
     */
    private static final long xorMultiplier = 3082850163452053634L;

    /**
     * Guards lazy creation of the instance in getInstance.
     */
    private static Object lock = new Object();

    private static ErrorReporter instance = null;

    private static String reportOrigin = decrypt(142, (char) 0, 4).intern();
    private static String reportSource = decrypt(142, (char) 0, 4).intern();
    private static int versionCode = 0;
    private static String reportContext = decrypt(142, (char) 0, 4).intern();
    private static String reportDetail = decrypt(142, (char) 0, 4).intern();

    /**
     * Epoch-millisecond reference points; report subtracts each one from the current time to get
     * uptime, time since the last reset and installation age.
     */
    private static long startMillies = 0;
    private static long lastMillies = 0;
    private static long installMillies = 0;

    private ErrorReporter(String reportOrigin, String reportSource, int versionCode, String reportContext, String reportDetail,
                          long startMillies, long lastMillies, long installMillies) {

      this.reportOrigin = reportOrigin;
      this.reportSource = reportSource;
      this.versionCode = versionCode;
      this.reportContext = reportContext;
      this.reportDetail = reportDetail;

      this.startMillies = startMillies;
      this.lastMillies = lastMillies;
      this.installMillies = installMillies;
    }

    /**
     * Overwrites every reported field without synchronization, so a report running at the same
     * time can read a mix of old and new values.
     */
    public static void update(String reportOrigin,
                              String reportSource,
                              int versionCode,
                              String reportContext,
                              String reportDetail,
                              long startMillies,
                              long lastMillies,
                              long installMillies) {

        ErrorReporter.reportOrigin = reportOrigin;
        ErrorReporter.reportSource = reportSource;
        ErrorReporter.versionCode = versionCode;
        ErrorReporter.reportContext = reportContext;
        ErrorReporter.reportDetail = reportDetail;

        ErrorReporter.startMillies = startMillies;
        ErrorReporter.lastMillies = lastMillies;
        ErrorReporter.installMillies = installMillies;
    }

    /**
     * On the first call, creates the single instance under the lock from the static values current
     * at that moment; later calls return the same object.
     */
    public static ErrorReporter getInstance() {
      synchronized (lock) {
            if (instance == null) {
                instance = new ErrorReporter(reportOrigin, reportSource, versionCode, reportContext, reportDetail,
                        startMillies, lastMillies, installMillies);
            }
            return instance;
        }
    }

    public static void report(Error error, String message) {
        LogManager.getInstance().log(LogType.d, decrypt(0, (char) 0, 9).intern(), decrypt(9, (char) 0, 7).intern(), error, decrypt(16, '\uFD86', 7).intern(), message);
        long epochMillis = System.currentTimeMillis();
        // getOffset returns the default zone's offset in milliseconds at this instant, including
        // daylight saving; for a zone at UTC+2, 7200000 is added.
        int tz = TimeZone.getDefault().getOffset(epochMillis);
        long epochMillisUTC = epochMillis + tz;
        // Dividing by 1000.0 gives seconds with a fraction (8200000 ms becomes 8200.0); the US
        // locale keeps the decimal separator the same on every device.
        String epochTimeUTC = String.format(Locale.US, decrypt(23, (char) 0, 4).intern(), epochMillisUTC / 1000.0);
        // Each duration reads the clock again, so the three values can differ from epochMillis by
        // a few milliseconds.
        long upTime = System.currentTimeMillis() - startMillies;
        long lastResetTime = System.currentTimeMillis() - lastMillies;
        long installationAge = System.currentTimeMillis() - installMillies;
        String endpointUrl = HttpUtils.reportUrl;
        String reportOrigin = ErrorReporter.reportOrigin;
        String reportSource = ErrorReporter.reportSource;
        int versionCode = ErrorReporter.versionCode;
        String reportContext = ErrorReporter.reportContext;
        String reportDetail = ErrorReporter.reportDetail;
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(decrypt(27, '\u02DF', 6).intern(), reportOrigin);
        parameters.put(decrypt(33, '\u7484', 7).intern(), reportSource);
        parameters.put(decrypt(40, '\uF417', 5).intern(), String.valueOf(versionCode));
        parameters.put(decrypt(45, (char) 0, 11).intern(), reportContext);
        parameters.put(decrypt(56, (char) 0, 9).intern(), reportDetail);
        parameters.put(decrypt(65, (char) 0, 10).intern(), epochTimeUTC);
        parameters.put(decrypt(75, '\u6503', 16).intern(), String.valueOf(upTime));
        parameters.put(decrypt(91, '\uC78A', 16).intern(), String.valueOf(lastResetTime));
        parameters.put(decrypt(107, '\u81D2', 17).intern(), String.valueOf(installationAge));
        // The error is sent as its enum ordinal, so reordering the Error constants changes the
        // numbers the endpoint receives.
        parameters.put(decrypt(124, '\uFFE1', 9).intern(), String.valueOf(error.ordinal()));
        parameters.put(decrypt(133, (char) 0, 9).intern(), message);
        // ReportTask reads its arguments back by position: the map, the URL, then the integer
        // 60000; the fourth argument is null.
        new ReportTask().execute(parameters, endpointUrl, 60000, null);
    }

    /**
     * Rebuilds a string of the given length from xorTable starting at offset. Each character is
     * XORed with the low 16 bits of i times xorMultiplier and with keyChar, and a keyChar of zero
     * leaves only the positional mask. offset plus length must stay within xorTable.
     */
    private static String decrypt(final int offset, final char keyChar, final int length) {
      char[] resultBuf = new char[length];
      for (int i = 0; i < length; i++) {
        final char xorChar = xorTable[offset + i];
        resultBuf[i] = (char) (xorChar ^ ((char) (i * xorMultiplier)) ^ keyChar);
      }
      return new String(resultBuf);
    }
}
