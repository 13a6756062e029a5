package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class StateMachine implements MetaStateListener {
    private TransitionListener listener;
    private MetaStateStore store;
    private NullListener nullListener = new NullListener();
    ActivityState current ;

    public StateMachine(MetaStateManager.TransitionHandler transitionListener, MetaStateStore stateStore) {
        this.listener = this.nullListener;
        this.listener = transitionListener;
        this.store = stateStore;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        char[] decoded = new char[24];
        for (int i = 0; i < decoded.length; ++i) {
            decoded[i] = (char) (chars[i] + '\u011c');
            decoded[i] = (char) (decoded[i] - 190);
        }
        // Rotate the decoded characters left by nine places.
        char[] copy = new char[24];
        System.arraycopy(decoded, 0, copy, 0, decoded.length);
        System.arraycopy(copy, 0, decoded, 15, 9);
        System.arraycopy(copy, 9, decoded, 0, 15);
        return new String(decoded);
    }

    @Override
    public final void onMetaStateEvent(ActivityState newState, MetaStateEvent event) {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, StateMachine.decode("").intern(), ((MetaStateHandler) newState).getState());
        newState.previousState = this.current.getMetaState();
        newState.setEvent(event);
        this.listener.onTransition(this.current, newState);
        this.current = newState;
        this.store.prefs.edit().putInt(MetaStateStore.decode(14, '\u0000', 9).intern(), ((MetaStateHandler) newState).getState().ordinal()).commit();
        this.store.prefs.edit().putInt(MetaStateStore.decode(23, '\u0000', 15).intern(), newState.getEvent().ordinal()).commit();
        this.store.prefs.edit().putLong(MetaStateStore.decode(38, '\ud12b', 15).intern(), newState.startTime).commit();
        this.store.prefs.edit().putInt(MetaStateStore.decode(53, '\u0000', 13).intern(), newState.previousState.ordinal()).commit();
        this.store.prefs.edit().putLong(MetaStateStore.decode(66, '\u7421', 9).intern(), newState.createdAt).commit();
        this.store.prefs.edit().putLong(MetaStateStore.decode(75, '\u0000', 17).intern(), newState.cooldownUntil).commit();
        this.store.prefs.edit().putBoolean(MetaStateStore.decode(92, '\u0000', 14).intern(), newState.isActiveFlag()).commit();
        this.store.prefs.edit().putLong(MetaStateStore.decode(106, '\u1f82', 13).intern(), newState.getExpiryTime()).commit();
        this.store.prefs.edit().putInt(MetaStateStore.decode(119, '\u8e37', 14).intern(), newState.getCount()).commit();
    }

    interface TransitionListener {
        void onTransition(ActivityState previous, ActivityState next);

    }


    final class NullListener implements TransitionListener {

        @Override
        public void onTransition(ActivityState previous, ActivityState next) {

        }

    }
}
