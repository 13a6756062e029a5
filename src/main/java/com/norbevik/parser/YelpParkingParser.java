/*
 * Turns a businesses array into Parking objects tagged with provider 4. parseParking copies
 * contact details, rating, coordinates, review count, rating image, link and category names from
 * each entry. The businesses and categories arrays must be present, as they are used without null
 * checks.
 */
package com.norbevik.parser;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.data.Parking;
import com.norbevik.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YelpParkingParser implements JSONParser<ArrayList<Parking>> {

    @Override
    public ArrayList<Parking> parse(JSONObject jsonObject) {
        ArrayList<Parking> parking = new ArrayList<Parking>();
        JSONArray venues = jsonObject.optJSONArray("businesses");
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
        result.setProvider(4);
        String address = json.optString("address1");
        result.setAddress(address);
        String phone = json.optString("phone");
        result.setPhone(phone);
        result.setName(json.optString("name", ""));
        // A missing avg_rating becomes NaN, so unrated entries differ from a real zero.
        result.setRating(json.optDouble("avg_rating", Double.NaN));
        result.setLocation(new LatLng(json.optDouble("latitude"), json.optDouble("longitude")));
        // The review count is stored in the checkins field.
        result.setCheckins(json.optInt("review_count"));
        // An absent rating image gives an empty string.
        result.setRatingImage(json.optString("rating_img_url", ""));
        result.setLinkToYelp(json.optString("mobile_url"));

        ArrayList<String> types = new ArrayList<String>();
        JSONArray jtypes = json.optJSONArray("categories");
        int len = jtypes.length();
        for (int i = 0; i < len; i++) {
            // Each category is an object; only its name is kept.
            types.add(jtypes.optJSONObject(i).optString("name"));
        }
        result.setTypes(types);

        return result;
    }
}
