/*
 * Scores, on a background thread, how likely it is that a location fix lies inside each POI
 * polygon, then delivers the scores and the fix time through ScoreCallback. The score combines
 * sixteen samples taken on a circle whose radius comes from the fix accuracy with the fix point
 * itself.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PoiScoreTask extends AsyncTask
{
	public interface ScoreCallback
	{
		void onScoresReady(Map<POI, Float> scores, long fixTime);
	}

    private ArrayList pois;
	private Location location;
	private EmptyMarker listener;
	private ScoreCallback callback;

    public PoiScoreTask(EmptyMarker listener, Location location, ArrayList pois, ScoreCallback callback)
    {
        super();
		this.listener = listener;
		this.location = location;
		this.pois = pois;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		Location location = this.location;
		List pois = this.pois;
		Map scores = new HashMap<POI, Float>();
		// Accuracy in metres turned into a radius in degrees
		double radius = location.getAccuracy() / 1000.0F * 0.0090437173295711;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		Iterator iterator = pois.iterator();

        while (iterator.hasNext())
		{
			POI poi = (POI)iterator.next();
			int pass = 0;

			// 16 samples on the accuracy circle, the fix itself weighs 4
            for (int j = 0; j < 16; j++)
			{
				// The step is π/8, so sixteen steps make one full turn.
				double angle = (0.39269908169872414D * j);
				// The cosine offset moves the latitude and the sine offset moves the longitude,
				// giving a circle in degrees.
				double cosVal = Math.cos(angle) * radius + latitude;
				double sinVal = Math.sin(angle) * radius + longitude;
				if (poi.getPolygon().contains(new Point(cosVal, sinVal)))
					pass++;
			}

			if (poi.getPolygon().contains(new Point(location.getLatitude(), location.getLongitude())))
				pass += 4;

			// The score is pass / 20, where 20 is the largest possible pass (16 samples plus 4).
			// For example, 8 samples inside and the fix outside give 0.4. POIs with no hits are
			// left out of the map.
			if (pass != 0)
				scores.put(poi, pass / (float)20);
		}
        return scores;
    }

	@Override
	protected final void onPostExecute(Object result)
	{
		Map scores = (Map)result;
		super.onPostExecute(scores);
		// AsyncTask runs onPostExecute on the main thread, so the callback receives the map there
		// together with the time of the scored fix.
		callback.onScoresReady(scores, location.getTime());
	}
}
