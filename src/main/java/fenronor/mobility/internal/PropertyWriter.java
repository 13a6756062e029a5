/*
 * Collects named values into one java.util.Properties instance and renders them as a single
 * string. Each setter derives its key with decode(), which rebuilds a string from a slice of the
 * shared static keyTable, and stores the value under that interned key. Numeric and position
 * setters turn their arguments into text with String.valueOf first. toPropertyString() then walks
 * every stored key and joins each name and value with two single-character separators, which are
 * also decoded from the table. The static initializer must fill keyTable and initKey before any
 * decode() call.
 */
package fenronor.mobility.internal;

import java.util.Enumeration;
import java.util.Properties;

public final class PropertyWriter {
    /**
     * Owned by this instance and created once in the constructor. Setting a key that is already
     * present replaces its value, so each key holds at most one entry.
     */
    private Properties properties;

    /**
     * Multiplied by the character index inside decode(); only the low 16 bits of each product
     * survive the char cast.
     */
    private static long initKey;
    /**
     * Source characters for every key and separator. The slices the methods read sit back to back,
     * for example 0–4, then 5–15, then 16–22. The last slice starts at 1412 and is 14 long, so
     * decode() needs at least 1426 entries here.
     */
    private static char[] keyTable;
    // Step counters updated by decode() and toPropertyString(); they do not affect any result.
    private static int decodeCounter;
    /**
     * Both counters are static, so every instance and every thread updates the same two fields.
     */
    private static int dumpCounter;

    static {
        // Runs before the counters are seeded, so the tables exist before any instance can call
        // decode().
        initTables();
        decodeCounter = 0;
        dumpCounter = 1;
    }

    /**
     * Runs once, from the static initializer; decode() reads both fields as they stand after this.
     */
    private static void initTables() {
        keyTable = new char[]{};
        initKey = 2858117785177004028L;
    }

    /**
     * Builds a string of _length characters from keyTable[_off] through keyTable[_off + _length -
     * 1]. Each character is the table entry XORed with (i * initKey) and with _initCipher, then
     * cast to char. At i = 0 the product is zero, so the first character is just keyTable[_off] ^
     * _initCipher. When _initCipher is 0, only the index term changes the table entry. A slice
     * that runs past the table end throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(int _length, char _initCipher, int _off) {
        char[] charArray = new char[_length];
        for (int  i = 0;i < _length; i++) {
            // Reads the counter that toPropertyString() writes. Starting from dumpCounter = 1,
            // this gives (1 + 15) % 128 = 16.
            int step = dumpCounter + 15;
            decodeCounter = step % 128;
            charArray[i] = (char)((keyTable[_off+i]) ^ (i * initKey) ^ _initCipher);
        }
        return new String(charArray);
    }

    /**
     * Each instance starts empty, so toPropertyString() on a fresh object returns "".
     */
    public PropertyWriter() {

        properties = new Properties();
    }


    
    /**
     * The int is stored as its decimal text, so -7 becomes "-7". intern() returns the one
     * canonical instance of the decoded key, so equal keys share a single String object.
     */
    public final void setInt01(int value ) {
    properties.setProperty(decode(5, (char)14627, 0).intern() , String.valueOf( value ));
    }

    
    /**
     * All long setters work the same way. String.valueOf gives a text that is never null, so these
     * setters cannot fail on their value.
     */
    public final void setLong01(long value) {
    properties.setProperty(decode(11, (char)0, 5).intern() , String.valueOf( value ) );
    }
    
    
    
    public final void setLong02(long value) {
    properties.setProperty(decode(7, (char)48544, 16).intern() , String.valueOf( value ) );
    }
    
    
    
    public final void setLong03(long value) {
    properties.setProperty(decode(7, (char)61069, 23).intern() , String.valueOf( value ) );
    }
    
    
    
    /**
     * The text is stored as given. Properties extends Hashtable, so a null value throws
     * NullPointerException and leaves the map unchanged.
     */
    public final void setText01(String value) {
    properties.setProperty(decode(10, (char)0, 30).intern() , value);
    }
    
    
    
    public final void setLong04(long value) {
    properties.setProperty(decode(10, (char)33692, 40).intern() , String.valueOf( value ) );
    }
    
    
    
    public final void setText02(String value) {
    properties.setProperty(decode(5, (char)0, 50).intern() , value);
    }
    
    
    
