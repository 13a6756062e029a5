/*
 * Ranks POIs by their recorded scores. pickBestPoi averages each POI's list, lowers the averages
 * of lists holding only one or two values, and returns the best non-empty POI with its score. When
 * no non-empty POI wins, it returns a new EmptyPoi with the empty POI's score, or 1. PoiScorer
 * pairs a POI with a weight, ScoredPoi holds a POI with a timestamp and score, and decodeString
 * rebuilds strings from a byte table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;

import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PoiScorer {

	POI poi;
	float weight;

	LinkedList entries = new LinkedList();

	/**
	 * A null POI becomes an EmptyPoi, and its weight is forced to 1 whatever was passed.
	 */
	public PoiScorer(POI poi, float weight) {
		if (poi == null) {
			poi = new EmptyPoi();
			weight = 1;
		}
		this.poi = poi;
		this.weight = weight;
	}

	/**
	 * An average from two values keeps 90% and one from a single value keeps 80%, so thin evidence
	 * ranks lower. For example, a single 0.9 gives 0.72, while 0.8, 0.8, 0.8 stays 0.8 and wins.
	 */
	static Pair pickBestPoi(HashMap<POI, List<Float>> values) {
		POI bestPoi = null;
		float bestScore = 0;
		float emptyPoiScore = 0;
		for (Map.Entry<POI, List<Float>> entry : values.entrySet()) {
			float sum = 0;
			for (Float value : entry.getValue()) {
				sum = value + sum;
			}
			// An empty list gives 0/0, which is NaN. NaN never compares greater or equal, so that
			// POI can't be chosen.
			float currentMax = sum / entry.getValue().size();

			if (entry.getValue().size() == 2) {
				currentMax = currentMax * .9f;
			} else if (entry.getValue().size() == 1) {
				currentMax = currentMax * .8f;
			}

			//Equal score: prefer the lower id
			if (currentMax == bestScore && !entry.getKey().isEmptyPoi()
					&& bestPoi.getId() > entry.getKey().getId()) {
				bestPoi = entry.getKey();
				bestScore = currentMax;
			}
			//Prefer the highest score
			if (currentMax > bestScore && !entry.getKey().isEmptyPoi()) {
				bestPoi = entry.getKey();
				bestScore = currentMax;
			}
			//Remember the score of the empty POI
			if (entry.getKey().isEmptyPoi()) {
				// If more than one key reports isEmptyPoi, the one met last in HashMap order sets
				// this.
				emptyPoiScore = currentMax;
			}
		}
		float updatedScore = bestScore;
		//No real POI found: fall back to the empty POI's score, or 1 if it has none
		if (bestPoi == null) {
			bestPoi = new EmptyPoi();
			updatedScore = (emptyPoiScore > 0) ? emptyPoiScore : 1;
		}

		return new Pair(bestPoi, updatedScore);
	}

	/**
	 * ScoredPoi holds a POI with a timestamp and score. toString joins the POI id, a decoded
	 * string and the score.
	 */
	@SuppressWarnings("WeakerAccess")
	final static class ScoredPoi {
		POI poi;
		long timestamp;
		float score;

		private static char key4 = 0x9D03;
		private static char key1 = 0xDE9E;
		private static char key3 = 0x0C8C;
		private static char key2 = 0x1E1F;

		// Decodes an obfuscated string constant two chars at a time
		private static String decrypt(String cipher) {
			// The input is deciphered two chars at a time with the four keys, so its length must
			// be even. The first output char gives the result's length, and the text starts at
			// index 1.
			char[] str = cipher.toCharArray();
			char[] x = new char[str.length];
			char[] y = new char[2];
			for(int i = 0; i < str.length; i += 2) {
				y[0] = str[i];
				y[1] = str[i + 1];
				BlockDecipher.decipherBlock(y, key1, key2, key3, key4);
				x[i] = y[0];
				x[i + 1] = y[1];
			}
			int len = x[0];
			return new String(x, 1, len);
		}

    public ScoredPoi(POI poi, long timestamp, float score) {
      this.poi = poi;
      this.timestamp = timestamp;
      this.score = score;
    }

		@Override
    public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb
	      .append(poi.getId()).append(decrypt("").intern())
	      .append(score);
      return sb.toString();
    }
  }

	// Decodes an obfuscated string constant from the data table
	static String decodeString(int i, short n, int i1, byte i2, int i3) {
		// This uses the same scheme as PoiPreferences.decryptString, except that each table byte
		// plus n is XORed with i2 before it is added to the previous char.
		StringBuilder chars = new StringBuilder();
		int len = (i1 + shift);
		boolean lenConstant = (len == -1);
		if (lenConstant) {
			if (data != null) {
				len = (byte) (data[indexBase + i] + shift);
			} else {
				len = (short) (((short[])null)[indexBase+i] + shift);
			}
		}
		 if (len > 0) {
			int ref = indexBase + ((i + len) - 2);
			ref += lenConstant ? 1 : 0;
			char _char = (char) (seedBase + i3);
			chars.append(_char);
			for (int k = 1; k < len; k ++) {
				if (data != null) {
					_char = (char) ((((byte) (data[ref] + n)) ^ i2) + _char);
				} else {
					_char = (char) ((((short) (((short[])null)[ref] + n)) ^ i2) + _char);
				}
				ref --;
				chars.append(_char);
			}
		}
		return chars.toString();
	}

	/**
	 * decodeString reads these: seedBase plus i3 gives the first char, indexBase offsets into
	 * data, and shift is added to i1 to get the length.
	 */
	private static byte[] data = {};
	private static int seedBase = -279576801;
	private static int indexBase = -5379721;
	private static int shift = 119;
}
