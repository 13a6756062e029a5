/*
 * Turns a response with a results array into Parking objects tagged with provider 0. parse loops
 * over the array, and parseParking reads coordinates from geometry.location plus flat name,
 * rating, vicinity and types fields. The results array, each geometry and location object, and the
 * types array must all be present, as they are used without null checks.
 */
package com.norbevik.parser;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.data.Parking;
import com.norbevik.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingParser implements JSONParser<ArrayList<Parking>> {

    public ParkingParser() {
    }

    @Override
    public ArrayList<Parking> parse(JSONObject jsonObject) {
        ArrayList<Parking> parking = new ArrayList<Parking>();
        JSONArray result = jsonObject.optJSONArray("results");
        int len = result.length();
        for (int i = 0; i < len; i++) {
            parking.add(parseParking(result.optJSONObject(i)));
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
        result.setProvider(0);
        JSONObject geometry = json.optJSONObject("geometry");
        JSONObject location = geometry.optJSONObject("location");
        // Coordinates are two levels down, under geometry.location.
        result.setLocation(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
        result.setId(json.optInt("id"));
        // A missing name gives "".
        result.setName(json.optString("name", ""));
        // With no fallback given, optDouble returns NaN for a missing rating.
        result.setRating(json.optDouble("rating"));
        result.setReferense(json.optString("referense"));
        result.setVicinity(json.optString("vicinity"));

        ArrayList<String> types = new ArrayList<String>();
        JSONArray jtypes = json.optJSONArray("types");
        int len = jtypes.length();
        for (int i = 0; i < len; i++) {
            // Types are plain strings here, not objects with a name field.
            types.add(jtypes.optString(i));
        }
        result.setTypes(types);

        return result;
    }
}
