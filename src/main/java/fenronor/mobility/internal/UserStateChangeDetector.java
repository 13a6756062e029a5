/*
 * Turns state model updates into Enter or Exit user state items and forwards them to a handler,
 * but only when the update differs enough from what the state manager already stores.
 * computeStatus applies a hysteresis rule, using enter and exit confidence thresholds chosen by
 * the model's activity or location type. The stored state is read but never written here.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.support.annotation.NonNull;

public final class UserStateChangeDetector implements StateListener {
    private static int charShift = 133;
    private UserStateManager  store;
    private UserStateThresholds thresholdsProvider;
    private UserStateItemHandler listener;

    public UserStateChangeDetector(@NonNull UserStateManager  store, @NonNull UserStateThresholds thresholdsProvider,
                                   @NonNull UserStateItemHandler listener) {
        this.store = store;
        this.thresholdsProvider = thresholdsProvider;
        this.listener = listener;
    }

    @Override
    public final void onStateChanged(StateModel stateModel, Object... extras) {
        // Looks up the stored entry using the model object as the key; it is null when nothing has
        // been stored for that model.
        UserStateData currentState = store.getCurrentState().stateData.get(stateModel);
        // Report when nothing is stored yet, the confidence moved noticeably, or the status flips
        boolean changed = currentState == null ||
            stateModel.confidence == 0f || Math.abs(currentState.getConfidenceLevel() - stateModel.confidence) >= 0.05f
            || computeStatus(currentState, stateModel) != currentState.getUserStateStatus();
        // For example, if the stored confidence is 0.50, a new value of 0.53 (difference 0.03) is
        // dropped unless the status flips, while 0.56 is reported; a confidence of exactly 0 is
        // always reported.
        if (changed) {
            // Recomputes the status from a fresh lookup of the same entry, so the forwarded status
            // matches the one used in the change test.
            UserStateStatus status = computeStatus(store.getCurrentState().stateData.get(stateModel), stateModel);
            listener.onStateItem(new UserStateItem(stateModel, status), extras);
        }
    }

    /**
     * Hysteresis: with enter 0.80 and exit 0.30, an exited state stays Exit at 0.75 and enters at
     * 0.80, while an entered state stays Enter at 0.50 and exits at 0.30. Models that are neither
     * activity nor location models raise IllegalStateException.
     */
    private UserStateStatus computeStatus(UserStateData storedState, StateModel stateModel) {
        ConfidenceLevelThresholds thresholds;
        if (stateModel instanceof ActivityStateModel) {
            thresholds = thresholdsProvider.getActivityThresholds(((ActivityStateModel) stateModel).activityType);
        } else if (stateModel instanceof LocationStateModel) {
            thresholds = thresholdsProvider.getLocationThresholds(((LocationStateModel) stateModel).locationType);
        } else {
            throw new IllegalStateException(decode("").intern());
        }

        // A model with no stored data starts as Exit, so it must reach the enter threshold to be
        // reported as Enter.
        UserStateStatus status = UserStateStatus.Exit;
        if (storedState != null) {
            status = storedState.getUserStateStatus();
        }
        float confidence = stateModel.confidence;
        if (status != UserStateStatus.Exit) {
            if (confidence <= thresholds.getExitConfidence()) {
                status = UserStateStatus.Exit;
            }
        } else {
            if (confidence >= thresholds.getEnterConfidence()) {
                status = UserStateStatus.Enter;
            }
        }

        return status;
    }

    /** Decodes an obfuscated 26-character string: shift each char, rotate the block, then reverse it. */
    private static String decode(String s) {
        char[] source = s.toCharArray();
        char[] shifted = new char[26];
        // Reads exactly the first 26 characters; the net shift per character is 232 − 133 = 99.
        for (int n = 0; n < 26; n++) {
            shifted[n] = (char) (source[n] + 232);
            shifted[n] -= charShift;
        }
        char[] copy = new char[26];
        System.arraycopy(shifted, 0, copy, 0, 26);
        // Characters 0–7 move to positions 18–25 and characters 8–25 move to positions 0–17 before
        // the reversal.
        System.arraycopy(copy, 0, shifted, 18, 8);
        System.arraycopy(copy, 8, shifted, 0, 18);
        char[] reversed = new char[26];
        for (int n = 0; n < 26; n++) {
            reversed[n] = shifted[26 - n - 1];
        }
        return new String(reversed);
    }
}
