/*
 * Encodes a string by XOR-ing each byte with 6 and Base64-encoding the result. It then applies
 * nine regex replacements whose patterns and replacements are rebuilt at runtime from encodedChars
 * by decodeSegment.
 */
package fenronor.pd.service.util;

import fenronor.mobility.internal.Base64Encoder;

public class EncodingUtil {
	private static char encodedChars[] = {};
	/**
	 * Mixed into each decoded character, multiplied by its position within the segment.
	 */
	private static long xorKey = 5290651399352255234L;
	
	public static String encodeString(String input) {
		String output = null;
		
		int j;
		try {
			// getBytes uses the platform default charset, so the bytes depend on the device's
			// encoding.
			byte bytes[] = input.getBytes();
			j = 0;
			byte[] xoredBytes = new byte[bytes.length];
			for(byte b : bytes) {
				xoredBytes[j++] = (byte) (b ^ 6);
			}
			String base64String = Base64Encoder.encodeToString(xoredBytes);
			output = new String(base64String).trim();
		} catch (Exception exception) {
		}
		
		// The replacements run in the order written, so each one sees the output of the previous
		// one. Each pattern and replacement is a slice of encodedChars given by its start index,
		// seed character and length.
		return output.replaceAll((decodeSegment(0, '\u8489', 1)).intern(), (decodeSegment(1, '\000', 3)).intern())
					 .replaceAll((decodeSegment(4, '\uF81B', 1)).intern(), (decodeSegment(5, '\uE32E', 3)).intern())
					 .replaceAll((decodeSegment(8, '\000', 1)).intern(), (decodeSegment(9, '\u7276', 3)).intern())
					 .replaceAll((decodeSegment(12, '\uB624', 2)).intern(), (decodeSegment(14, '\000', 3)).intern())
					 .replaceAll((decodeSegment(17, '\000', 1)).intern(), (decodeSegment(18, '\000', 3)).intern())
					 .replaceAll((decodeSegment(21, '\000', 1)).intern(), (decodeSegment(22, '\000', 3)).intern())
					 .replaceAll((decodeSegment(25, '\000', 1)).intern(), (decodeSegment(26, '\u85C0', 3)).intern())
					 .replaceAll((decodeSegment(29, '\u533B', 1)).intern(), (decodeSegment(30, '\000', 3)).intern())
					 .replaceAll((decodeSegment(33, '\000', 1)).intern(), (decodeSegment(34, '\000', 1)).intern());
	}
	
	/**
	 * Character i of the result is encodedChars[start + i] XOR (i × xorKey) XOR startChar, kept to
	 * 16 bits by the char cast. For i = 0 the product is 0, so the first character depends only on
	 * its array entry and startChar.
	 */
	private static String decodeSegment(int start, char startChar, int len) {
		char segment[] = new char[len];
		
		for (int i = 0; i < len; i++) {
			segment[i] = (char) (encodedChars[start + i] ^ ((long) i * xorKey) ^ startChar);
		}
		
		return new String(segment);
	}
}
