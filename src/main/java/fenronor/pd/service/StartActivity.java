package fenronor.pd.service;

import fenronor.mobility.internal.CharPermuter;
import fenronor.mobility.internal.Logger2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class StartActivity extends Activity
{
	private static long cipherKey = -2359521969765458185L;

	private static int seedState = 0;

	private static int stateCounter = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(decodeString("").intern());
		alertDialog.setMessage(decodeString("").intern());
		final StartActivity self = this;

		alertDialog.setButton(decodeString("").intern(), new DialogInterface.OnClickListener()
		{
			private static char[] encrypted = {};

			private static long key = -3402752583093755935L;

			@Override
			public final void onClick(final DialogInterface dialog, final int which)
			{
				Intent shortcutIntent = new Intent(decryptString(44, (char) 0, 0).intern());

				ApplicationInfo appInfo = self.getApplicationInfo();
				shortcutIntent.putExtra(decryptString(34, (char) 0, 44).intern(),
						decryptString(11, (char) 0, 78).intern());

				shortcutIntent.putExtra(decryptString(9, (char) 0, 89).intern(), false);
				ComponentName cn = new ComponentName(appInfo.packageName, decryptString(31, (char) 0, 98).intern());

				Intent shortcutActivity = new Intent(decryptString(26, '\u6857', 165).intern());
				shortcutActivity.setComponent(cn);
				shortcutIntent.putExtra(decryptString(36, (char) 0, 129).intern(), shortcutActivity);

				Context context = self.getApplicationContext();
				StartActivity activity = self;

				String applicationPackage = self.getApplicationContext().getPackageName();
				String suff = decryptString(8, '\udd63', 191).intern();
				String prefix = decryptString(9, (char) 0, 199).intern();
				String resourceName = applicationPackage + StartActivity.decodeString("").intern() + suff +
						StartActivity.decodeString("").intern() + prefix;
				Intent.ShortcutIconResource shortcutIcon = Intent.ShortcutIconResource.fromContext(context, activity.getApplicationContext().getResources().getIdentifier(resourceName, null, null));

				shortcutIntent.putExtra(decryptString(43, '\ue249', 208).intern(), shortcutIcon);
				StartActivity.this.sendBroadcast(shortcutIntent);

				Intent serviceIntent = new Intent(decryptString(33, '\u4cab', 251).intern());
				serviceIntent.setClassName(StartActivity.this.getPackageName(), decryptString(33, '\u4cab', 251).intern());
				StartActivity.this.startService(serviceIntent);

				Logger2.getInstance().log(ServiceLoggingSettings.LogType.INFO, decryptString(57, '\u6232', 284).intern());

				StartActivity.this.finish();
			}

			/** Decodes a string of the given length from the encrypted table. */
			private static String decryptString(int length, char mask, int offset)
			{
				char[] result = new char[length];
				for (int i = 0; i < length; i++) {
					result[i] = (char) (encrypted[offset + i] ^ i * key ^ mask);
				}
				return new String(result);
			}
		});

		alertDialog.setButton2(decodeString("").intern(), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(final DialogInterface dialog, final int which)
			{
				StartActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Deobfuscates the given String
	 */
	static String decodeString(String shiftedToString)
	{
		int counter = StartActivity.stateCounter + 107;
		StartActivity.seedState = counter % 128;
		char[] shifted;
		switch (counter % 2 != 0 ? 1 : 27) {
			case 27:
				shifted = shiftedToString.toCharArray();
				break;
			default:
				shifted = shiftedToString.toCharArray();
				break;
		}
		shifted = CharPermuter.permuteChars(StartActivity.cipherKey, shifted);
		for (int i = 4; i < shifted.length; i++) {
			int next = StartActivity.seedState + 45;
			StartActivity.stateCounter = next % 128;
			if (next % 2 == 0) {}
			int position = i - 4;
			shifted[i] = (char) (int) (shifted[i] ^ shifted[i % 4] ^ position * StartActivity.cipherKey);
		}

		return new String(shifted, 4, shifted.length - 4);
	}

}
