/*
 * Turns a salesInfos array into SalesInfo objects, copying locale, price, picture URL and sale
 * flag from each entry. The array must be present.
 */
package com.norbevik.parser;

import com.norbevik.data.SalesInfo;
import com.norbevik.util.PLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesInfoParser implements JSONParser<ArrayList<SalesInfo>> {

    @Override
    public ArrayList<SalesInfo> parse(JSONObject jsonObject) {
        ArrayList<SalesInfo> result = new ArrayList<SalesInfo>();
        JSONArray infos = jsonObject.optJSONArray("salesInfos");
        int len = infos.length();
        for (int i = 0; i < len; i++) {
            result.add(parseInfo(infos.optJSONObject(i)));
        }
        return result;
    }

    private SalesInfo parseInfo(JSONObject json) {
        PLog.d("salesInfoParser", json.toString());
        SalesInfo result = new SalesInfo();
        result.setLocale(json.optString("locale"));
        // Price is kept as the raw string, not parsed into a number.
        result.setPrice(json.optString("price"));
        result.setPictureURL(json.optString("URL"));
        // optBoolean gives false when isSale is missing.
        result.setSale(json.optBoolean("isSale"));
        return result;
    }
}
