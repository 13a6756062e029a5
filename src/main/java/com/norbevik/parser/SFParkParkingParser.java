/*
 * Turns a response with an AVL array into Parking objects tagged with provider 3. parseParking
 * reads name, phone, description, the first rate, a packed "longitude,latitude" string and two
 * counts from which free spots are derived. Missing optional parts leave fields unset rather than
 * failing, except a coordinate that is not a number.
 */
package com.norbevik.parser;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.data.Parking;
import com.norbevik.util.PLog;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFParkParkingParser implements JSONParser<ArrayList<Parking>> {

    @Override
    public ArrayList<Parking> parse(JSONObject jsonObject) {
        ArrayList<Parking> parking = new ArrayList<Parking>();
        JSONArray venues = jsonObject.optJSONArray("AVL");
        int len = venues.length();
        for (int i = 0; i < len; i++) {
            Parking p = parseParking(venues.optJSONObject(i));
            if (p != null) {
                parking.add(p);
            }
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
        result.setProvider(3);
        String phone = json.optString("TEL");
        result.setPhone(phone);
        result.setName(json.optString("NAME"));
        result.setVicinity(json.optString("DESC"));
        JSONArray array = json.optJSONArray("RATES");
        try {
            // Only the first rate is used; a missing or empty RATES array, or a first entry that
            // is not an object, is swallowed and leaves the price unset.
            result.setPrice(((JSONObject) array.get(0)).optDouble("RATE"));
        } catch (Exception e) {
        }

        // LOC holds "longitude,latitude"
        String address = json.optString("LOC");
        StringTokenizer st = new StringTokenizer(address, ",");
        // Fewer than two tokens leaves the location unset; non-numeric tokens make parseDouble
        // throw, which stops the whole parse.
        if (st.countTokens() >= 2) {
            String longit = st.nextToken();
            String lat = st.nextToken();
            // Swaps the order: "-122.4,37.7" becomes LatLng(37.7, -122.4).
            result.setLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(longit)));
        }

        result.setId(json.optInt("BFID"));

        int occ = json.optInt("OCC");
        int oper = json.optInt("OPER");
        // Free spots are OPER minus OCC, for example 120 - 85 = 35; a missing field counts as 0.
        result.setAvailableSpots(oper - occ);

        return result;
    }
}
