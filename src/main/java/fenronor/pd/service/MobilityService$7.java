/*
 * Listens for location updates on behalf of a MobilityService. It keeps the most recent fix and
 * writes a LOCATION-type entry through the LogManager singleton on each fix and on each provider
 * status change. Provider enable and disable events are ignored.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.BlockMixer;
import fenronor.mobility.internal.LogManager;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$7
  implements LocationListener
{
	/**
	 * XOR mask mixed into every decoded character. Only its low 16 bits survive the char cast at
	 * the end.
	 */
	private static long key = 8264290715606842005L;
	private Location lastLocation;
	private MobilityService service;

	// Decodes an obfuscated string constant.
	private static String decrypt(String paramString1, String paramString2, int paramInt, String paramString3)
	{
		char[] k = paramString3.toCharArray();
		char[] i = paramString2.toCharArray();
		char[] t = paramString1.toCharArray();

		char[] k1 = i.clone();
		char[] t1 = t.clone();

		k1[0] = k1[0];
		t1[2] += paramInt;
		char[] ans = new char[k.length];
		// Before each output position is read, BlockMixer.mixBlock updates k1 from t1 and j, so
		// each character depends on all earlier mix steps. The output is as long as the fourth
		// argument, and the key array must have at least four entries.
		for (int j = 0; j < k.length; j++) {
			BlockMixer.mixBlock(k1, t1, j);
			ans[j] = (char)(k[j] ^ k1[((j + 3) % 4)] ^ key);
		}

		return new String(ans);
	}

	MobilityService$7(MobilityService service)
	{
		this.service = service;
	}

	public final void onLocationChanged(Location location)
	{
		// Overwritten on every callback, so only the latest fix is kept.
		this.lastLocation = location;
		LogManager.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decrypt("", "", -1156772275, "").intern());
	}

	public final void onProviderDisabled(String provider)
	{
	}

	public final void onProviderEnabled(String provider)
	{
	}

	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
		LogManager.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decrypt("", "", -1667053088, "").intern());
	}
}
