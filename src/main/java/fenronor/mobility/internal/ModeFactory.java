/*
 * Builds the WorkContext for a WorkMode. It creates a PoiStore named after the mode and picks a
 * WorkModeConfig for the mode. It then builds a PoiDwellState from that store and the config's
 * limit, and returns all of these in a WorkContext along with the mode. Modes other than c and e
 * raise IllegalStateException.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.poi.WorkMode;

public final class ModeFactory {
	private static long stringKey = 1463668516543771882L;

	public static WorkContext createHandler(MobilityService service, WorkMode mode) {
		PoiStore storage = new PoiStore(service, mode.name());
		WorkModeConfig config;
		switch (mode) {
			case c:
				config = new AlternateConfig();
				break;
			case e:
				config = new DefaultConfig();
				break;
			default:
				throw new IllegalStateException(decryptString("").intern() + mode);
		}
		// The dwell state gets the same store instance that goes into the returned context.
		PoiDwellState poiDwellState = new PoiDwellState(storage, config.limit);
		return new WorkContext(poiDwellState, storage, config, mode);
	}

	// Decodes an obfuscated string constant; the first four chars are the key block
	private static String decryptString(String cipher) {
		char[] chars = cipher.toCharArray();
		chars = CharPermuter.permuteChars(stringKey, chars);
		// Indexes 0 to 3 are only read as key chars, so output starts at index 4.
		for (int i = 4; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (long) (i - 4) * stringKey);
		}
		return new String(chars, 4, chars.length - 4);
	}
}
