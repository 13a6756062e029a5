/*
 * Sends user profile data as Android broadcasts through the given service, under one of two
 * actions, with the profile attached as an extra. Both send methods do nothing while enabled is
 * false. Action and extra names are built at run time by decode, which shifts, rotates and
 * optionally reverses characters, and are interned before use.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userprofile.UserProfileData;

import android.content.Intent;

public final class ProfileBroadcaster {

    /**
     * Package-visible so the coordinator in this package can toggle broadcasting directly; it is
     * read on every send.
     */
    boolean enabled = false;
    private MobilityService service;

    public ProfileBroadcaster(final MobilityService service,
                              final boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    public void sendProfileUpdated(final UserProfileData profileData) {
        if (enabled) {
            final Intent intent = new Intent();
            intent.setAction(decode("", 45, 184, 11,
                    true)
                    .intern());
            intent.putExtra(decode("", 13, 197, 4, true).intern(),
                    profileData);
            service.sendBroadcast(intent);
        }
    }

    public void broadcastProfile(final UserProfileData profileData) {
        if (enabled) {
            final Intent intent = new Intent();
            intent.setAction(decode("",
                    44, 184, 37, false).intern());
            intent.putExtra(decode("", 13, 197, 4, true).intern(),
                    profileData);
            service.sendBroadcast(intent);
        }
    }

    // Shifts each char, rotates the result and optionally reverses it.
    private static String decode(final String encoded, final int length, final int offset, final int rotation, final boolean reverse) {
        int index;
        char[] result;
        char[] source = encoded.toCharArray();
        char[] shifted = new char[length];
        index = 0;
        // Each char is raised by offset and then lowered by 95, with char arithmetic wrapping in
        // the 16-bit range.
        while (index < length) {
            shifted[index] = (char) (source[index] + offset);
            shifted[index] -= 95;
            index++;
        }
        // Rotates left by rotation places, so with length 5 and rotation 2, "abcde" becomes
        // "cdeab"; the copy is needed because both arraycopy calls must read the unrotated order.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        if (reverse)
            result = reverse(shifted, length);
        else
            result = shifted;
        String decoded = new String(result);
        return decoded;
    }

    /**
     * Returns a new array holding the first length chars in reverse; the input array is left
     * unchanged.
     */
    private static char[] reverse(char[] chars, final int length) {
        int index;

        char[] reversed = new char[length];
        index = 0;
        while (index < length) {
            reversed[index] = chars[length - index - 1];
            index++;
        }
        return reversed;
    }
}
