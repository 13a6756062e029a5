package fenronor.mobility.internal;

public final class DefaultPoiSource extends PoiSource {
	protected DefaultPoiSource() {
		super(2, decode("")
		        .intern());
	}


    private static long decodeKey = -7984960207660411701L;

    // Decodes an obfuscated string literal
    private static String decode(String input) {
        char[] tmp = input.toCharArray();

        tmp = CharPermuter.permuteChars(decodeKey, tmp);

        for (int i = 4; i < tmp.length; i++) {
            tmp[i] = (char) (tmp[i] ^ tmp[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(tmp, 4, tmp.length - 4);
    }
}
