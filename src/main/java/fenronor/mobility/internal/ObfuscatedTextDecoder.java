/*
 * Rebuilds strings by XORing a key char, a slice of the static table and decodeKey times the
 * index, keeping the low 16 bits; instances only hold a NameGenderHandler.
 */
package fenronor.mobility.internal;

public final class ObfuscatedTextDecoder {
    private static char[] decodeTable = {};
    private static long decodeKey = -6879380619936761429L;
    public NameGenderHandler owner;

    public ObfuscatedTextDecoder(NameGenderHandler owner) {
        this.owner = owner;
    }

    public static String decodeChars(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
            chars[i] = ((char) (key ^ decodeTable[(offset + i)] ^ decodeKey * i));
        return new String(chars);
    }
}
