package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ConfigHolder {
	public PoiUpdater locationTracker = null;

	public PoiScoreTask task = null;
	private final String name;
	private LocationChangeFilter filter = null;
	private PoiPreferences state = null;
	private PoiScorer smoother;
	private EmptyMarker store;
	private LogManager logger = LogManager.getInstance();

    public HashSet listeners;
    private final PoiScoreTask.ScoreCallback taskListener = new PoiScoreTask.ScoreCallback() {
        private final char[] table = {};
        private final int shift = 268;

        @Override
        public final void onScoresReady(Map<POI, Float> scores, long time) {
            PoiScorer scorer = smoother;
            // decay the held score before weighing the new samples
            scorer.score *= 0.9F;
            // drop samples older than three minutes
            for (PoiScorer.Sample sample = (PoiScorer.Sample) scorer.samples.peek();
                    sample != null && time - sample.time > 180000L;
                    sample = (PoiScorer.Sample) scorer.samples.peek()) {
                scorer.samples.poll();
            }
            if (scores.isEmpty()) {
                scorer.samples.add(new PoiScorer.Sample(new EmptyPoi(), time, 1.0F));
            } else {
                for (Map.Entry<POI, Float> entry : scores.entrySet()) {
                    scorer.samples.add(new PoiScorer.Sample(entry.getKey(), time, entry.getValue().floatValue()));
                }
            }
            HashMap samplesByPoi = new HashMap<>();
            for (PoiScorer.Sample sample : (LinkedList<PoiScorer.Sample>) scorer.samples) {
                POI poi = sample.poi;
                List poiScores = (List) samplesByPoi.get(poi);
                if (poiScores == null) {
                    poiScores = new ArrayList<>();
                    samplesByPoi.put(poi, poiScores);
                }
                poiScores.add(Float.valueOf(sample.score));
            }
            Pair best = PoiScorer.best(samplesByPoi);
            POI bestPoi = (POI) best.first;
            float bestScore = (Float) best.second;
            if (!(bestScore > scorer.score)) {
                bestPoi = scorer.poi;
                bestScore = scorer.score;
            } else {
                scorer.poi = bestPoi;
                scorer.score = bestScore;
            }
            if (bestPoi.isEmptyPoi()) {
                bestPoi = null;
                bestScore = 1.0F;
            }
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d,
                    PoiScorer.decode(5379721, (short) -107, -93, (byte) -58, 279576881).intern(),
                    PoiScorer.decode(5379746, (short) -94, -109, (byte) -60, 279576884).intern(), scorer.poi, scorer.score,
                    TextUtils.join(PoiScorer.decode(5379755, (short) -19, -118, (byte) 62, 279576925).intern(), scorer.samples));
            Pair result = new Pair<>(bestPoi, bestScore);
            POI newPoi = (POI) result.first;
            float newScore = (Float) result.second;
            POI oldPoi = state.poi;
            float oldScore = state.savedScore;
            String newText;
            if (newPoi != null) {
                newText = newPoi.toString();
            } else {
                newText = decodeMessage("").intern();
            }
            String oldText;
            if (oldPoi != null) {
                oldText = oldPoi.toString();
            } else {
                oldText = decodeMessage("").intern();
            }
            logger.log(ServiceLoggingSettings.LogType.n,
                    decodeMessage("").intern() + newText
                    + decodeMessage("").intern()
                    + newScore + decodeMessage("").intern(),
                    decodeMessage("").intern() + oldText
                    + decodeMessage("").intern()
                    + oldScore + decodeMessage("").intern());
            if (oldPoi != null || newPoi != null) {
                if (oldPoi != null && newPoi == null) {
                    notifyPoiRemoved(oldPoi);
                } else if (oldPoi == null) {
                    notifyPoiUpdated(newPoi, newScore);
                } else if (oldPoi.getId() != newPoi.getId()) {
                    notifyPoiRemoved(oldPoi);
                    notifyPoiUpdated(newPoi, newScore);
                } else if (Math.abs(oldScore - newScore) > 0.01) {
                    notifyPoiUpdated(newPoi, newScore);
                }
                PoiPreferences prefs = state;
                if ((prefs.poi == null || newPoi == null || newPoi.getId() != prefs.poi.getId()
                        || prefs.savedScore != newScore) && (prefs.poi != null || newPoi != null)) {
                    prefs.poi = newPoi;
                    prefs.savedScore = newScore;
                    prefs.save();
                }
            }
        }

        // Decodes an obfuscated string through the character table
        private String decodeMessage(String input) {
            byte[] bytes;
            try {
                bytes = input.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw this.<RuntimeException>rethrow(e);
            }
            int length = bytes.length;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (table[bytes[length - 1 - i] + 127] - shift);
            }
            return new String(chars);
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

	private PoiUpdater.UpdateCallback locationListener = new PoiUpdater.UpdateCallback() {
		@Override
		public final void onUpdate(final Location location, final WorkMode mode) {
			ConfigHolder.this.runTask(location, mode);
		}
	};

	public ConfigHolder(final MobilityService context, final String name) {
		listeners = new HashSet();
		this.name = name;
		store = new EmptyMarker();
		filter = new LocationChangeFilter();
		locationTracker = new PoiUpdater(context, name, new PoiParser(), locationListener);
		state = new PoiPreferences(context);
		smoother = new PoiScorer(state.poi, state.savedScore);
	}

    private void notifyPoiUpdated(POI poi, float score) {
        for (Object listener : listeners) {
            ((PoiListener) listener).onPoiUpdated(poi, score);
        }
    }

    private void notifyPoiRemoved(POI poi) {
        for (Object listener : listeners) {
            ((PoiListener) listener).onPoiRemoved(poi);
        }
    }

    public final void onLocation(final Location location, final int simMode) {
        boolean onDemand = false;
        if (locationTracker.isAllLoaded()) {
            final WorkMode mode = modeFor(simMode);
            onDemand = locationTracker.requestUpdate(location, mode);
            if (onDemand) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
            else if (filter.isSignificantMove(location)) {
                runTask(location, mode);
            }
        }
    }

    public static interface PoiListener {

        public void onPoiRemoved(POI poi);

        public void onPoiUpdated(POI poi, float score);
    }

    private void runTask(final Location location, final WorkMode mode) {
        logger.log(ServiceLoggingSettings.LogType.n, decode("").intern(), location, mode.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task = new PoiScoreTask(this.store, location, new ArrayList(((WorkContext) locationTracker.states.get(mode)).store.pois), taskListener);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
        else {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
            task = new PoiScoreTask(this.store, location, new ArrayList(((WorkContext) locationTracker.states.get(mode)).store.pois), taskListener);
            task.execute(new Void[0]);
        }
    }

    private static WorkMode modeFor(final int mode) {
        switch (mode) {
            default: {
                return WorkMode.c;
            }
            case 1:
            case 2:
            case 3: {
                return WorkMode.e;
            }
        }
    }

    public final ArrayList<POI> getPois(final int mode) {
        return new ArrayList(((WorkContext)locationTracker.states.get(modeFor(mode))).store.pois);
    }

    private static long decodeKey = -6791730608817079116L;

    // Decodes an obfuscated string literal
    private static String decode(String input) {
        char[] tmp = input.toCharArray();

        tmp = CharPermuter.permuteChars(decodeKey, tmp);

        for (int i = 4; i < tmp.length; i++) {
            tmp[i] = (char) (tmp[i] ^ tmp[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(tmp, 4, tmp.length - 4);
    }
}
