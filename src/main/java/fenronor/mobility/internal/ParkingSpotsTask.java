/*
 * Fetches parking spots near a coordinate in the background and broadcasts them. doInBackground
 * builds a request string from a label, the latitude, the longitude and an optional nonzero
 * number. It sends that string through HttpUtils.getText against HttpUtils.urlBase and passes the
 * response text together with the caller's Intent to onPostExecute. onPostExecute parses the text
 * into RTParkingSpot objects, attaches them to that Intent as a parcelable list and sends it with
 * the service's sendBroadcast.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.util.RTParkingSpot;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

public final class ParkingSpotsTask extends AsyncTask<Object, Integer, Object[]> {
    private static char cipherMask = '\u4bc2';
    private static int evenCounter = 0;
    private static int oddCounter = 1;
    private MobilityService service;

    @Override
    protected final void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        // The result array holds the response text at index 0 and the Intent at index 1, the order
        // in which doInBackground builds it.
        String response = (String) result[0];
        ArrayList spots = new ArrayList();
        String[] split = response.split(decode(-1867003376, "", "", "", '\ue551').intern());
        String rowSeparator = decode(943644865, "", "", "", '\u1e75').intern();
        // Parsing runs only when the first split yields at least one piece and the response is not
        // empty. Otherwise an empty list is still attached and broadcast.
        switch (split.length <= 0 ? 1 : 0) {
            case 0:
                switch (response.equals("") ? 0 : 1) {
                    case 1:
                        // Only the first piece of the response is used. Its rows are read from
                        // index 1, so row 0 is never parsed.
                        split = split[0].split(rowSeparator);
                        for (int i = 1; i < split.length; i++) {
                            String[] columns = split[i].split(decode(1625436225, "", "", "", '\uea99').intern());
                            // Each row needs ten columns: latitude, longitude, two ints, four
                            // flags (any nonzero value counts as true) and two more ints, the last
                            // widened to long. A row with too few columns or a non-numeric value
                            // throws and is dropped, and the other rows are kept.
                            try {
                                double latitude = Double.parseDouble(columns[0]);
                                double longitude = Double.parseDouble(columns[1]);
                                int value2 = Integer.valueOf(columns[2]);
                                int value3 = Integer.valueOf(columns[3]);
                                boolean flag4 = Integer.parseInt(columns[4]) != 0;
                                boolean flag5 = Integer.parseInt(columns[5]) != 0;
                                boolean flag6 = Integer.parseInt(columns[6]) != 0;
                                boolean flag7 = Integer.parseInt(columns[7]) != 0;
                                int value8 = Integer.valueOf(columns[8]);
                                long value9 = Integer.valueOf(columns[9]).intValue();
                                RTParkingSpot parkingSpot = new RTParkingSpot(latitude, longitude, value2, value3, flag4, flag5, flag6, flag7, value8, value9);
                                spots.add(parkingSpot);
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
                break;
        }
        Intent intent = (Intent) result[1];
        intent.putParcelableArrayListExtra(decode(698043554, "", "", "", '\u3aa2').intern(), spots);
        this.service.sendBroadcast(intent);
    }

    public ParkingSpotsTask(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string literal.
    private static String decode(int delta, String seed, String data, String keySource, char mask) {
        int next = evenCounter + 3;
        oddCounter = next % 128;
        char[] keyChars = (next % 2 == 0 ? keySource.toCharArray() : keySource.toCharArray());
        char[] input = data.toCharArray();
        char[] state = (char[]) seed.toCharArray().clone();
        char[] key = (char[]) keyChars.clone();
        state[0] = (char) (state[0] ^ mask);
        key[2] = (char) (key[2] + ((char) delta));
        char[] output = new char[input.length];
        for (int i = 0; i < input.length; i++) {
            StreamCipher.advance(state, key, i);
            output[i] = (char) ((long) (input[i] ^ state[(i + 3) % 4]) ^ cipherMask);
        }
        return new String(output);
    }

    @Override
    protected final Object[] doInBackground(Object... params) {
        double latitude = (Double) params[0];
        double longitude = (Double) params[1];
        String label = (String) params[2];
        long optionalValue = (Long) params[3];
        Intent intent = (Intent) params[4];
        String request = decode(-262194659, "", "", "", '\u5c6f').intern() + label + decode(0, "", "", "", '\uad5d').intern() + latitude + decode(1330223327, "", "", "", '\0').intern() + longitude;
        // The number is appended after its own separator only when it is nonzero, so with 0 the
        // request carries just the label and the coordinates.
        switch (optionalValue == 0L ? 41 : 32) {
            case 41:
                break;
            default:
                int next = oddCounter + 109;
                evenCounter = next % 128;
                switch (next % 2 == 0 ? 1 : 0) {
                    case 0:
                        request = request + decode(-2024413898, "", "", "", '\0').intern() + optionalValue;
                        break;
                    default:
                        request = request + decode(-2024413898, "", "", "", '\0').intern() + optionalValue;
                        break;
                }
                break;
        }
        // Every space in the request, including any in the label, becomes an underscore before
        // sending.
        String encoded = request.replace(' ', '_');
        String baseUrl = HttpUtils.urlBase;
        decode(0, "", "", "", '\0').intern();
        return new Object[]{HttpUtils.getText(baseUrl, encoded, 30000), intent};
    }
}
