/*
 * Decides whether a location fix counts as a new move compared with the fix passed in on the
 * previous call, and remembers each fix for the next call.
 */
package fenronor.mobility.internal;

import android.location.Location;

public final class LocationChangeFilter
{
	public LocationChangeFilter()
	{
	}

	private Location lastLocation;
	private final long MAX_GPS_TIME_DIFF = 10000L;

	public final boolean isSignificantMove(Location location)
	{
		boolean moved = false;
		try
		{
			if (this.lastLocation != null)
			{
				// A gap of more than 10 s between fix times counts as a move on its own; otherwise
				// the fix must lie more than 3 m away.
				if (location.getTime() - this.lastLocation.getTime() > MAX_GPS_TIME_DIFF)
					moved = true;
				else if (this.lastLocation.distanceTo(location) > 3.0F)
					moved = true;
			}
			else
				moved = true;
		}
		finally
		{
			// Runs in finally, so the fix is remembered even if the comparison throws.
			this.lastLocation = location;
		}

		return moved;
	}
}
