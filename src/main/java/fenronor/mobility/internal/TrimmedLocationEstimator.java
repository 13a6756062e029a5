/*
 * Estimates one position from a provider's stored locations with a winsorized mean. Latitudes and
 * longitudes are sorted separately, and the trimCount extreme values at each end are replaced by
 * the nearest kept value. The sum is then divided by the full count. Counts of one, two and three
 * take shortcuts: the point itself, the plain average, and each coordinate's middle value. Every
 * non-empty case logs at debug level before returning the JSON built by LocationJson, and empty
 * input gives null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class TrimmedLocationEstimator {
   // key words handed to BlockDecipher by decodeString
   private static char key3 = '\u4d82';
   private static char key0 = '\u50f1';
   private static char key2 = '\ucb61';
   private static char key1 = '\ub00e';
   // control-flow state updated along the branches
   private static int flowCounter = 0;
   private static int flowSeed = 1;
   /**
    * Divisor for the trim count: larger sets have n/10 values, rounded down, replaced at each end.
    */
   private static int TRIM_RATIO = 10;
   

   public static JSONObject estimateTrimmedFromPrimaryProvider(LocationDatabaseHelper databaseHelper) {
      ArrayList<Location> locationsFromPrimary;
      locationsFromPrimary = databaseHelper.selectLocations(LocationsProvider.PRIMARY);
      return estimateTrimmedLocation(locationsFromPrimary, Algorithm.TRIMMED_MEAN_PRIMARY);      
   }
   
   
   public static JSONObject estimateTrimmedFromSecondaryProvider(LocationDatabaseHelper databaseHelper) {
	 ArrayList<Location> locationsFromSecondary;
     locationsFromSecondary = databaseHelper.selectLocations(LocationsProvider.SECONDARY);
     return estimateTrimmedLocation(locationsFromSecondary, Algorithm.TRIMMED_MEAN_SECONDARY);      
   }
   
   
   private static JSONObject estimateTrimmedLocation(ArrayList<Location> locations, Algorithm algorithm) {
     // Stays null for empty input, which is returned without logging.
     JSONObject location = null;
     if (locations.isEmpty()) {
       return location;
     }

     // The general path cannot handle one point, because lastIndex would be -1.
     if (locations.size() == 1) {
       LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), algorithm, 
          decodeString("").intern(), locations.size(), locations.get(0).getLatitude(),
          locations.get(0).getLongitude(), algorithm);
       location = LocationJson.toJson(locations.get(0).getLatitude(),
          locations.get(0).getLongitude(), algorithm);
       return location;
     }

     // Averaging directly matches what the trimming below would give: firstIndex 1 and lastIndex 0
     // count each value once.
     if (locations.size() == 2) {
       double latitude = LocationJson.average(locations.get(0).getLatitude(), 
          locations.get(1).getLatitude());
       double longitude = LocationJson.average(locations.get(0).getLongitude(), 
          locations.get(1).getLongitude());
       LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), algorithm, 
          decodeString("").intern(), locations.size(), latitude, longitude, algorithm);
       location = LocationJson.toJson(latitude, longitude, algorithm);         
       return location;
     }

     // The middle sorted value equals the general result: with trimCount 1 and both indices at 1,
     // the sum is three times that value, divided by 3.
     if (locations.size() == 3) {
       double[] latitudes = {locations.get(0).getLatitude(), locations.get(1).getLatitude(), locations.get(2).getLatitude()};
       double[] longitudes = {locations.get(0).getLongitude(), locations.get(1).getLongitude(), locations.get(2).getLongitude()};
       Arrays.sort(latitudes);
       Arrays.sort(longitudes);
       LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), algorithm, 
          decodeString("").intern(), locations.size(), latitudes[1],
          longitudes[1], algorithm);
       location = LocationJson.toJson(latitudes[1],
          longitudes[1], algorithm);
       return location;
     }

     // Each coordinate is sorted on its own, so the kept extremes for latitude and longitude may
     // come from different locations.
     double[] latitudes = new double[locations.size()];
     double[] longitudes = new double[locations.size()];
     for (int i = 0; i < locations.size(); ++i) {
       latitudes[i] = locations.get(i).getLatitude();
       longitudes[i] = locations.get(i).getLongitude();
     }   

     Arrays.sort(latitudes);
     Arrays.sort(longitudes);

     // values outside [firstIndex, lastIndex] are replaced by the boundary values
     int firstIndex;
     int lastIndex;
     int trimCount;
     // Integer division would give 0 below 10 points, so exactly one value is replaced at each end
     // for 4 to 10 points.
     if (latitudes.length <= TRIM_RATIO) {
       flowSeed = (flowCounter + 5) % 128;
       trimCount = 1;
       firstIndex = 1;
       lastIndex = latitudes.length - 2;
     } else {
       // For 25 points trimCount is 2, firstIndex is 2 and lastIndex is 22, so indices 0 and 1
       // count as index 2 and indices 23 and 24 count as index 22.
       trimCount = latitudes.length / TRIM_RATIO;
       firstIndex = trimCount;
       lastIndex = latitudes.length - latitudes.length / TRIM_RATIO - 1;
     }     
     
     double latitudeSum = 0.0;
     double longitudeSum = 0.0;
     // Each boundary value is added trimCount extra times to stand in for the values cut beyond
     // it.
     latitudeSum += trimCount * latitudes[firstIndex];
     longitudeSum += trimCount * longitudes[firstIndex];
     latitudeSum += trimCount * latitudes[lastIndex];
     longitudeSum += trimCount * longitudes[lastIndex];
     for (int i = firstIndex; i <= lastIndex; ++i) {
       latitudeSum += latitudes[i];
       longitudeSum += longitudes[i];
     }

     // The term count is 2*trimCount + (lastIndex - firstIndex + 1), which equals n. For example,
     // latitudes 1,2,3,10 sum to 2+3+2+3 = 10, giving 2.5.
     double latitude = latitudeSum / latitudes.length;
     double longitude = longitudeSum / longitudes.length;

     LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), algorithm, 
        decodeString("").intern(), locations.size(), latitude, longitude, algorithm, 
        decodeString("").intern(), 
        trimCount, decodeString("").intern(), firstIndex, 
        decodeString("").intern(), lastIndex);

     location = LocationJson.toJson(latitude, longitude, algorithm);     
     
     return location;
   }   
   
   
   /**
    * Deciphers the text two chars at a time with this class's own key words, so its length must be
    * even. The first deciphered char gives the number of following chars returned.
    */
   private static String decodeString(String codedString) {
		flowCounter = (flowSeed + 19) % 128;
		char[] coded = codedString.toCharArray();
		char[] decoded = new char[coded.length];

		char[] buffer = new char[2];
		for (int i = 0; i < coded.length; i += 2) {
			flowCounter = (flowSeed + 29) % 128;
			buffer[0] = coded[i];
			buffer[1] = coded[i + 1];
			// key0 and key1 drive the update of buffer[0], and key2 and key3 the update of
			// buffer[1].
			BlockDecipher.decipherBlock(buffer, key0, key1, key2, key3);
			decoded[i] = buffer[0];
			decoded[i + 1] = buffer[1];
		}

		// the first decoded char holds the length of the text
		char length = decoded[0];
		return new String(decoded, 1, length);
	}
}
