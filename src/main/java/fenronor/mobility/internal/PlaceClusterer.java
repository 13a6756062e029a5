package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class PlaceClusterer.
 */
@SuppressWarnings("unchecked")
public final class PlaceClusterer {
	private static final long decodeKey = -8940130675591503058L;
	private static int sequenceNumber = 0;
	private static int lastSequence = 1;
	
	
	
	/** The place database. */
	private PlaceStore placeDatabase;
	
	/** The preferences. */
	private LocationStore preferences;
	
	/** The clock. */
	private Clock clock;

	/**
	 * Instantiates a new place clusterer.
	 *
	 * @param locationDb the place store to be used
	 * @param prefs the place shared pref store
	 * @param clock the clock
	 */
	public PlaceClusterer(PlaceStore locationDb, LocationStore prefs, Clock clock) {
		this.placeDatabase = locationDb;
		this.preferences = prefs;
		this.clock = clock;
	}

	/**
	 * Stores the given places, merges them into the clusters and returns the two
	 * strongest clusters. If more than a week has passed since the last processing,
	 * the evidence is handed back to the place store and the processing time is saved.
	 *
	 * @param newPlaces the new entries to merge in to clusters
	 * @param wifiDbVer the version the list of places is based on
	 * @param locationReport the location report
	 * @return the best two clusters found
	 */
	public ArrayList resolvePlaces(ArrayList newPlaces, int wifiDbVer, Location locationReport) {
		final long now = clock.getTimestamp();
		final long lastProcessTime = preferences.prefs.getLong(LocationStore.decodeString(196, '\0', 18).intern(), now);
		{
			if((MobilityService.debugFlags & MobilityService.placeLogFlag) > 0) {
		Log.i(decodeString("").intern(), decodeString("").intern() + wifiDbVer); } for (int i=0; i<newPlaces.size(); i++) {
					int next = sequenceNumber + 117;
					lastSequence = next % 128;
					if(next%2==0){
			            
							}
				String place = (String)newPlaces.get(i);
				place = place.replaceAll(decodeString("").intern(), decodeString("").intern());
				newPlaces.set(i, place);

				// record the place under the given version
				int versionCount = placeDatabase.getVersionCount(place, wifiDbVer);
				int totalCount = placeDatabase.getTotalCount(place);
				if (versionCount == -1) {
					try {
						SQLiteDatabase db = placeDatabase.dbHelper.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put(PlaceStore.decodeString(120, '\0', 7).intern(), place);
						values.put(PlaceStore.decodeString(127, '\0', 1).intern() + wifiDbVer, Integer.valueOf(1));
						db.insert(PlaceStore.decodeString(1, '\ub60a', 8).intern(), null, values);
					} catch (SQLiteException e) {
						LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, PlaceStore.decodeString(128, '\0', 20).intern());
					}
				} else {
					versionCount++;
					if (totalCount < 167) {
						try {
							SQLiteDatabase db = placeDatabase.dbHelper.getWritableDatabase();
							ContentValues values = new ContentValues();
							values.put(PlaceStore.decodeString(127, '\0', 1).intern() + wifiDbVer, Integer.valueOf(versionCount));
							db.update(PlaceStore.decodeString(1, '\ub60a', 8).intern(), values,
									PlaceStore.decodeString(120, '\0', 7).intern() + "=?", new String[] { place });
						} catch (SQLiteException e) {
							LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE, PlaceStore.decodeString(215, '\0', 23).intern());
						}
					}
				}
			}
		}
		
		ArrayList clusters= placeDatabase.loadClusters();
		// first we merge whatever we've seen with whatever's in the database
		this.mergeIntoClusters(placeDatabase, clusters, newPlaces, locationReport);

		HashMap existingEvidence= placeDatabase.loadEvidence();	


if((MobilityService.debugFlags & MobilityService.placeLogFlag) > 0) {
        {
					int next = sequenceNumber + 95;
					lastSequence = next % 128;
					if(next%2==0){
			            
							}		
            for (Iterator iterator = existingEvidence.keySet().iterator(); iterator.hasNext();)
            {
					int step = lastSequence + 37;
					sequenceNumber = step % 128;
					if(step%2!=0){
			             
							}
                String key = (String)iterator.next();
                Map value = (Map)existingEvidence.get(key);
                Iterator i = value.keySet().iterator();
                while(i.hasNext()) {
                    int k = ((Integer)i.next()).intValue();
                    Log.i(decodeString("").intern(), decodeString("").intern() + key + decodeString("").intern() + k + decodeString("").intern() + value.get(Integer.valueOf(k)));
                }
            }

        }	}
		ArrayList result = pickBestClusters(existingEvidence, clusters);
		// if we're a week past
		if((now - lastProcessTime) > 1000*60*60*24*7) {
			placeDatabase.pruneEvidence(existingEvidence);
						
			// remember when this was done
			preferences.prefs.edit().putLong(LocationStore.decodeString(196, '\0', 18).intern(), now).commit();
		}
		
		return result;
	}

