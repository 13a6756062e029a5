/*
 * Turns a response with a parking_listings array into Parking objects tagged with provider 2.
 * Unlike the other parking parsers, a missing array is reported by throwing BusinessException
 * rather than failing on a null. Each listing is flat, so parseParking reads every field straight
 * from it.
 */
package com.norbevik.parser;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.data.Parking;
import com.norbevik.exception.BusinessException;
import com.norbevik.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkWhizGetParkingParser implements JSONParser<ArrayList<Parking>> {

    @Override
    public ArrayList<Parking> parse(JSONObject jsonObject) throws BusinessException {
        ArrayList<Parking> parkingList = new ArrayList<Parking>();
        JSONArray jsonArray = jsonObject.optJSONArray("parking_listings");
        // A missing array is taken as an error response and reported to the caller as an
        // exception.
        if (jsonArray == null) {
            // Check if error
            throw new BusinessException("Error");
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            parkingList.add(parseParking(json));
        }
        return parkingList;
    }

    /**
     * function parsed one parking JSON object
     * 
     * @param json parking JSON object
     * @return parsed parking
     */
    private Parking parseParking(JSONObject json) {
        PLog.d("ParkingParser", json.toString());
        Parking result = new Parking();
        result.setProvider(2);
        result.setLocation(new LatLng(json.optDouble("lat"), json.optDouble("lng")));
        // The id comes from location_id; optInt gives 0 if it is absent.
        result.setId(json.optInt("location_id"));
        result.setName(json.optString("location_name", ""));

        // Missing counts become 0 through optInt.
        result.setRecommendations(json.optInt("recommendations"));
        result.setAvailableSpots(json.optInt("available_spots"));
        // optDouble gives NaN when the price is missing.
        result.setPrice(json.optDouble("price"));
        result.setAddress(json.optString("address"));

        return result;
    }
}