    public final void setLong05(long value) {
    properties.setProperty(decode(13, (char)0, 55).intern() , String.valueOf( value ) );
    }
    
    
    
    public final void setText03(String value) {
    properties.setProperty(decode(12, (char)21246, 68).intern() , value);
    }
    
    
    
    public final void setText04(String value) {
    properties.setProperty(decode(12, (char)36820, 80).intern() , value);
    }
    
    
    
    public final void setText05(String value) {
    properties.setProperty(decode(16, (char)0, 92).intern() , value);
    }
    
    
    
    public final void setText06(String value) {
    properties.setProperty(decode(6, (char)0, 108).intern() , value);
    }
    
    
    
    public final void setText07(String value) {
    properties.setProperty(decode(14, (char)51784, 114).intern() , value);
    }
    
    
    
    public final void setText08(String value) {
    properties.setProperty(decode(10, (char)0, 128).intern() , value);
    }
    
    
    
    public final void setText09(String value) {
    properties.setProperty(decode(7, (char)13383, 138).intern() , value);
    }
    
    
    
    public final void setText10(String value) {
    properties.setProperty(decode(10, (char)0, 145).intern() , value);
    }
    
    
    
    public final void setText11(String value) {
    properties.setProperty(decode(7, (char)0, 155).intern() , value);
    }
    
    
    
    public final void setText12(String value) {
    properties.setProperty(decode(11, (char)0, 162).intern() , value);
    }
    
    
    
    /**
     * Writes three entries in one call, under three consecutive table slices (173, 185 and 198).
     * Each double is stored in Double.toString form, so 52.5 becomes "52.5" and NaN becomes "NaN".
     * An exception in a later decode() leaves the earlier coordinates already stored.
     */
    public final void setPosition(double latitude, double longitude, double altitude) {
    properties.setProperty(decode(12, (char)0, 173).intern(), String.valueOf(latitude));
    properties.setProperty(decode(13, (char)59918, 185).intern(), String.valueOf(longitude));
    properties.setProperty(decode(14, (char)44569, 198).intern(), String.valueOf(altitude));
    }
    
    
    
    public final void setInt02(int value ) {
    properties.setProperty(decode(14, (char)20240, 212).intern() , String.valueOf( value ));
    }
    
    
    
    public final void setText13(String value) {
    properties.setProperty(decode(11, (char)0, 226).intern() , value);
    }
    
    
    
    public final void setText14(String value) {
    properties.setProperty(decode(7, (char)0, 237).intern() , value);
    }
    
    
    
    public final void setText15(String value) {
    properties.setProperty(decode(9, (char)28788, 244).intern() , value);
    }
    
    
    
    /**
     * Negative zero keeps its sign in the stored text as "-0.0", so it differs from "0.0".
     */
    public final void setDouble01(double value) { 
    properties.setProperty(decode(14, (char)0, 253).intern(), String.valueOf(value));
    }
    
    
    
    public final void setDouble02(double value) { 
    properties.setProperty(decode(15, (char)7772, 267).intern(), String.valueOf(value));
    }

    
    public final void setInt03(int value ) {
    properties.setProperty(decode(15, (char)29733, 282).intern() , String.valueOf( value ));
    }
    
    
    
    public final void setInt04(int value ) {
    properties.setProperty(decode(9, (char)0, 297).intern() , String.valueOf( value ));
    }
    
    
    
    public final void setLong06(long value ) {
    properties.setProperty(decode(8, (char)58884, 306).intern() , String.valueOf( value ) );
    }
    
    
    
    public final void setText16(String value) {
    properties.setProperty(decode(14, (char)24510, 314).intern() , value);
    }
    
    
    
    public final void setText17(String value) {
    properties.setProperty(decode(21, (char)19434, 328).intern() , value);
    }
    
    
    
    public final void setText18(String value) {
    properties.setProperty(decode(12, (char)0, 349).intern() , value);
    }
    
    
    
    public final void setText19(String value) {
    properties.setProperty(decode(16, (char)64531, 361).intern() , value);
    }
    
    
    
    public final void setText20(String value) {
    properties.setProperty(decode(17, (char)0, 377).intern() , value);
    }
    
    
    
    public final void setText21(String value) {
    properties.setProperty(decode(16, (char)56122, 394).intern() , value);
    }
    
    
    
