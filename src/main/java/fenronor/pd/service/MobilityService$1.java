/*
 * Listens for broadcasts and switches the service's active flag. One decoded action string turns
 * the flag on and another turns it off. Each match logs a message, updates SettingsHolder and the
 * shared static MobilityService.userState, and calls access$3800 with 5 unless reportingMode is 1.
 * decode rebuilds every action and log text from the static byte table and constants below.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.SettingsHolder;
import fenronor.mobility.internal.Logger2;
import fenronor.mobility.internal.UserState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$1 extends BroadcastReceiver
{
    /**
     * Table read by decode: each string is a length byte at some position p, followed by character
     * differences at p+1 through p+length-1.
     */
    private static byte[] encodedData = {};
    /**
     * Added to the stored length byte; since 77 - 78 is -1, decode takes each length from the
     * table rather than from this constant.
     */
    private static int bias = 77;
    /**
     * Callers pass a charOffset that is added to this to form the first character of a string.
     */
    private static int charBase = 1060405176;
    /**
     * Callers pass negative offsets that are added to this to give a position in encodedData.
     */
    private static int indexBase = 1010200455;
    /**
     * Owning service, handed to access$3800 whenever the active state changes.
     */
    private MobilityService service;

    // Decodes an obfuscated string stored in encodedData.
    private static String decode(byte xorKey, int offset, int charOffset)
    {
        StringBuilder builder = new StringBuilder();
        // Starts at -1, which sets hasLength so the block below replaces it with the length stored
        // in the table.
        int length = bias - 78;
        int hasLength = length == -1 ? 1 : 0;
        if (hasLength != 0)
        {
            if (encodedData != null)
                length = (byte) (encodedData[indexBase + offset] + bias);
            else
                length = (short) (((short[]) null)[indexBase + offset] + bias);
        }
        if (length > 0)
        {
            // Points at the last stored difference, so the loop reads the string's bytes from the
            // end back toward the length byte.
            int index = indexBase + (offset + length - 2) + (hasLength != 0 ? 1 : 0);
            // The first character comes only from the arguments, not from the table.
            char current = (char) (charBase + charOffset);
            builder.append(current);
            for (int i = 1; i < length; i++)
            {
                // Each next character is the previous one plus the table byte XORed with xorKey,
                // so the table holds differences between characters, not the characters
                // themselves.
                if (encodedData != null)
                    current = (char) (((byte) encodedData[index] ^ xorKey) + current);
                else
                    current = (char) (((short) ((short[]) null)[index] ^ xorKey) + current);
                index--;
                builder.append(current);
            }
        }
        // A length of zero or less skips the loop and returns an empty string.
        return builder.toString();
    }

    MobilityService$1(MobilityService service)
    {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        long start = System.nanoTime();
        // decode runs again on every broadcast, so the action text is rebuilt each time rather
        // than kept.
        if (intent.getAction().equals(decode((byte) 91, -1010200455, -1060405079).intern()))
        {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.SERVICE, decode((byte) 80, -1010200424, -1060405111).intern());
            // The flag is written both to SettingsHolder and to the static userState so the two
            // stay in step.
            SettingsHolder.getInstance().setActive(true);
            MobilityService.userState.active = true;
            // A reportingMode of 1 skips the access$3800 call with code 5; any other mode makes
            // it.
            if (MobilityService.userState.reportingMode != 1L)
                MobilityService.access$3800(service, 5);
            if (System.currentTimeMillis() - MobilityService.userState.lastUpdateTime < 600000L)
            {
                UserState state = MobilityService.userState;
            }
        }
        if (intent.getAction().equals(decode((byte) 45, -1010200408, -1060405079).intern()))
        {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.SERVICE, decode((byte) -90, -1010200376, -1060405111).intern());
            // Turning off mirrors turning on, but without the lastUpdateTime check.
            SettingsHolder.getInstance().setActive(false);
            MobilityService.userState.active = false;
            if (MobilityService.userState.reportingMode != 1L)
                MobilityService.access$3800(service, 5);
        }
        // Runs for every broadcast, matched or not, with the nanoTime taken on entry.
        MobilityService.access$3300(start);
    }
}
