package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.usersleepdetection.UserSleepDetection;

import android.location.Location;

public final class ConfigReader {
    private static char[] decodeKey;
    private static long decodeSeed;

    static {
        initDecodeTables();
    }

    public static void loadSettings(final UserState state, final PropertyStore store) {
        state.storedLong1 = store.getLong(decodeString(13, '\u5861', 0).intern(), 0L);
        final String text1Key = decodeString(12, '\ua6a2', 13).intern();
        String text1 = store.properties.getProperty(text1Key);
        if(text1 == null) {
            text1 = "";
        }

        state.storedText1 = text1;
        state.storedFlag1 = store.getBoolean(decodeString(19, '\u4d9f', 25).intern(), false);
        state.storedLong2 = store.getLong(decodeString(22, '\u20ef', 44).intern(), 0L);
        SettingsHolder.getInstance().sharedFlag = store.getBoolean(decodeString(35, '\u0000', 66).intern(), false);
        SettingsHolder.getInstance().sharedLong = state.storedLong2;
        final float latitude1 = store.getFloat(decodeString(26, '\ua25f', 101).intern(), -1000f);
        final float longitude1 = store.getFloat(decodeString(27, '\u4850', 127).intern(), -1000f);
        final float accuracy1 = store.getFloat(decodeString(26, '\u0000', 154).intern(), -1f);
        final long time1 = store.getLong(decodeString(27, '\u0000', 180).intern(), 0L);
        if(latitude1 != -1000f && longitude1 != -1000f) {
            state.storedLocation1 = new Location(decodeString(8, '\u434e', 207).intern());
            state.storedLocation1.setLatitude(latitude1);
            state.storedLocation1.setLongitude(longitude1);
            state.storedLocation1.setAccuracy(accuracy1);
            state.storedLocation1.setTime(time1);
        }

        final float latitude2 = store.getFloat(decodeString(19, '\u0000', 215).intern(), -1000f);
        final float longitude2 = store.getFloat(decodeString(20, '\u7a84', 234).intern(), -1000f);
        final float accuracy2 = store.getFloat(decodeString(19, '\u0000', 254).intern(), -1f);
        final long time2 = store.getLong(decodeString(20, '\u6ef4', 273).intern(), 0L);
        if(latitude2 != -1000f && longitude2 != -1000f) {
            state.storedLocation2 = new Location(decodeString(8, '\u434e', 207).intern());
            state.storedLocation2.setLatitude(latitude2);
            state.storedLocation2.setLongitude(longitude2);
            state.storedLocation2.setAccuracy(accuracy2);
            state.storedLocation2.setTime(time2);
        }

        final float latitude3 = store.getFloat(decodeString(18, '\u0000', 293).intern(), -1000f);
        final float longitude3 = store.getFloat(decodeString(19, '\u47e0', 311).intern(), -1000f);
        final float accuracy3 = store.getFloat(decodeString(18, '\u3083', 330).intern(), -1f);
        final long time3 = store.getLong(decodeString(19, '\u0000', 348).intern(), 0L);
        if(latitude3 != -1000f && longitude3 != -1000f) {
            state.storedLocation3 = new Location(decodeString(8, '\u434e', 207).intern());
            state.storedLocation3.setLatitude(latitude3);
            state.storedLocation3.setLongitude(longitude3);
            state.storedLocation3.setAccuracy(accuracy3);
            state.storedLocation3.setTime(time3);
        }

        final float latitude4 = store.getFloat(decodeString(24, '\u0000', 367).intern(), -1000f);
        final float longitude4 = store.getFloat(decodeString(25, '\uc698', 391).intern(), -1000f);
        final float accuracy4 = store.getFloat(decodeString(24, '\u0000', 416).intern(), -1f);
        final long time4 = store.getLong(decodeString(25, '\u0000', 440).intern(), 0L);
        if(latitude4 != -1000f && longitude4 != -1000f) {
            state.storedLocation4 = new Location(decodeString(8, '\u434e', 207).intern());
            state.storedLocation4.setLatitude(latitude4);
            state.storedLocation4.setLongitude(longitude4);
            state.storedLocation4.setAccuracy(accuracy4);
            state.storedLocation4.setTime(time4);
        }

        final float latitude5 = store.getFloat(decodeString(24, '\u6fdb', 465).intern(), -1000f);
        final float longitude5 = store.getFloat(decodeString(25, '\u4f71', 489).intern(), -1000f);
        final float accuracy5 = store.getFloat(decodeString(24, '\u0000', 514).intern(), -1f);
        final long time5 = store.getLong(decodeString(25, '\ua95b', 538).intern(), 0L);
        if(latitude5 != -1000f && longitude5 != -1000f) {
            state.storedLocation5 = new Location(decodeString(8, '\u434e', 207).intern());
            state.storedLocation5.setLatitude(latitude5);
            state.storedLocation5.setLongitude(longitude5);
            state.storedLocation5.setAccuracy(accuracy5);
            state.storedLocation5.setTime(time5);
        }

        state.storedLong3 = store.getLong(decodeString(27, '\u0000', 563).intern(), 0L);
        state.storedLong4 = store.getLong(decodeString(13, '\u2bf9', 590).intern(), 0L);
        state.storedInt1 = store.getInt(decodeString(26, '\u0000', 603).intern(), 0);
        state.storedLong5 = store.getLong(decodeString(34, '\u0000', 629).intern(), 0L);
        final String text2Key = decodeString(14, '\u0000', 663).intern();
        String text2 = store.properties.getProperty(text2Key);
        if(text2 == null) {
            text2 = "";
        }

        state.storedText2 = text2;
        state.storedDouble = store.getDouble(decodeString(22, '\u0000', 677).intern(), 0.0);
        state.storedInt2 = store.getInt(decodeString(17, '\ub875', 699).intern(), -1);
        state.storedInt3 = store.getInt(decodeString(22, '\u0000', 716).intern(), -1);
        state.storedInt4 = store.getInt(decodeString(8, '\u1979', 738).intern(), -1);
        state.storedFloat1 = store.getFloat(decodeString(13, '\u0000', 746).intern(), 0f);
        state.storedFloat2 = store.getFloat(decodeString(21, '\u0000', 759).intern(), -1f);
        state.storedFloat3 = store.getFloat(decodeString(21, '\uc973', 780).intern(), 0f);
        state.storedFloat4 = store.getFloat(decodeString(25, '\u0000', 801).intern(), 0f);
        state.storedInt5 = store.getInt(decodeString(21, '\u2b7a', 826).intern(), 0);
        state.storedInt6 = store.getInt(decodeString(16, '\u0000', 847).intern(), 0);
        state.storedLong6 = store.getLong(decodeString(17, '\u0000', 863).intern(), 0L);
        state.storedFlag2 = store.getBoolean(decodeString(12, '\u0000', 880).intern(), false);
        state.storedFlag3 = store.getBoolean(decodeString(15, '\u1463', 892).intern(), false);
        state.storedFlag4 = store.getBoolean(decodeString(16, '\u4ddf', 907).intern(), false);
        state.storedFlag5 = store.getBoolean(decodeString(24, '\u0000', 923).intern(), false);
        state.storedFlag6 = store.getBoolean(decodeString(22, '\u0000', 947).intern(), false);
        final String text3Key = decodeString(16, '\u336c', 969).intern();
        final String text3Default = decodeString(17, '\u0000', 985).intern();
        String text3 = store.properties.getProperty(text3Key);
        if(text3 == null) {
            text3 = text3Default;
        }

        state.storedText3 = text3;
        state.storedFlag7 = store.getBoolean(decodeString(19, '\u0000', 1002).intern(), false);
        final String text4Key = decodeString(16, '\u0000', 1021).intern();
        final String text4Default = decodeString(6, '\uda7d', 1037).intern();
        String text4 = store.properties.getProperty(text4Key);
        if(text4 == null) {
            text4 = text4Default;
        }

        state.storedText4 = text4;
        state.storedFlag8 = store.getBoolean(decodeString(19, '\u0000', 1043).intern(), false);
        state.storedFlag9 = store.getBoolean(decodeString(21, '\u0000', 1062).intern(), false);
        state.storedFlag10 = store.getBoolean(decodeString(22, '\u18aa', 1083).intern(), false);
        state.storedFlag11 = store.getBoolean(decodeString(23, '\u08a1', 1105).intern(), false);
        state.storedFlag12 = store.getBoolean(decodeString(20, '\u0000', 1128).intern(), false);
        state.storedFlag13 = store.getBoolean(decodeString(22, '\u1d17', 1148).intern(), false);
        state.storedInt7 = store.getInt(decodeString(14, '\u0000', 1170).intern(), 6);
        state.storedInt8 = store.getInt(decodeString(12, '\u5381', 1184).intern(), 10);
        state.storedFlag14 = store.getBoolean(decodeString(10, '\u0000', 1196).intern(), false);
        state.storedLong7 = store.getLong(decodeString(13, '\u5222', 1206).intern(), 0L);
        state.storedFlag15 = store.getBoolean(decodeString(17, '\u2d3d', 1219).intern(), false);
        state.storedFlag16 = store.getBoolean(decodeString(18, '\u3ec1', 1236).intern(), false);
        final String text5Key = decodeString(15, '\u0000', 1254).intern();
        String text5 = store.properties.getProperty(text5Key);
        if(text5 == null) {
            text5 = "";
        }

        state.storedText5 = text5;
        final String text6Key = decodeString(11, '\u0000', 1269).intern();
        String text6 = store.properties.getProperty(text6Key);
        if(text6 == null) {
            text6 = "";
        }

        state.storedText6 = text6;
        state.storedFlag17 = store.getBoolean(decodeString(14, '\u0000', 1280).intern(), false);
        state.storedFlag18 = store.getBoolean(decodeString(15, '\u0000', 1294).intern(), false);
        state.storedFlag19 = store.getBoolean(decodeString(16, '\u0000', 1309).intern(), false);
        state.storedFlag20 = store.getBoolean(decodeString(16, '\ucadf', 1325).intern(), false);
        state.storedFlag21 = store.getBoolean(decodeString(16, '\ud244', 1341).intern(), false);
        state.storedFlag22 = store.getBoolean(decodeString(20, '\u0000', 1357).intern(), false);
        final String text7Key = decodeString(10, '\u0000', 1377).intern();
        String text7 = store.properties.getProperty(text7Key);
        if(text7 == null) {
            text7 = "";
        }

        state.storedText7 = text7;
        final String text8Key = decodeString(17, '\u0000', 1387).intern();
        String text8 = store.properties.getProperty(text8Key);
        if(text8 == null) {
            text8 = "";
        }

        state.storedText8 = text8;
        final String text9Key = decodeString(14, '\u0000', 1404).intern();
        String text9 = store.properties.getProperty(text9Key);
        if(text9 == null) {
            text9 = "";
        }

        state.storedText9 = text9;
        state.storedFlag23 = store.getBoolean(decodeString(9, '\u7068', 1418).intern(), false);
        state.storedLong8 = store.getLong(decodeString(17, '\u0000', 1427).intern(), 15L);
        state.storedLong9 = store.getLong(decodeString(17, '\u0000', 1444).intern(), 100L);
        state.storedLong10 = store.getLong(decodeString(23, '\u0000', 1461).intern(), 100L);
        state.storedLong11 = store.getLong(decodeString(18, '\u0000', 1484).intern(), 0L);
        state.storedLong12 = store.getLong(decodeString(16, '\u6c84', 1502).intern(), 24L);
        state.storedLong13 = store.getLong(decodeString(22, '\u0000', 1518).intern(), 15L);
        state.storedLong14 = store.getLong(decodeString(20, '\u0000', 1540).intern(), 15L);
        state.storedLong15 = store.getLong(decodeString(17, '\ubf8c', 1560).intern(), 15L);
        state.storedLong16 = store.getLong(decodeString(18, '\u0000', 1577).intern(), 60L);
        state.storedLong17 = store.getLong(decodeString(19, '\u0000', 1595).intern(), 30L);
        state.storedLong18 = store.getLong(decodeString(24, '\u43de', 1614).intern(), 120L);
        state.storedLong19 = store.getLong(decodeString(24, '\u337e', 1638).intern(), 50L);
        state.storedLong20 = store.getLong(decodeString(21, '\u0000', 1662).intern(), 0L);
        state.storedInt9 = store.getInt(decodeString(19, '\u0000', 1683).intern(), 5);
        state.storedLong21 = store.getLong(decodeString(22, '\u0000', 1702).intern(), 10L);
        state.storedLong22 = store.getLong(decodeString(20, '\u0000', 1724).intern(), 3600L);
        state.storedLong23 = store.getLong(decodeString(27, '\u0000', 1744).intern(), 0L);
        final String text10Key = decodeString(15, '\u00cd', 1771).intern();
        String text10 = store.properties.getProperty(text10Key);
        if(text10 == null) {
            text10 = "";
        }

        state.storedText10 = text10;
        state.storedLong24 = store.getLong(decodeString(26, '\u0000', 1786).intern(), 0L);
        state.storedLong25 = store.getLong(decodeString(26, '\u0000', 1812).intern(), 0L);
        state.storedLong26 = store.getLong(decodeString(22, '\u7bbc', 1838).intern(), 0L);
        state.storedLong27 = store.getLong(decodeString(23, '\ue8aa', 1860).intern(), 0L);
        state.storedLong28 = store.getLong(decodeString(27, '\u0000', 1883).intern(), 0L);
        state.storedLong29 = store.getLong(decodeString(32, '\u0000', 1910).intern(), 0L);
        state.storedLong30 = store.getLong(decodeString(25, '\u7172', 1942).intern(), 0L);
        state.storedLong31 = store.getLong(decodeString(25, '\u3979', 1967).intern(), 0L);
        state.storedLong32 = store.getLong(decodeString(34, '\u9e6f', 1992).intern(), 0L);
        state.storedLong33 = store.getLong(decodeString(12, '\ub7b2', 2026).intern(), 0L);
        state.userSleepStateInfo = (UserSleepDetection.UserSleepStateInfo)store.getObject(decodeString(22, '\u0000', 2038).intern());
        state.storedInt10 = store.getInt(decodeString(20, '\u0000', 2060).intern(), 0);
        state.storedFlag24 = store.getBoolean(decodeString(18, '\u0000', 2080).intern(), false);
        state.storedLong34 = store.getLong(decodeString(16, '\udf66', 2098).intern(), 0L);
        state.storedLong35 = store.getLong(decodeString(14, '\u0000', 2114).intern(), 0L);
        state.storedLong36 = store.getLong(decodeString(28, '\u0000', 2128).intern(), 0L);
        state.storedLong37 = store.getLong(decodeString(39, '\u4657', 2156).intern(), 0L);
        state.storedLong38 = store.getLong(decodeString(26, '\u0000', 2195).intern(), 0L);
        final String mobilityTextKey = decodeString(25, '\ue785', 2221).intern();
        String mobilityText = store.properties.getProperty(mobilityTextKey);
        if(mobilityText == null) {
            mobilityText = "";
        }

        state.mobilityValue = MobilityService.fromStoredString(mobilityText);
        final String text11Key = decodeString(14, '\u0000', 2246).intern();
        final String text11Default = decodeString(2, '\u2755', 2260).intern();
        String text11 = store.properties.getProperty(text11Key);
        if(text11 == null) {
            text11 = text11Default;
        }

        state.storedText11 = text11;
    }

    // Decodes one entry of the encoded string table.
    private static String decodeString(int length, char charKey, int baseIndex) {
        char[] decoded = new char[length];
        int i = 0;
        while (i < length) {
            decoded[i] = (char) (((i * decodeSeed) ^ charKey) ^ decodeKey[baseIndex + i]);
            i++;
        }
        return new String(decoded);
    }

    private static void initDecodeTables() {
        decodeKey = new char[]{};
        decodeSeed = -7387081626055336942L;
    }
}
