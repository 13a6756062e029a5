/*
 * Installs a process-wide default uncaught-exception handler that saves the crashing throwable's
 * stack trace into private shared preferences, then passes the exception on to whichever handler
 * was installed before. The first getInstance call builds the single instance, reads any stored
 * report, removes it, and hands a non-empty report to a background ReportUploader. The uploader
 * logs the report and posts it with the installation id, app id, timestamp, package name, device
 * model and OS release to a URL built on HttpUtils.urlHost. The static decoders rebuild the
 * preference names and request field names from key tables at run time.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * Stores the stack trace of an uncaught exception and uploads the stored report
 * the next time the reporter is created.
 */
public final class CrashReporter {
	
	/**
	 * Set in the constructor; its installationId becomes storeKey, which the uploader sends with
	 * every report.
	 */
	private static InstallationId store;
	
	private static CrashReporter instance;
	private String storeKey;
	private MobilityService service;
	private String appId;
	
	/**
	 * The crash handler forwards to this one after saving the report, so the process still goes
	 * through the normal crash path.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	
	private static boolean enabled = true;
	private static boolean active = true;
	private static char[] keyChars = {};
	private static int keyOffset = 176;
	
	private static char[] handlerKeyChars = {};
	private static long keyMask = 8873769182577517062L;
	
	private static char[] uploaderKeyChars = {};
	
	private CrashReporter(MobilityService service, String appId){
		this.service = service;
		store = new InstallationId(service);
		this.storeKey = store.installationId;
		this.appId = appId;
		
		// The old handler must be captured before the replacement; in the reverse order this field
		// would hold exceptionHandler itself and forwarding would recurse.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
	} 
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static CrashReporter getInstance(final MobilityService service, final  String appId){
		if(instance == null) { 
			instance = new CrashReporter(service, appId); 
		
			SharedPreferences prefs = instance.service.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
			final String errorStr = prefs.getString(decodeString("").intern(), "");
			
			// clear the stored error string
			SharedPreferences.Editor prefEditor = prefs.edit();
			// The report is removed before the upload starts, so each stored crash is sent at most
			// once, even if the post fails.
			prefEditor.remove(decodeString("").intern());
			prefEditor.commit();
			
			// An empty string is the default when nothing was stored, so a clean previous run
			// triggers no upload.
			if(errorStr.length() > 0){
					instance.new ReportUploader().execute(errorStr);
			}
		}
		
		return instance;
	}
	
	private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
					
			final SharedPreferences prefs = service.getSharedPreferences(decodeHandlerString(0, '\0').intern(), Context.MODE_PRIVATE);
			final SharedPreferences.Editor prefEditor = prefs.edit();
			// commit writes before returning, which matters here because the process is about to
			// end.
			prefEditor.putString(decodeHandlerString(14, '\ud972').intern(), stackTraceToString(ex));
			prefEditor.commit();
			
			// call the original handler on the stack
			previousHandler.uncaughtException(thread, ex);
		}
	};
	
	
	/**
	 * AsyncTask runs doInBackground off the main thread; params[0] is the single stored report.
	 */
	final class ReportUploader extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String ... params) {
						
			final String errorReport = params[0];
			
			final String url = HttpUtils.urlHost + decrypt(new int[]{}, "", false).intern();
			
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.CRASH, errorReport.trim());
			
			final HashMap<String,String> body = new HashMap<String,String>();
			
			body.put(decrypt(new int[]{}, "", false).intern(), errorReport);
			body.put(decrypt(new int[]{}, "", false).intern(), storeKey);
			body.put(decrypt(new int[]{}, "", true).intern(), appId);
			body.put(decrypt(new int[]{}, "", true).intern(), new Timestamp(System.currentTimeMillis()).toString());
			body.put(decrypt(new int[]{}, "", false).intern(), service.getPackageName());
			body.put(decrypt(new int[]{}, "", true).intern(), Build.MODEL);
			body.put(decrypt(new int[]{}, "", false).intern(), Build.VERSION.RELEASE);
			
			decrypt(new int[]{}, "", false).intern();
			
			// The result is not checked; the stored copy is already gone, so a failed post loses
			// the report.
			HttpUtils.postFireAndForget(url, body);
			
			return null;
		}
	}
	
	
	/**
	 * A null throwable yields an empty string.
	 */
	public static String stackTraceToString(Throwable throwable)
	{
	    final StringWriter sw = new StringWriter();
	    final PrintWriter pw = new PrintWriter(sw);
	    // printStackTrace already prints the chain of causes
	    if (throwable != null) {
	        throwable.printStackTrace(pw);
	    }
	    final String stackTrace = sw.toString();
	    pw.close();

	    return stackTrace;
	}
	
	// Decodes a 14-character string of the crash handler from its key table
	private static String decodeHandlerString(int offset, char mask){
		char[] decoded = new char[14];
		for (int i = 0; i < 14; i++) {
			decoded[i] = (char) (handlerKeyChars[offset + i] ^ i * keyMask ^ mask);
		}
		return new String(decoded);
	}
	
	// Decodes a string by looking up its bytes, in reverse order, in the key table
	private static String decodeString(String encoded){
		try {
			byte[] bytes = encoded.getBytes("");
			char[] table = keyChars;
			int offset = keyOffset;
			
			if(!active){
				// variants without an index table; they fail on use
				if(enabled){
					char[] indices = null;
					int length = indices.length;
					char[] text = new char[length];
					for (int i = 0; i < length; i++) {
						text[i] = (char) (table[indices[length - 1 - i] - 127] - offset);
					}
					return new String(text);
				} else {
					int[] indices = null;
					int length = indices.length;
					char[] text = new char[length];
					for (int i = 0; i < length; i++) {
						text[i] = (char) (table[indices[length - 1 - i] - 127] - offset);
					}
					return new String(text);
				}
			}
			
			int length = bytes.length;
			char[] text = new char[length];
			for (int i = 0; i < length; i++) {
				text[i] = (char) (table[bytes[length - 1 - i] + 127] - offset);
			}
			return new String(text);
		} catch (Throwable thrown) {
			// Any failure is rethrown unchanged as an unchecked throw.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * params hold offset, length, subtrahend and rotation, in that order; the slice of
	 * uploaderKeyChars passes through the four steps below in order.
	 */
	private static String decrypt(int[] params, String guard, boolean shift){
		byte[] guardChars;
		try {
			guardChars = guard.getBytes("");
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
		int offset = params[0];
		int length = params[1];
		int sub = params[2];
		int rotation = params[3];
		
		char[] codes = uploaderKeyChars;
		char[] text = new char[length];
		
		System.arraycopy(codes, offset, text, 0, length);
		
		//shift left, add the guard bit and subtract the previous char
		if(guardChars != null){
			char[] temp = new char[length];
			char previous = 0;
			boolean xor = false;
			for (int i = 0; i < length; i++) {
				xor = (guardChars[i] == 1);
				// Codes 3 and 5 with guard bytes 0 and 1 give 6, then 10 + 1 - 6 = 5.
				temp[i] = (char) (((text[i] << 1) +  (xor ? 1 : 0)) - previous);
				previous = temp[i];
			}
			text = temp;
		}
		
		//rotate left
		if(rotation > 0){
			char[] temp = new char[length];
			System.arraycopy(text, 0, temp, 0, length);
			
			// With length 5 and rotation 2, "abcde" becomes "cdeab".
			System.arraycopy(temp, 0, text, length-rotation, rotation);
			System.arraycopy(temp, rotation, text, 0, length-rotation);
		}
		
		//reverse
		if(shift){
			char[] temp = new char[length];
			for (int i = 0; i < length; i++) {
				temp[i] = text[length-i-1];
			}
			text = temp;
		}
		
		//now sub 
		if(sub > 0){
			for (int i = 0; i < length; i++) {
				text[i] -= sub;
			}
		}
		
		return new String(text);
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so no checked exception needs declaring; the RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
