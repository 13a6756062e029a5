package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import core.LogTypes;
import core.Logger;
import core.ServicePreferences;
import core.ServiceStarter;
import core.StartReason;

public class StartOnBoot extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(decodeString('\u83cb', 0, 13).intern(), Context.MODE_PRIVATE);
        if (ServicePreferences.isEnabled(prefs)) {
            Bundle extras = new Bundle();
            extras.putString(decodeString('\uc756', 13, 4).intern(), decodeString('\ufb35', 17, 4).intern());
            ServiceStarter.startWithExtras(context, StartReason.ON_BOOT, extras);
            Logger.getInstance().log(LogTypes.Category.SERVICE, decodeString('\u6fef', 21, 55).intern());
        }
  }
    private static char[] keyChars = {};
    private static long xorKey = 2234152467624346487L;
    private static int mixSeed = 1;
    // Decodes a string of the given length from keyChars, starting at offset.
    private static String decodeString(char key, int offset, int length) {
        char[] result = new char[length];
        { int xi = 0; while (xi < length) { if ((mixSeed + 3) % 2 != 0) {} result[xi] = (char) (key ^ (keyChars[offset + xi] ^ ((xi * xorKey)))); xi++; } }
        return new String(result);
    }}
