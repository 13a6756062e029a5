/*
 * Aggregator that accepts only a first item: combine returns additionalItem when items is empty
 * and throws IllegalStateException otherwise, while combineExcluding always throws. The exception
 * texts come from decode, which unpacks each int into two chars and deciphers them in four-char
 * blocks.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Accepts only a single item.
 * 
 */
public final class EmptyAggregator implements Aggregator {

	/** Key used by {@link #decode(int[])}. */
	private static final int[] KEY = {};

	@Override
	public final Equatable combine(@NonNull Collection<Equatable> items,
			@NonNull Equatable additionalItem) {
		if (items.size() > 0) {
			throw new IllegalStateException(decode(new int[]{}).intern());
		}
		return additionalItem;
	}

	@Override
	public final Equatable combineExcluding(@NonNull Collection<Equatable> items,
			@NonNull Equatable excludedItem) {
		throw new IllegalStateException(decode(new int[]{}).intern());
	}

	/**
	 * Decrypts an obfuscated string packed as two characters per int.
	 */
	private static String decode(int[] encoded) {
		char[] block = new char[4];
		char[] chars = new char[40];
		// Cloning keeps any change the cipher makes to key away from KEY.
		int[] key = KEY.clone();
		// Ten passes each read two ints, so encoded needs at least 20; index << 1 maps int 2 to
		// chars 4 through 7, and only the first 37 of 40 chars are kept.
		for (int index = 0; index < 20; index += 2) {
			block[0] = (char) (encoded[index] >>> 16);
			block[1] = (char) encoded[index];
			block[2] = (char) (encoded[index + 1] >>> 16);
			block[3] = (char) encoded[index + 1];
			CharBlockCipher.decrypt(block, key);
			chars[index << 1] = block[0];
			chars[(index << 1) + 1] = block[1];
			chars[(index << 1) + 2] = block[2];
			chars[(index << 1) + 3] = block[3];
		}
		return new String(chars, 0, 37);
	}

}
