package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;

public final class LocationFetcher {

    public final void fetchAndBroadcast(final MobilityService service, final double latitude, final double longitude, final double altitiude, final double accuracy) {
        new Thread(
                new Runnable() {
                    private static long seed = -595452713686744095L;
                    private static int counter = 1;

                    @Override
                    public final void run() {
                        int accuracyMeters = 0;
                        String result = HttpUtils.fetchFromUrl(Double.toString(latitude), Double.toString(longitude), Double.toString(altitiude), Double.toString(accuracy), decode("").intern());
                        if ((counter + 51) % 2 != 0) {
                            ;
                        }
                        if (result != null && !result.equals("")) {
                            final XmlDocument xml = new XmlDocument(result);
                            try {
                                if (xml.document != null)
                                    accuracyMeters = Integer.valueOf(
                                            xml.document.getElementsByTagName(XmlDocument.decodeText().intern()).item(0).
                                                    getFirstChild().getNodeValue());
                            } catch (NullPointerException | NumberFormatException e) {
                                // no usable value in the reply: 0 is broadcast
                            }
                        }
                        final Intent intent = new Intent(ExtrasKeys.RESULT_ACTION);
                        intent.putExtra(decode("").intern(), accuracyMeters);
                        service.sendBroadcast(intent);
                    }

                    private static String decode(String toDecode) {
                        final char[] chars = toDecode.toCharArray();
                        final char key = chars[0];
                        final int length = chars.length;
                        final char[] result = new char[length - 1];
                        int i = 1;
                        while (i < length) {
                            final int index = i - 1;
                            final int v1 = i;
                            final long v2 = v1 * key;
                            final long v3 = chars[v1];
                            final long v4 = v2 ^ v3;
                            final long v5 = v4 ^ seed;
                            final int v6 = (int) v5;
                            final char c = (char) v6;
                            result[index] = c;
                            i = v1 + 1;
                        }
                        return new String(result);
                    }

                }).
                start();
    }
}