private static String decodeString(String s){
int next = sequenceNumber + 69;
lastSequence = next % 128;
char[] decodeString = ((next%2==0) ? s.toCharArray():s.toCharArray()); long mask = decodeKey; 
char m = (char)decodeString[0];
  char[] result = new char[decodeString.length - 1];
    for( int i=1; i < decodeString.length; i ++ )
        result[ i-1 ] = (char)( decodeString[i] ^ (char)( i * m ) ^ mask );
  
  return new String(result);
 }
	
	

	/**
	 * Picks the cluster with the highest evidence sum over keys 0-5 and the one with
	 * the highest sum over keys 11-15; either may be null.
	 *
	 * @param existingEvidence the existing evidence
	 * @param clusters the clusters
	 * @return the array list
	 */
	private static ArrayList pickBestClusters(HashMap existingEvidence, ArrayList clusters) {

		Map aLocsRanked = new HashMap();
		Map bLocsRanked = new HashMap();
		ArrayList result = new ArrayList();

		for (int i=0; i<clusters.size(); i++) {
			PlaceCluster cluster = (PlaceCluster)clusters.get(i);
			List clusterElements = cluster.entries;
			int countA = 0;
			int countB = 0;
			for (int j=0; j<clusterElements.size(); j++) {
				Map entryEvidence =  (Map)existingEvidence.get(clusterElements.get(j));
				if (entryEvidence != null) {
					for (int k=0; k<6; k++){
						Integer count = (Integer)entryEvidence.get(Integer.valueOf(k));
						countA = (count != null) ? countA + count.intValue() : countA; 
					}
					 aLocsRanked.put(cluster, Integer.valueOf(countA));
					for (int k=11; k<16; k++){
						Integer count = (Integer)entryEvidence.get(Integer.valueOf(k));
						countB = (count != null) ? countB + count.intValue() : countB; 
					}
					 bLocsRanked.put(cluster, Integer.valueOf(countB));
				}
			}
		}
		// pick the strongest for A and likewise for B and add them
		int maxA = 0;
		PlaceCluster aWinner = null;
		for (Iterator iterator = aLocsRanked.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry countPlace = (Map.Entry)iterator.next();
			if(((Integer)countPlace.getValue()).intValue() > maxA)
			{
				maxA = (Integer) countPlace.getValue();
				aWinner = (PlaceCluster)countPlace.getKey();
			}			
		}
		result.add(aWinner);
		int maxB = 0;
		PlaceCluster bWinner = null;
		for (Iterator iterator = bLocsRanked.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry countPlace = (Map.Entry)iterator.next();
			if(((Integer)countPlace.getValue()).intValue() > maxB)
			{
				maxB = (Integer) countPlace.getValue();
				bWinner = (PlaceCluster)countPlace.getKey();
			}			
		}
		result.add(bWinner);
		
		return result;
	}

	/**
	 * Merges the new entries into the first cluster that qualifies; if none does,
	 * a new cluster is created.
	 *
	 * @param placeDatabase the place store
	 * @param clusters the place clusters
	 * @param wifiElements the names of the wifi access points 
	 * @param locationReport the location report
	 */
	private static void mergeIntoClusters(PlaceStore placeDatabase, ArrayList clusters, ArrayList wifiElements, Location locationReport) {
		boolean merged = false;
		for (int i = 0; (i < clusters.size()) && !merged; i++) {
			PlaceCluster cluster = (PlaceCluster)clusters.get(i);
			List clusterElements = cluster.entries;

			// iterate over the smaller list and look the entries up in the larger one
			List largerEntries = wifiElements;
			List entriesIteratedOver = clusterElements;
			if (clusterElements.size() > wifiElements.size()) {
				largerEntries = clusterElements;
				entriesIteratedOver = wifiElements;
			}
			// entries not found in the larger list
			List missing = new ArrayList();

			boolean qualifyForMerge = false;
			// count of entries found in the larger list
			int overlapCount = 0; 

			for (int j = 0; j < entriesIteratedOver.size(); j++)
			{				
				if (!largerEntries.contains(entriesIteratedOver.get(j))){
					missing.add(entriesIteratedOver.get(j));
				} else {
					overlapCount++;
				}
			}

			// either nothing is missing, or there is some overlap and the missing ones are added
			if (missing.size() == 0 ) {
				qualifyForMerge = true;
			} else if (overlapCount > 0){
				largerEntries.addAll(missing);		
				qualifyForMerge = true;
			}

			if (qualifyForMerge)		{
				merged = true;
				// if entries were added or the wifi set is larger than the cluster, update the cluster entries
				if (missing.size() > 0 || wifiElements.size() > cluster.entries.size()) {
					placeDatabase.updateClusterEntries(cluster.id, largerEntries);
				}
				// if we have a non-zero location, update the cluster location
				if (locationReport != null){
					double latitude = locationReport.getLatitude();
					double longitude = locationReport.getLongitude();
					if ((latitude != 0) && (longitude != 0)){
						placeDatabase.updateClusterLocation(cluster.id, locationReport);
					}
				}
			}
		}// cluster loop

		// if didnt merge into a cluster, create a new entry
		if (!merged) {
			placeDatabase.addCluster(wifiElements, locationReport);
		}
	}
}
