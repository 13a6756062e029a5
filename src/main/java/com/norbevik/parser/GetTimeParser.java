/*
 * Reads the server's time from the datetime field, falling back to the device clock if the field
 * is missing or cannot be parsed.
 */
package com.norbevik.parser;

import com.norbevik.util.PLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GetTimeParser implements JSONParser<Date> {

    protected static final String TAG = GetTimeParser.class.getSimpleName();

    /**
     * Constant PARSER_EXEPTION
     */
    public static final String PARSER_EXEPTION = "GetTimeParser exception";

    /** datetime */
    public static final String DATETIME = "datetime";

    /**
     * Parses the server time; falls back to the current time on failure.
     * 
     * @param json of type JSONObject
     * @return Date
     */
    @Override
    public Date parse(JSONObject json) {
        PLog.d(TAG, json.toString());
        // Starts as the current time; it is only replaced when parsing succeeds.
        Date result = new Date();
        try {
            String s = null;
            if (json.has(DATETIME)) {
                // With no datetime field, s stays null, format.parse throws, and the catch returns
                // the current time.
                s = json.optString(DATETIME);
            }
            PLog.d(TAG, s);

            // Day and month names are English, so Locale.ENGLISH keeps parsing independent of the
            // device locale.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

            result = format.parse(s);
            PLog.d(TAG, "parse time from server " + result);
        } catch (Exception e) {
            PLog.e(TAG, "can't parse time from server");
        }

        return result;
    }
}
