/*
 * Turns a JSON venue search into Parking objects tagged with provider 1. parse walks
 * response.venues and hands each entry to parseParking, which reads the nested location, stats and
 * categories objects. Both the response object and the venues array must be present, as they are
 * dereferenced without checks.
 */
package com.norbevik.parser;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.data.Parking;
import com.norbevik.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FsParkingParser implements JSONParser<ArrayList<Parking>> {

    @Override
    public ArrayList<Parking> parse(JSONObject jsonObject) {
        ArrayList<Parking> parking = new ArrayList<Parking>();
        JSONObject json = jsonObject.optJSONObject("response");
        JSONArray venues = json.optJSONArray("venues");
        int len = venues.length();
        for (int i = 0; i < len; i++) {
            parking.add(parseParking(venues.optJSONObject(i)));
        }
        return parking;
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
        result.setProvider(1);
        JSONObject location = json.optJSONObject("location");
        JSONObject stats = json.optJSONObject("stats");
        // Joins address and crossStreet with no separator; a missing part adds nothing, since
        // optString gives "" for it.
        String vicinity = location.optString("address") + location.optString("crossStreet");
        result.setCheckins(stats.optInt("checkinsCount"));
        result.setLocation(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
        // optInt gives 0 when id is absent or not numeric.
        result.setId(json.optInt("id"));
        result.setName(json.optString("name", ""));
        // A missing rating is kept as NaN rather than zero, so it can be told apart from a real
        // score.
        result.setRating(json.optDouble("rating", Double.NaN));
        result.setReferense(json.optString("referense"));
        result.setVicinity(vicinity);

        ArrayList<String> types = new ArrayList<String>();
        JSONArray jtypes = json.optJSONArray("categories");
        int len = jtypes.length();
        for (int i = 0; i < len; i++) {
            // Keeps only each category's name field.
            types.add(jtypes.optJSONObject(i).optString("name"));
        }
        result.setTypes(types);

        return result;
    }
}
