/*
 * Estimates one position from a provider's stored locations as the median latitude and the median
 * longitude, each taken separately. Each public method reads one provider's rows through
 * LocationDatabaseHelper and passes them to estimateLocation with the matching Algorithm tag. The
 * result is null for no rows, the lone point for one row, and otherwise the middle sorted value or
 * the average of the two middle ones. The static flow fields are only written and read among
 * themselves and never change the result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class ProviderLocationEstimator {
   // key words handed to BlockDecipher by decodeString
   private static char key3 = '\u22a0';
   private static char key0 = '\u63db';
   private static char key2 = '\uc6c8';
   private static char key1 = '\ub7e7';
   // control-flow state updated along the branches
   private static int flowCounter = 0;
   private static int flowSeed = 1;
   
   
   /**
    * Returns the median of the primary provider's rows, or null when there are none.
    */
   public static JSONObject estimateFromPrimaryProvider(LocationDatabaseHelper databaseHelper) {
      ArrayList<Location> locationsFromPrimary;
      locationsFromPrimary = databaseHelper.selectLocations(LocationsProvider.PRIMARY);
      return estimateLocation(locationsFromPrimary, Algorithm.MEDIAN_PRIMARY);
   }
   
   
   public static JSONObject estimateFromSecondaryProvider(LocationDatabaseHelper databaseHelper) {
	 ArrayList<Location> locationsFromSecondary;
     locationsFromSecondary = databaseHelper.selectLocations(LocationsProvider.SECONDARY);
     return estimateLocation(locationsFromSecondary, Algorithm.MEDIAN_SECONDARY);
   }
   
   
   // median of latitudes and longitudes, each sorted on its own
   private static JSONObject estimateLocation(ArrayList<Location> locations, Algorithm algorithm) {
     if (locations.isEmpty()) {
       flowCounter = (flowSeed + 111) % 128;
       return null;
     }
     
     // A single point is returned as it is, without sorting or logging.
     if (locations.size() == 1) {
       return LocationJson.toJson(locations.get(0).getLatitude(),
          locations.get(0).getLongitude(), algorithm);
     }
     
     JSONObject location;
     double[] latitudes = new double[locations.size()];
     double[] longitudes = new double[locations.size()];
     for (int i = 0; i < locations.size(); ++i) {
       latitudes[i] = locations.get(i).getLatitude();
       longitudes[i] = locations.get(i).getLongitude();
     }    
     // Sorting each array separately can pair coordinates from different points: (1,8),(2,9),(3,7)
     // gives (2,8), which is none of the inputs.
     Arrays.sort(latitudes);
     Arrays.sort(longitudes);
     
     // For an even count, middle is the upper of the two central indices: with 4 values it is 2,
     // so indices 1 and 2 are averaged.
     int middle = latitudes.length / 2;
     if (latitudes.length % 2 == 1) {
       location = LocationJson.toJson(latitudes[middle], longitudes[middle], algorithm);
     } else {
       flowSeed = (flowCounter + 3) % 128;
       location = LocationJson.toJson(
          LocationJson.average(latitudes[middle - 1], latitudes[middle]), 
          LocationJson.average(longitudes[middle - 1], longitudes[middle]),
          algorithm);
     } 
     
     LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), algorithm, 
         decodeString("").intern(), latitudes.length, location);        
     
     return location;
   } 
   
   
   /**
    * Deciphers the text two chars at a time with this class's key words, so its length must be
    * even. The first deciphered char gives how many of the following chars make up the result.
    */
   private static String decodeString(String codedString) {
		flowCounter = (flowSeed + 115) % 128;
		char[] coded = codedString.toCharArray();
		char[] decoded = new char[coded.length];

		char[] buffer = new char[2];
		for (int i = 0; i < coded.length; i += 2) {
			flowCounter = (flowSeed + 75) % 128;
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
