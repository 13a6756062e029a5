/*
 * Tracks one movement state's timer and bookkeeping: its state, triggering event, previous state,
 * active flag, expiry time, count and cooldown time. The constructor fixes the collaborators, the
 * state and the creation time, and restore then overwrites the mutable fields when a saved state
 * is rebuilt. The timer follows one pattern: start or refreshTimer leads into startTimer, which
 * sets expiryTime and schedules an alarm through the scheduler, while stop clears both times and
 * cancels the alarm.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public class ActivityState {

    private static long cipherKey = -3484609563414161076L;

    /**
     * The value -1 means no timer is running, and stop puts it back to this value.
     */
    protected long expiryTime = -1L;
    protected MetaState state;
    protected StateMachine stateMachine;
    private DeviceState config;
    private AlarmScheduler scheduler;
    protected StateFactory factory;
    protected boolean active;
    protected MetaStateEvent event = MetaStateEvent.UNKNOWN;
    public MetaState previousState;
    public long startTime = 0;
    public long createdAt = -1;
    public long lastStart = -1;
    public long cooldownUntil = -1;

    protected int count = 0;

    public ActivityState(StateMachine stateMachine, DeviceState config, AlarmScheduler scheduler, StateFactory factory, MetaState state, long createdAt) {
        this.stateMachine = stateMachine;
        this.config = config;
        this.scheduler = scheduler;
        this.factory = factory;
        this.state = state;
        this.createdAt = createdAt;
    }

    /**
     * The state, createdAt and lastStart are not set here, so they keep the values set in the
     * constructor or by start.
     */
    public final void restore(MetaStateEvent event, long startTime, MetaState previousState, boolean active, long expiryTime, int count, long cooldownUntil) {
        this.event = event;
        this.startTime = startTime;
        this.previousState = previousState;
        this.active = active;
        this.expiryTime = expiryTime;
        this.count = count;
        this.cooldownUntil = cooldownUntil;
    }

    public final MetaStateEvent getEvent() {
        return this.event;
    }

    // The first character is the key; the remaining characters are XOR-encoded with it.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (chars[i] ^ i * key ^ cipherKey);
        }
        return new String(decoded);
    }

    public final MetaState getMetaState() {
        return this.state;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the same field as isActive.
     */
    public final boolean isActiveFlag() {
        return this.active;
    }

    public final long getExpiryTime() {
        return this.expiryTime;
    }


    public final void refreshTimer(long timeout) {
        // With no timer running (expiryTime -1) this is negative, so the caller's timeout is used
        // unchanged.
        long remainingTime = this.expiryTime - System.currentTimeMillis();
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decode("").intern(), decode("").intern(), 180000L, decode("").intern(), remainingTime);
        // A timer that is still running is extended three minutes past its remaining time.
        if (remainingTime > 0L) {
            // For example, 60000 ms left becomes a new timeout of 240000 ms.
            timeout = remainingTime + 180000L;
        }
        this.startTimer(timeout);
    }

    public final void start(long timeout) {
        this.lastStart = System.currentTimeMillis();
        this.startTimer(timeout);
    }

    public final void startTimer(long timeout) {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decode("").intern(), decode("").intern(), timeout);
        // Measured from the current time, so a repeated call replaces the earlier expiry instead
        // of adding to it.
        this.expiryTime = System.currentTimeMillis() + timeout;
        this.scheduler.scheduleAlarm(timeout);
        // Placed two minutes in the past, so any check of now against cooldownUntil finds the
        // cooldown already over.
        this.cooldownUntil = System.currentTimeMillis() - 120000L;
    }

    public final void stop() {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, decode("").intern(), decode("").intern());
        // Both times go back to their "not set" value of -1 together.
        this.expiryTime = -1L;
        this.cooldownUntil = -1L;
        this.scheduler.cancelAlarm();
    }

    public final void setEvent(MetaStateEvent event) {
        this.event = event;
    }

    public final int getCount() {
        return this.count;
    }

}
