/*
 * Central user-state coordinator. Its constructor wires one config store, one thresholds object, a
 * state manager, a broadcaster, a change detector and an event dispatcher, all sharing the same
 * store and thresholds. Events enter through dispatchEvent and pass to the dispatcher, which feeds
 * the detector; the detector was given this controller as its listener. onStateItem records the
 * new data and writes the whole current state to a private file. When the status changed, it
 * counts activity entries for analytics, sends a broadcast if that type is enabled, and logs the
 * change.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class UserStateController implements StateItemListener {
    /**
     * Four static chars passed to BlockDecipher for every 2-char block decrypted in decryptString.
     */
    private static char keyF = '\u5859';
    private MobilityService service;
    private static char keyM = '\ue58b';
    /**
     * Holds currentState, whose states map keys each state model to its latest UserStateData.
     */
    public UserStateManager stateStore;
    private static char keyG = '\uaa76';
    private StateFactory2 stateTracker;
    private static char keyN = '\u9e4a';
    private UserStateConfigStore storage;
    private UserStateThresholds settings;
    private UserStateChangeDetector dispatcher;
    public EventDispatcher eventBus;
    private StateBroadcaster broadcaster;

    /**
     * Order matters: each object takes those built before it, and the single thresholds instance
     * is shared by the manager, broadcaster and detector.
     */
    public UserStateController(MobilityService context, MobilityServiceCallback mobilityServiceCallback) {
        this.service = context;
        this.stateTracker = new StateFactory2(mobilityServiceCallback);
        this.storage = new UserStateConfigStore(this.service);
        this.settings = new UserStateThresholds(this.storage);
        this.stateStore = new UserStateManager(this.storage, this.settings, this.stateTracker);
        this.broadcaster = new StateBroadcaster(this.service, this.settings, this.stateStore);
        this.dispatcher = new UserStateChangeDetector(this.stateStore, this.settings, this);
        this.eventBus = new EventDispatcher(this.dispatcher, mobilityServiceCallback);
    }

    public final void setConfig(@NonNull UserStateConfig config) {
        UserStateConfigStore store = this.storage;
        store.saveActivityConfig(config);
        store.saveLocationConfig(config);
        UserStateThresholds thresholds = this.settings;
        // Assigns onto the shared thresholds object, so the manager, broadcaster and detector see
        // the new config at once, after it has been saved.
        thresholds.activityThresholds = config.getActivityConfig();
        thresholds.locationThresholds = config.getLocationConfig();
    }

    public final void dispatchEvent(EventSource source, Object... data) {
        // The varargs array is forwarded as is to the dispatcher.
        this.eventBus.dispatch(source, data);
    }

    // Decodes an obfuscated string constant; the first decoded char holds the length.
    private static String decryptString(String s) {
        char[] encoded = s.toCharArray();
        int i = 0;
        char[] decoded = new char[encoded.length];
        char[] encodedChunk = new char[2];
        while (true) {
            if (i < encoded.length) {
                encodedChunk[0] = encoded[i];
                encodedChunk[1] = encoded[i+1];
                BlockDecipher.decipherBlock(encodedChunk, keyG, keyF, keyM, keyN);
                decoded[i] = encodedChunk[0];
                decoded[i+1] = encodedChunk[1];
                i += 2;
            } else {
                char length = decoded[0];
                return new String(decoded, 1, length);
            }
        }
    }

    @Override
    public final void onStateItem(UserStateItem item, Object... data) {
        // Read before the put below, so the comparison uses the previous status rather than the
        // one just stored.
        UserStateData previousData = this.stateStore.currentState.states.get(item.stateModel);
        UserStateData newData = this.stateTracker.toUserStateData(item, data);
        this.stateStore.currentState.states.put(item.stateModel, newData);
        UserStateConfigStore store = this.storage;
        CurrentUserState state = this.stateStore.currentState;
        // Persist the current state
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces the file on each call, so it always holds one serialised
            // snapshot of the whole current state.
            fileOutputStream = store.service.openFileOutput(UserStateConfigStore.decodeString(-1991206966, (short)-70, -51, (byte)114, 906158209).intern(), Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(state);
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
        catch (IOException iOException) {
            // write failed; the streams are still closed below
        }
        finally {
            try {
                // Closing the object stream first flushes its buffered data into the file stream.
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (IOException iOException) {
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE, UserStateConfigStore.decodeString(-1991206956, (short)25, -34, (byte)52, 906158212).intern());
            }
        }
        // Missing previous data counts as Exit. A first Enter therefore counts as a change, while
        // a first Exit does not.
        UserStateStatus previousStatus = previousData == null ? UserStateStatus.Exit : previousData.getUserStateStatus();
        // Repeats of the same status stop here: no analytics, broadcast or log.
        if (!item.status.equals(previousStatus)) {
            // Only activity Enter transitions are counted, for the five listed types; other types
            // fall to default.
            if (item.getCategory() == UserStateCategory.Activity && item.status == UserStateStatus.Enter) {
                UserStateActivityType activityType = ((ActivityStateModel)item.stateModel).activityType;
                switch (activityType) {
                    case DRIVING: {
                        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.DRIVING_ENTER);
                        break;
                    }
                    case WALKING: {
                        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.WALKING_ENTER);
                        break;
                    }
                    case RUNNING: {
                        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.RUNNING_ENTER);
                        break;
                    }
                    case CYCLING: {
                        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.CYCLING_ENTER);
                        break;
                    }
                    case ASLEEP: {
                        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.ASLEEP_ENTER);
                        break;
                    }
                    default:
                        break;
                }
            }
            StateBroadcaster broadcastManager = this.broadcaster;
            StateModel stateModel = item.stateModel;
            // Models that are not ActivityStateModel are cast to LocationStateModel, so any other
            // model type would throw ClassCastException.
            boolean isStateAllowed = stateModel instanceof ActivityStateModel ? broadcastManager.settings.isActivityEnabled(((ActivityStateModel)stateModel).activityType) : broadcastManager.settings.isLocationEnabled(((LocationStateModel)stateModel).locationType);

            if (isStateAllowed) {
                Intent intent = new Intent();
                if (stateModel instanceof ActivityStateModel) {
                    // Activity and location broadcasts use different actions but the same extra
                    // key for the type.
                    intent.setAction(StateBroadcaster.decryptString(0, (char)31868, 44).intern());
                    intent.putExtra(StateBroadcaster.decryptString(44, (char)0, 4).intern(), ((ActivityStateModel)stateModel).activityType);
                } else {
                    intent.setAction(StateBroadcaster.decryptString(48, (char)0, 49).intern());
                    intent.putExtra(StateBroadcaster.decryptString(44, (char)0, 4).intern(), ((LocationStateModel)stateModel).locationType);
                }
                // newData must be Parcelable at runtime, or this cast throws.
                intent.putExtra(StateBroadcaster.decryptString(97, (char)24928, 15).intern(), (Parcelable) newData);
                broadcastManager.context.sendBroadcast(intent);
            }
            // The log is written on every status change, even when the broadcast was suppressed.
            Logger2 logger = Logger2.getInstance();
            ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.USER_STATE;
            Object[] objectArray = new Object[4];
            objectArray[0] = decryptString("").intern();
            objectArray[1] = item.getCategory() == UserStateCategory.Activity ? ((ActivityStateModel)item.stateModel).activityType.name() : ((LocationStateModel)item.stateModel).locationType.name();
            objectArray[2] = item.status;
            objectArray[3] = data;
            logger.log(logType, objectArray);
        }
    }

    public final void publishStates() {
        this.broadcaster.broadcastStates();
    }

    public final void setLocation(UserStateLocationType location) {
        // Goes straight to the broadcaster with 0L and 0.0f as the other model arguments, skipping
        // onStateItem's file write, analytics and status comparison.
        this.broadcaster.broadcastState(new LocationStateModel(0L, 0.0f, location));
    }

    public final void setActivity(UserStateActivityType activityType) {
        // Same as setLocation, but for an activity model.
        this.broadcaster.broadcastState(new ActivityStateModel(0L, 0.0f, activityType));
    }
}
