/*
 * Reduces CellPair items to a new pair holding the highest rank and that pair's value. combine
 * also considers additionalItem, while combineExcluding skips the item that is the same object as
 * excludedItem. Both start from rank 0 and value 0, so pairs with rank 0 or below never win and an
 * empty input yields (0, 0). Ties keep the earliest pair: (2,5), (3,7), (3,9) gives (3,7).
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Combines cell pairs by keeping the value of the pair with the highest rank.
 */
public final class MaxRangeAggregator implements Aggregator {

	/**
	 * These four chars are passed to CharPairCipher.decrypt for every pair decode processes.
	 */
	private static final char KEY_FIRST = '\ubc4c';
	private static final char KEY_SECOND = '\u5ec5';
	private static final char KEY_THIRD = '\ueba5';
	private static final char KEY_FOURTH = '\u4688';

	public MaxRangeAggregator() {
	}

	@Override
	public final Equatable combine(@NonNull Collection<Equatable> items,
			@NonNull Equatable additionalItem) {
		int maxRank = 0;
		int bestValue = 0;
		for (Equatable item : items) {
			if (!(item instanceof CellPair)) {
				throw new IllegalStateException(decode("").intern());
			}
			if (((CellPair) item).rank > maxRank) {
				maxRank = ((CellPair) item).rank;
				bestValue = ((CellPair) item).value;
			}
		}
		// additionalItem is cast without an instanceof check, so a non-CellPair throws
		// ClassCastException rather than IllegalStateException.
		if (((CellPair) additionalItem).rank > maxRank) {
			maxRank = ((CellPair) additionalItem).rank;
			bestValue = ((CellPair) additionalItem).value;
		}
		return new CellPair(maxRank, bestValue);
	}

	@Override
	public final Equatable combineExcluding(@NonNull Collection<Equatable> items,
			@NonNull Equatable excludedItem) {
		int maxRank = 0;
		int bestValue = 0;
		for (Equatable item : items) {
			if (!(item instanceof CellPair)) {
				throw new IllegalStateException(decode("").intern());
			}
			// This compares references, so an equal but distinct CellPair is still counted.
			if (item != excludedItem) {
				if (((CellPair) item).rank > maxRank) {
					maxRank = ((CellPair) item).rank;
					bestValue = ((CellPair) item).value;
				}
			}
		}
		return new CellPair(maxRank, bestValue);
	}

	/**
	 * Decrypts an obfuscated string two characters at a time; the first decrypted character holds the length.
	 */
	private static String decode(String encoded) {
		char[] source = encoded.toCharArray();
		char[] chars = new char[source.length];
		char[] pair = new char[2];
		// Reads two chars per pass, so encoded must have even length or source[index + 1]
		// overruns.
		for (int index = 0; index < source.length; index += 2) {
			pair[0] = source[index];
			pair[1] = source[index + 1];
			CharPairCipher.decrypt(pair, KEY_FIRST, KEY_SECOND, KEY_THIRD, KEY_FOURTH);
			chars[index] = pair[0];
			chars[index + 1] = pair[1];
		}
		// The first decrypted char gives the length of the text that starts at index 1.
		return new String(chars, 1, chars[0]);
	}

}
