/*
 * Turns a directions response into a list of Section objects, one for each step. Only the first
 * route and its first leg are read; further routes and legs are ignored. A NOT_FOUND status or an
 * empty routes array gives an empty list. Each Section keeps the step's start and end coordinates
 * and the step's polyline as the encoded string, which is not decoded here.
 */
package com.norbevik.parser;

import android.location.Location;

import com.norbevik.data.Section;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for search result of directions
 *
 */
public class SearchDirectionParser implements JSONParser<ArrayList<Section>> {

    /**
     * @return list of sections, detailed information of
     * tips for way from point to point.
     */
    @Override
    public ArrayList<Section> parse(JSONObject jsonObject) {
        ArrayList<Section> list = new ArrayList<Section>();
        String status = jsonObject.optString("status");
        // NOT_FOUND, or a status with no route (ZERO_RESULTS, OVER_QUERY_LIMIT, ...), yields an empty list.
        if (status != null && !status.equals("NOT_FOUND")) {
            JSONArray results = jsonObject.optJSONArray("routes");
            // optJSONObject(0) gives null for an empty array, which returns the empty list.
            JSONObject route = results.optJSONObject(0);
            if (route == null) {
                return list;
            }
            JSONArray legs = route.optJSONArray("legs");
            // A multi-leg route contributes only the steps of its first leg.
            JSONArray steps = legs.optJSONObject(0).optJSONArray("steps");
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.optJSONObject(i);
                JSONObject startP = step.optJSONObject("start_location");
                JSONObject endP = step.optJSONObject("end_location");
                JSONObject polyline = step.optJSONObject("polyline");
                // Kept encoded; the Section stores the string as given.
                String decodPoints = polyline.optString("points");
                Location startGeo = new Location("");
                Location endGeo = new Location("");
                startGeo.setLatitude(startP.optDouble("lat"));
                startGeo.setLongitude(startP.optDouble("lng"));
                endGeo.setLatitude(endP.optDouble("lat"));
                endGeo.setLongitude(endP.optDouble("lng"));
                // The coordinates go through Location objects and are read back unchanged before
                // building the Section.
                Section section = new Section(startGeo.getLatitude(), startGeo.getLongitude(),
                        endGeo.getLatitude(), endGeo.getLongitude(), decodPoints);
                list.add(section);
            }

        }
        return list;
    }

}
