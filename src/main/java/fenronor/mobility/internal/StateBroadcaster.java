/*
 * Sends the stored user states to other components as Android broadcasts, one carrying the full
 * list and one carrying a single state. Each action and extra name is built at call time by
 * decryptString from a slice of keyChars. The states themselves come from the UserStateManager.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.userstate.StateModel;

import android.content.Intent;
import android.os.Parcelable;

public final class StateBroadcaster {

    private static long keyLong = -8146850936529216432L;
    private static char[] keyChars = {};
    private UserStateManager stateStore;
    MobilityService context;
    UserStateThresholds settings;

    public StateBroadcaster(MobilityService service, UserStateThresholds userStateThresholds, UserStateManager userStateManager) {
        this.context = service;
        this.settings = userStateThresholds;
        this.stateStore = userStateManager;
    }

    /**
     * getAllStates must return an ArrayList of Parcelable items to fit
     * putParcelableArrayListExtra.
     */
    public final void broadcastStates() {
        Intent intent = new Intent();
        intent.setAction(decryptString(112, (char)0, 43).intern());
        intent.putParcelableArrayListExtra(decryptString(155, (char)28421, 16).intern(), this.stateStore.getAllStates());
        this.context.sendBroadcast(intent);
    }

    public final void broadcastState(StateModel stateModel) {
        Intent intent = new Intent();
        intent.setAction(decryptString(171, (char)0, 52).intern());
        // The manager's result is cast to Parcelable, so a state type that isn't Parcelable throws
        // ClassCastException here.
        intent.putExtra(decryptString(223, (char)0, 24).intern(), (Parcelable) this.stateStore.getState(stateModel));
        this.context.sendBroadcast(intent);
    }

    // Decodes an obfuscated string constant from the key table.
    static String decryptString(int startIndex, char keyPartition, int endIndex) {
        int keyIndex = keyPartition;
        int i = startIndex;
        int i2 = endIndex;
        char[] cArr = new char[i2];
        int i3 = 0;
        while (true) {
            if (i3 < i2) {
                cArr[i3] = (char) (keyIndex ^ ((((long) i3) * keyLong) ^ ((long) keyChars[i + i3])));
                i3++;
            } else {
                return new String(cArr);
            }
        }
    }
}