    /**
     * Reads slice 410, which comes before the slice used by setText22. The key therefore depends
     * on the offset passed here, not on the number in the method name.
     */
    public final void setText23(String value) {
    properties.setProperty(decode(16, (char)11400, 410).intern() , value);
    }
    
    
    
    public final void setText22(String value) {
    properties.setProperty(decode(22, (char)30585, 426).intern() , value);
    }
    
    
    
    public final void setText24(String value) {
    properties.setProperty(decode(17, (char)9832, 448).intern() , value);
    }
    
    
    
    public final void setText25(String value) {
    properties.setProperty(decode(15, (char)0, 465).intern() , value);
    }
    
    
    
    public final void setText26(String value) {
    properties.setProperty(decode(21, (char)16466, 480).intern() , value);
    }
    
    
    
    public final void setText27(String value) {
    properties.setProperty(decode(19, (char)0, 501).intern() , value);
    }
    
    
    
    public final void setText28(String value) {
    properties.setProperty(decode(16, (char)0, 520).intern() , value);
    }
    
    
    
    public final void setText29(String value) {
    properties.setProperty(decode(17, (char)10044, 536).intern() , value);
    }
    
    
    
    public final void setText30(String value) {
    properties.setProperty(decode(18, (char)0, 553).intern() , value);
    }
    
    
    
    public final void setText31(String value) {
    properties.setProperty(decode(20, (char)32695, 571).intern() , value);
    }
    
    
    
    public final void setText32(String value) {
    properties.setProperty(decode(23, (char)0, 591).intern() , value);
    }
    
    
    
    public final void setText33(String value) {
    properties.setProperty(decode(23, (char)0, 614).intern() , value);
    }
    
    
    
    public final void setText34(String value) {
    properties.setProperty(decode(11, (char)0, 637).intern() , value);
    }
    
    
    
    public final void setText35(String value) {
    properties.setProperty(decode(14, (char)52609, 648).intern() , value);
    }
    
    
    
    public final void setText36(String value) {
    properties.setProperty(decode(11, (char)65065, 662).intern() , value);
    }
    
    
    
    public final void setText37(String value) {
    properties.setProperty(decode(22, (char)0, 673).intern() , value);
    }
    
    
    
    public final void setText38(String value) {
    properties.setProperty(decode(11, (char)50375, 695).intern() , value);
    }
    
    
    
    public final void setText39(String value) {
    properties.setProperty(decode(11, (char)0, 706).intern() , value);
    }
    
    
    
    public final void setText40(String value) {
    properties.setProperty(decode(8, (char)64589, 717).intern() , value);
    }
    
    
    
    public final void setText41(String value) {
    properties.setProperty(decode(15, (char)24807, 725).intern() , value);
    }
    
    
    
    public final void setText42(String value) {
    properties.setProperty(decode(24, (char)0, 740).intern() , value);
    }
    
    
    
    public final void setText43(String value) {
    properties.setProperty(decode(20, (char)62789, 764).intern() , value);
    }
    
    
    
    public final void setText44(String value) {
    properties.setProperty(decode(20, (char)0, 784).intern() , value);
    }
    
    
    
    public final void setText45(String value) {
    properties.setProperty(decode(12, (char)19398, 804).intern() , value);
    }
    
    
    
    public final void setText46(String value) {
    properties.setProperty(decode(13, (char)0, 816).intern() , value);
    }
    
    
    
    public final void setText47(String value) {
    properties.setProperty(decode(15, (char)0, 829).intern() , value);
    }
    
    
    
    public final void setText48(String value) {
    properties.setProperty(decode(23, (char)42381, 844).intern() , value);
    }
    
    
    
    public final void setText49(String value) {
    properties.setProperty(decode(12, (char)7223, 867).intern() , value);
    }
    
    
    
    public final void setText50(String value) {
    properties.setProperty(decode(21, (char)0, 879).intern() , value);
    }
    
    
    
    public final void setText51(String value) {
    properties.setProperty(decode(10, (char)0, 900).intern() , value);
    }
    
    
    
    public final void setText52(String value) {
    properties.setProperty(decode(22, (char)0, 910).intern() , value);
    }
    
    
    
    public final void setText53(String value) {
    properties.setProperty(decode(13, (char)62395, 932).intern() , value);
    }
    
    
    
    public final void setText54(String value) {
    properties.setProperty(decode(17, (char)0, 945).intern() , value);
    }
    
    
    
