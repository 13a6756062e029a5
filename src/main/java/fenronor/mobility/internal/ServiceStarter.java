/*
 * Starts the MobilityService with an action, optional extras and the name of the source that asked
 * for the start. The two convenience methods pass a fixed action and either the given extras or
 * none to startService, which checks its arguments, logs the request, builds the intent and starts
 * the service, logging instead of throwing if the start fails. Its string constants are produced
 * at run time by decodeString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.StartServiceSource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ServiceStarter
{

    ServiceStarter()
    {
    }

    public static void startService(Context context, String action, StartServiceSource startServiceSource, Bundle bundle)
    {
        // Both checks run before name() is called or the action is logged; context is not checked.
        if (startServiceSource == null)
            throw new NullPointerException(decodeString("").intern());
        if (action == null)
            throw new NullPointerException(decodeString("").intern());

        Intent intent;
        String sourceName = startServiceSource.name();
        intent = new Intent(context, MobilityService.class);


        intent.setAction(action);

        LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString("").intern() + action, decodeString("").intern() + sourceName, decodeString("").intern() + BundleFormatter.format(bundle));

        // The bundle is copied in before the source-name extra is put, so that extra replaces any
        // value under the same key in the bundle.
        if (bundle != null)
            intent.putExtras(bundle);

        intent.putExtra(decodeString("").intern(), sourceName);

        // Any Throwable from the start is only logged, so callers never learn that the start
        // failed.
        try
        {
            context.startService(intent);
        }
        catch (Throwable t)
        {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString("").intern());
        }
    }

    public static void startServiceWithExtras(Context context, StartServiceSource startServiceSource, Bundle extras)
    {
        startService(context, decodeString("").intern(), startServiceSource, extras);
    }

    public static void startServiceWithoutExtras(Context context, StartServiceSource startServiceSource)
    {
        startService(context, decodeString("").intern(), startServiceSource, null);
    }

	private static char[] decodeKey = {};
	private static int decodeOffset = 203;

	private static String decodeString(String input) {
		int offsetA, offsetB;
		char[] key = decodeKey;
		offsetB = decodeOffset;
		int length;
		try {
			byte[] encrypted = input.getBytes("");
			length = encrypted.length;
			char[] decoded = new char[length];
			offsetA = 0;
			// bytes are read back to front and mapped through the key table
			while (offsetA < length) {
				// Bytes are taken from the end, and 127 is added so a signed byte indexes the key
				// table from 0 to 254; for example, a last byte of 0 gives key[127] - 203 as the
				// first character.
				decoded[offsetA] = (char) (key[encrypted[length - 1 - offsetA] + 127] - offsetB);
				offsetA++;
			}
			return new String(decoded);
		} catch (Throwable x) {
			throw rethrowUnchecked(x);
		}
	}
	
	/**
	 * The unchecked cast to T lets a checked Throwable be thrown without declaring it, and the
	 * RuntimeException return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable exception) throws T {
		throw (T) exception;
	}
}
