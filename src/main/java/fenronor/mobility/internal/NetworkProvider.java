package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

/**
 * A provider for simple location updates.
 */
public final class NetworkProvider extends AbstractLocationProvider {

	/** Characters decoded by {@link #decode(int, char, int)}. */
	private static final char[] ENCODED = {};
	/** Multiplier mixed into every decoded character. */
	private static final long STRING_KEY = 7155847810998425137L;

	public NetworkProvider(MobilityService context,
			LocationManager locationManager, GpsLocationSensor listener) {
		super(context, locationManager, listener, decode(0, '\0', 7).intern());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getProviderName() {
		return decode(7, '\ub80a', 16).intern();
	}

	/**
	 * Decodes {@code length} characters of the table starting at {@code offset}.
	 */
	private static String decode(int offset, char key, int length) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (ENCODED[offset + index] ^ index * STRING_KEY ^ key);
		}
		return new String(chars);
	}

}