    public final void setText55(String value) {
    properties.setProperty(decode(14, (char)0, 962).intern() , value);
    }
    
    
    
    public final void setText56(String value) {
    properties.setProperty(decode(19, (char)0, 976).intern() , value);
    }
    
    
    
    public final void setText57(String value) {
    properties.setProperty(decode(21, (char)0, 995).intern() , value);
    }
    
    
    
    public final void setText58(String value) {
    properties.setProperty(decode(20, (char)58009, 1016).intern() , value);
    }
    
    
    
    public final void setText59(String value) {
    properties.setProperty(decode(17, (char)40715, 1036).intern() , value);
    }
    
    
    
    public final void setText60(String value) {
    properties.setProperty(decode(19, (char)0, 1053).intern() , value);
    }
    
    
    
    public final void setText61(String value) {
    properties.setProperty(decode(16, (char)0, 1072).intern() , value);
    }
    
    
    
    public final void setText62(String value) {
    properties.setProperty(decode(15, (char)0, 1088).intern() , value);
    }
    
    
    
    public final void setText63(String value) {
    properties.setProperty(decode(20, (char)0, 1103).intern() , value);
    }
    
    
    
    public final void setText64(String value) {
    properties.setProperty(decode(23, (char)14749, 1123).intern() , value);
    }
    
    
    
    public final void setText65(String value) {
    properties.setProperty(decode(16, (char)0, 1146).intern() , value);
    }
    
    
    
    public final void setText66(String value) {
    properties.setProperty(decode(21, (char)46852, 1162).intern() , value);
    }
    
    
    
    public final void setText67(String value) {
    properties.setProperty(decode(17, (char)51009, 1183).intern() , value);
    }
    
    
    
    /**
     * Produces one flat string. It holds each entry as name, then the decoded separator, then the
     * value, then the decoded terminator. Empty properties give an empty string.
     */
    public final String toPropertyString() {
        StringBuffer sb = new StringBuffer();
        // propertyNames() also yields keys from any default Properties. Its order follows the hash
        // table, not the order of the setter calls, so callers should not depend on the entry
        // order.
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            // Feeds back on decodeCounter. With decodeCounter = 16, dumpCounter becomes (16 + 115)
            // % 128 = 3.
            int step = decodeCounter + 115;
            dumpCounter = step % 128;
            String propertyName = (String) propertyNames.nextElement();
            // Slices 1200 and 1201 are one character each: the first sits between the name and the
            // value, the second ends the entry. Both are decoded again on every loop pass. A value
            // that contains either character cannot be told apart from a separator in the output.
            sb.append(propertyName).append(decode(1, (char)0, 1200).intern()).append(properties.getProperty(propertyName)).append(decode(1, (char)0, 1201).intern());
        }
        // StringBuffer synchronizes each append, but the loop as a whole holds no lock. A setter
        // running on another thread during this walk can therefore interleave with it.
        return sb.toString();
    }

    public final void setText68(String value) {
    properties.setProperty(decode(21, (char)22127, 1202).intern() , value);
    }
    
    
    
    public final void setText69(String value) {
    properties.setProperty(decode(14, (char)0, 1223).intern() , value);
    }
    
    
    
    public final void setText70(String value) {
    properties.setProperty(decode(22, (char)0, 1237).intern() , value);
    }
    
    
    
    public final void setText71(String value) {
    properties.setProperty(decode(20, (char)42198, 1259).intern() , value);
    }
    
    
    
    public final void setText72(String value) {
    // Reads the 28-character slice starting at 1279, one of the longest keys in the table.
    properties.setProperty(decode(28, (char)21465, 1279).intern() , value);
    }
    
    
    
    public final void setText73(String value) {
    properties.setProperty(decode(30, (char)0, 1307).intern() , value);
    }
    
    
    
    public final void setText74(String value) {
    properties.setProperty(decode(24, (char)0, 1337).intern() , value);
    }
    
    
    
    public final void setText75(String value) {
    properties.setProperty(decode(25, (char)58400, 1361).intern() , value);
    }
    
    
    
    public final void setText76(String value) {
    properties.setProperty(decode(26, (char)0, 1386).intern() , value);
    }
    
    
    
    public final void setText77(String value) {
    // Last setter. Its slice ends at index 1425, the highest index any method here reads.
    properties.setProperty(decode(14, (char)11170, 1412).intern() , value);
    }
    
    

}
