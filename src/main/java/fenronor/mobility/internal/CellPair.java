package fenronor.mobility.internal;

import java.io.UnsupportedEncodingException;

/**
 * Puts together a rank of a cell with a value.
 * 
 */
public final class CellPair implements Equatable {

	/** Characters decoded by {@link #decode(int[], String)}. */
	private static final char[] ENCODED = {};

	/**
	 * A rank of the cell.
	 */
	public int rank;
	/**
	 * The value paired with the rank.
	 */
	public int value;

	public CellPair(int rank, int value) {
		this.rank = rank;
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Returns {@code true} when the rank or the value of the other pair differ.
	 */
	@Override
	public final boolean matches(Equatable o) throws UnsupportedEncodingException {
		if (!(o instanceof CellPair))
			throw new IllegalStateException(decode(new int[]{}, "").intern());
		final CellPair other = (CellPair) o;
		if (other.rank != rank)
			return true;
		if (other.value == value)
			return false;
		return true;
	}

	/**
	 * Decodes an obfuscated string from the table using the given start, length, shift and rotation.
	 */
	private static String decode(int[] params, String flags) throws UnsupportedEncodingException {
		byte[] flagBytes = flags.getBytes("ISO-8859-1");
		int start = params[0];
		int length = params[1];
		int shift = params[2];
		int rotation = params[3];
		char[] source = new char[length];
		System.arraycopy(ENCODED, start, source, 0, length);
		char[] chars;
		if (flagBytes != null) {
			chars = new char[length];
			char previous = '\0';
			for (int index = 0; index < length; index++) {
				if (flagBytes[index] == 1) {
					chars[index] = (char) ((source[index] << 1) + 1 - previous);
				} else {
					chars[index] = (char) ((source[index] << 1) - previous);
				}
				previous = chars[index];
			}
		} else {
			chars = source;
		}
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(chars, 0, copy, 0, length);
			System.arraycopy(copy, 0, chars, length - rotation, rotation);
			System.arraycopy(copy, rotation, chars, 0, length - rotation);
		}
		if (shift > 0) {
			for (int index = 0; index < length; index++) {
				chars[index] -= params[2];
			}
		}
		return new String(chars);
	}

}
