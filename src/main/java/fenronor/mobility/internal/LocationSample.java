package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSample {
    public Location location;

    public List<EncodedParam> readings;

    public ArrayList activityTypes;

    public ArrayList locationTypes;

    public float accuracy;
    public long localTimestamp = System.currentTimeMillis();
    public String tag = "";

    {
        localTimestamp += TimeZone.getDefault().getOffset(localTimestamp);
    }

    private JSONArray activityTypesToJson() {
        JSONArray array = new JSONArray();
        Iterator it = this.activityTypes.iterator();
        while (it.hasNext()) {
            UserStateActivityType userStateActivityType = (UserStateActivityType) it.next();
            JSONObject json = new JSONObject();
            try {
                json.put(decode(12, '\u3f2a', 0).intern(), userStateActivityType.name());
                array.put(json);
            } catch (JSONException unused) {
            }
        }
        return array;
    }

    // Decodes an obfuscated string from the key table.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (table[offset + index] ^ index * key ^ mask);
            index++;
        }
        return new String(chars);
    }

    private JSONArray locationTypesToJson() {
        JSONArray array = new JSONArray();
        Iterator it = this.locationTypes.iterator();
        do {
            if (!it.hasNext()) {
                return array;
            }
            int counter = branchToggle + 69;
            branchCounter = counter % 128;
            if ((counter % 2 == 0 ? 'm' : '>') != 'm') {
            }
            UserStateLocationType userStateLocationType = (UserStateLocationType) it.next();
            JSONObject json = new JSONObject();
            try {
                json.put(decode(12, '\u5a86', 12).intern(), userStateLocationType.name());
                array.put(json);
            } catch (JSONException unused) {
            }
        } while (true);
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(decode(8, '\ub4b5', 24).intern(), this.location.getLatitude());
            json.put(decode(9, '\u468a', 32).intern(), this.location.getLongitude());
            json.put(decode(8, '\u0000', 41).intern(), this.location.getAccuracy());
            json.put(decode(10, '\u7c40', 49).intern(), String.format(Locale.US, decode(4, '\uafef', 59).intern(), Double.valueOf(this.localTimestamp / 1000.0)));
            json.put(decode(12, '\uc9cc', 63).intern(), String.format(Locale.US, decode(4, '\uafef', 59).intern(), Double.valueOf(this.location.getTime() / 1000.0)));
            String altitudeKey = decode(8, '\u49cc', 75).intern();
            double altitude = -9999.0;
            if (this.location.hasAltitude()) {
                int counter = branchCounter + 15;
                branchToggle = counter % 128;
                altitude = this.location.getAltitude();
            }
            json.put(altitudeKey, altitude);
            String speedKey = decode(5, '\u0000', 83).intern();
            double speed = -1.0D;
            if ((this.location.hasSpeed() ? (char) 4 : '&') == 4) {
                int counter = branchCounter + 75;
                branchToggle = counter % 128;
                int parity = counter % 2;
                if (parity != 0) {
                    speed = this.location.getSpeed();
                } else {
                    speed = this.location.getSpeed();
                }
            }
            json.put(speedKey, speed);
            String bearingKey = decode(7, '\u0000', 88).intern();
            double bearing = -1.0D;
            if ((this.location.hasBearing() ? 3 : 'I') == 3) {
                int counter = branchToggle + 15;
                branchCounter = counter % 128;
                int parity = counter % 2;
                if (parity != 0) {
                    bearing = this.location.getBearing();
                } else {
                    bearing = this.location.getBearing();
                }
            }
            json.put(bearingKey, bearing);
            json.put(decode(8, '\uf747', 95).intern(), this.location.getProvider());
            String provider = this.location.getProvider();
            if (provider.equals(decode(3, '\u0000', 103).intern())) {
                int counter = branchToggle + 121;
                branchCounter = counter % 128;
                if (this.location.getExtras() != null) {
                    int extraInt = this.location.getExtras().getInt(Constants.extraIntKey, -1);
                    if (extraInt > 0) {
                        int intCounter = branchToggle + 107;
                        branchCounter = intCounter % 128;
                        int intParity = intCounter % 2;
                        if ((intParity == 0 ? '\f' : '?') != '\f') {
                            json.put(decode(8, '\u0000', 106).intern(), extraInt);
                        } else {
                            json.put(decode(8, '\u0000', 106).intern(), extraInt);
                        }
                    }
                    float extraFloat = this.location.getExtras().getFloat(Constants.extraFloatKey, -1.0f);
                    if (extraFloat > 0.0f) {
                        int floatCounter = branchToggle + 47;
                        branchCounter = floatCounter % 128;
                        json.put(decode(6, '\u21f9', 114).intern(), extraFloat);
                    }
                }
            }
            json.put(decode(3, '\u760b', 120).intern(), this.accuracy);
            JSONArray array = new JSONArray();
            Iterator<EncodedParam> it = this.readings.iterator();
            while (it.hasNext()) {
                int counter = branchCounter + 89;
                branchToggle = counter % 128;
                EncodedParam reading = it.next();
                if (!isExcluded(reading.encodedValue)) {
                    array.put(reading.toJson());
                }
            }
            json.put(decode(8, '\u7511', 123).intern(), array);
            json.put(decode(14, '\ucf75', 131).intern(), activityTypesToJson());
            json.put(decode(13, '\ufa53', 145).intern(), locationTypesToJson());
            json.put(decode(3, '\u0000', 158).intern(), this.tag);
            return json;
        } catch (JSONException unused) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(52, '\u278f', 161).intern());
            return null;
        }
    }

    // Only the first excluded keyword is checked.
    private static boolean isExcluded(String str) {
        boolean excluded = false;
        String[] keywords = ReportJsonBuilder.excludedKeywords;
        for (int i = 0; i <= 0; i++) {
            String keyword = keywords[0];
            if (str.toLowerCase().contains(keyword)) {
                excluded = true;
                break;
            }
        }
        return excluded;
    }

    private static int branchCounter = 0;
    private static int branchToggle = 1;
    private static char[] table = {};
    private static long key = 1397337328553846864L;
}
