package fenronor.mobility.internal;

public final class BitFlags {
    private static long key = 5891721987953520421L;

    public static boolean isFlagged(String value) {
        if (value == null) {
            return false;
        }
        char[] chars = KeyTable.expand(key, "".toCharArray());
        // The first four chars are the key block; the rest is the encoded separator.
        for (int index = 4; index < chars.length; index++) {
            chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * key);
        }
        String separator = new String(chars, 4, chars.length - 4).intern();
        return (Integer.valueOf(value.split(separator)[0], 16).intValue() & 4L) != 0L;
    }
}
