package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

import android.content.Context;
import android.content.SharedPreferences;

public final class MetaStateStore {
    private MobilityService service;
    SharedPreferences prefs;

    StateFactory factory;

    // Decodes a slice of the string table, XOR-ing each character with its position and the key.
    static String decode(int offset, char key, int length) {
        char[] decoded = new char[length];
        int index = 0;
        do {
            if (index >= length)
                return new String(decoded);
            decoded[index] = (char) (key ^ MetaStateStore.stringTable[offset + index] ^ index * MetaStateStore.keyBase);
            ++index;
        } while (true);
    }

    public MetaStateStore(MobilityService mobilityService) {
        this.service = mobilityService;
        this.prefs = this.service.getSharedPreferences(MetaStateStore.decode(0, '\u0000', 14).intern(), Context.MODE_PRIVATE);
    }

    public final MetaStateHandler loadState() {
        int stateOrdinal = MetaState.UNKNOWN.ordinal();
        int eventOrdinal = MetaStateEvent.UNKNOWN.ordinal();
        int previousOrdinal = MetaState.UNKNOWN.ordinal();
        long startTime = 0L;
        long createdAt = 0L;
        long cooldownUntil = 0L;
        boolean active = false;
        long expiryTime = -1L;
        int count = 0;
        try {
            stateOrdinal = this.prefs.getInt(MetaStateStore.decode(14, '\u0000', 9).intern(), MetaState.UNKNOWN.ordinal());
            eventOrdinal = this.prefs.getInt(MetaStateStore.decode(23, '\u0000', 15).intern(), MetaStateEvent.UNKNOWN.ordinal());
            startTime = this.prefs.getLong(MetaStateStore.decode(38, '\ud12b', 15).intern(), 0L);
            previousOrdinal = this.prefs.getInt(MetaStateStore.decode(53, '\u0000', 13).intern(), MetaState.UNKNOWN.ordinal());
            createdAt = this.prefs.getLong(MetaStateStore.decode(66, '\u7421', 9).intern(), 0L);
            cooldownUntil = this.prefs.getLong(MetaStateStore.decode(75, '\u0000', 17).intern(), 0L);
            active = this.prefs.getBoolean(MetaStateStore.decode(92, '\u0000', 14).intern(), false);
            expiryTime = this.prefs.getLong(MetaStateStore.decode(106, '\u1f82', 13).intern(), -1L);
            count = this.prefs.getInt(MetaStateStore.decode(119, '\u8e37', 14).intern(), 0);
        } catch (ClassCastException classCastException) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, MetaStateStore.decode(133, '\u0723', 10).intern(), MetaStateStore.decode(143, '\u0000', 37).intern(), classCastException.getMessage());
            this.prefs.edit().clear().commit();
        }
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, MetaStateStore.decode(133, '\u0723', 10).intern(), MetaStateStore.decode(180, '\u0000', 21).intern(), MetaState.reverseOrdinal(stateOrdinal), MetaStateEvent.fromOrdinal(eventOrdinal), startTime, active, expiryTime);
        StateFactory stateFactory = this.factory;
        MetaState metaState = MetaState.reverseOrdinal(stateOrdinal);
        MetaStateEvent metaStateEvent = MetaStateEvent.fromOrdinal(eventOrdinal);
        ActivityState restored;
        if (metaState.equals(MetaState.DRIVING)) {
            restored = new DrivingMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.DRIVING, createdAt);
        } else if (metaState.equals(MetaState.CYCLING)) {
            restored = new CyclingMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.CYCLING, createdAt);
        } else if (metaState.equals(MetaState.WALKING)) {
            restored = new WalkingMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.WALKING, createdAt);
        } else if (metaState.equals(MetaState.RUNNING)) {
            restored = new RunningMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.RUNNING, createdAt);
        } else if (metaState.equals(MetaState.IDLE)) {
            restored = new IdleMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.IDLE, createdAt);
        } else {
            restored = new UnknownMetaState(stateFactory.stateMachine, stateFactory.service, stateFactory.scheduler, stateFactory, MetaState.UNKNOWN, createdAt);
        }
        restored.restore(metaStateEvent, startTime, MetaState.reverseOrdinal(previousOrdinal), active, expiryTime, count, cooldownUntil);
        return (MetaStateHandler) restored;
    }

    private static char[] stringTable = "".toCharArray();
    private static long keyBase = 2491489026391576205L;

}
