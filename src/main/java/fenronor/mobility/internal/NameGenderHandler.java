/*
 * Receives a text response through the StringCallback interface, parses it as a JSON object into a
 * NameGenderData record and hands that record to the UserProfileManager given at construction.
 * Null, empty and unparseable responses are only logged at debug level. Every field name and log
 * text passed here comes from decodeText, which deciphers char pairs with the four static chars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.attributes.gender.NameGenderData;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class NameGenderHandler implements StringCallback {
    /**
     * These four chars are passed to BlockDecipher.decipherBlock in the order keyC, keyA, keyB,
     * keyD, not in declaration order.
     */
    private static char keyD = '\ubf85';
    private static char keyC = '\u4b89';
    private static char keyB = '\uf213';
    private static char keyA = '\u3530';
    private static int counter = 1;
    /**
     * Holds the MobilityService passed to the constructor, as a Context.
     */
    public Context context;
    private UserProfileManager profileStore;

    public NameGenderHandler(MobilityService service, UserProfileManager profileStore) {
        this.context = service;
        this.profileStore = profileStore;
    }

    @Override
    public final void onResult(String response) {
        // A null response and an empty one each take their own logging branch, and neither reaches
        // the parser or the store.
        if (response == null)
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decodeText("").intern(), decodeText("").intern(), decodeText("").intern());
        else if (response.length() == 0)
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decodeText("").intern(), decodeText("").intern(), decodeText("").intern());
        else
            try {
                // The JSONObject constructor throws JSONException when the text is not a JSON
                // object, which skips the store and goes to the catch block.
                JSONObject json = new JSONObject(response);
                NameGenderData data = new NameGenderData();
                data.name = json.get(decodeText("").intern()).toString();
                // Gender is the one optional field: isNull covers both a missing key and a JSON
                // null, leaving gender at its NameGenderData default, while get throws
                // JSONException when a required field is missing.
                if (!json.isNull(decodeText("").intern()))
                    data.gender = json.get(decodeText("").intern()).toString();
                // Probability and count pass through toString and are then parsed, so a JSON
                // number or a numeric string both work; a non-numeric value throws
                // NumberFormatException, which this catch block does not handle.
                data.probability = Float.valueOf(json.get(decodeText("").intern()).toString());
                data.count = Integer.valueOf(json.get(decodeText("").intern()).toString());
                // Storing happens only after every required field has parsed, so a partly filled
                // record does not reach profileStore.
                this.profileStore.storeData(decodeText("").intern(), data);
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                        decodeText("").intern(), decodeText("").intern(), decodeText("").intern());
            } catch (JSONException exception) {
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                        decodeText("").intern(), decodeText("").intern(), decodeText("").intern());
            }
    }

    // Deciphers the text two chars at a time; the first decoded char holds the length
    private static String decodeText(String text) {
        char[] input = text.toCharArray();
        char[] output = new char[input.length];
        char[] pair = new char[2];
        // Walks the input in steps of two and deciphers each pair in place in the reused pair
        // buffer, so the input length must be even.
        for (int k = 0; k < input.length; k += 2) {
            pair[0] = input[k];
            pair[1] = input[(k + 1)];
            BlockDecipher.decipherBlock(pair, keyC, keyA, keyB, keyD);
            output[k] = pair[0];
            output[(k + 1)] = pair[1];
        }
        // The first deciphered char gives the payload length, so a decoded first char of 3 returns
        // output[1] through output[3].
        char length = output[0];
        return new String(output, 1, length);
    }
}
