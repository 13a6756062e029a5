package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;

public final class PoiDwellTracker implements LocationPoiTracker.PoiListener
{
    private WallClock clock;

    private DwellCallback dwellCallback;

    /**
     * <p> The tracker whose POI notifications are used to detect POI dwells.
     */
    public LocationPoiTracker poiNotifier;

    /**
     * <p> Build the dwell tracker and register it as a listener of the given tracker.
     * <p> The POI notifications are used to detect POI dwell periods. The start of an open dwell is kept in the store.
     *
     * @param clock         Wall clock used for the timestamps
     * @param tracker       Tracker to listen to
     * @param store         Store that keeps the start time of the open dwell
     * @param dwellCallback Receives the POI and the dwell time when the POI is exited
     */
    public PoiDwellTracker(WallClock clock,
                                 LocationPoiTracker tracker,
                                 AttributeStore store,
                                 DwellCallback dwellCallback) {
        this.poiNotifier = tracker;
        this.poiNotifier.listeners.add(this);

        this.clock = clock;

        this.store = store;
        this.dwellCallback = dwellCallback;
    }

    @Override
    public final void onPoiConfidence(POI poi, float confidence) {
        // Check if we should filter this poi
        if (confidence >= 0.8F) {
            // Check if we have an open Poi dwell
            if (store.prefs.getLong(AttributeStore.decode(410, '\ube0e', 14).intern(), 0) == 0) {
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                        decodeString(new int[]{}, 34).intern(),
                        poi,
                        confidence,
                        clock.getTimestamp());
                store.setLastUpdate(clock.getTimestamp());
            }
        }
    }

    @Override
    public final void onPoiExited(POI poi) {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                decodeString(new int[]{}, 35).intern(),
                poi,
                clock.getTimestamp());

        if (store.prefs.getLong(AttributeStore.decode(410, '\ube0e', 14).intern(), 0) != 0) {
            dwellCallback.onDwell(poi, clock.getTimestamp() - store.prefs.getLong(AttributeStore.decode(410, '\ube0e', 14).intern(), 0));
            store.setLastUpdate(0);
        }
    }

    private AttributeStore store;

    public interface PoiDwellListener
    {
        void onDwell(POI poi, long ms);
    }

    private static int[] keyTable = {};

    private static String decodeString(int[] offsets, int length) {
        char[] block = new char[4];
        char[] buffer = new char[36];
        int[] keys = PoiDwellTracker.keyTable.clone();

        int index = 0;
        while (index < 18) {
            block[0] = (char) (offsets[index] >>> 16);
            block[1] = (char) offsets[index];
            block[2] = (char) (offsets[index + 1] >>> 16);
            block[3] = (char) offsets[index + 1];

            FeistelCipher.encipherBlock(block, keys);
            buffer[index << 1] = block[0];
            buffer[(index << 1) + 1] = block[1];
            buffer[(index << 1) + 2] = block[2];
            buffer[(index << 1) + 3] = block[3];
            index += 2;
        }
        return new String(buffer, 0, length);
    }

}
