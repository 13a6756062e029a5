package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import core.LogTypes;
import core.Logger;
import core.ServicePreferences;
import core.ServiceStarter;
import core.StartReason;
import core.StringCipher;

public class StartOnUser extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(decodeString("", '\u25c1', "", -638011897, "").intern(), Context.MODE_PRIVATE);
        if (ServicePreferences.isEnabled(prefs)) {
            ServiceStarter.start(context, StartReason.ON_USER);
            Logger.getInstance().log(LogTypes.Category.SERVICE, decodeString("", '\u884f', "", 203580090, "").intern());
        }
    }

    private static long key = -2463778401570160662L;

    // Decodes data using two key arrays that are advanced for every character.
    private static String decodeString(String data, char mask, String roundKey, int roundShift, String segmentKey) {
        char[] segmentKeyChars = segmentKey.toCharArray();
        char[] roundKeyChars = roundKey.toCharArray();
        char[] dataChars = data.toCharArray();

        char[] keySegment = segmentKeyChars.clone();
        char[] keyRound = roundKeyChars.clone();
        keySegment[0] ^= mask;
        keyRound[2] += roundShift;
        int i = 0;
        char[] result = new char[dataChars.length];
        while (i < result.length) {
            StringCipher.advance(keySegment, keyRound, i);
            char encryptedChar = dataChars[i];
            char keyChar = keySegment[(i + 3) % 4];
            result[i] = (char) (encryptedChar ^ keyChar ^ key);
            i++;
        }
        return new String(result);
    }}
