package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

import java.io.UnsupportedEncodingException;

/**
 * A provider for simple location updates.
 */
public final class GpsProvider extends AbstractLocationProvider {

	/** Lookup table used by {@link #decode(String)}. */
	private static final char[] ENCODED_TABLE = {};
	/** Value subtracted from every looked-up character. */
	private static final int TABLE_SHIFT = 48;

	public GpsProvider(MobilityService context,
			LocationManager locationManager, NetworkLocationSensor listener) {
		super(context, locationManager, listener, decode("").intern());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getProviderName() {
		return decode("").intern();
	}

	/**
	 * Decodes an obfuscated string by looking up its bytes, last to first, in the table.
	 */
	private static String decode(String encoded) {
		try {
			byte[] bytes = encoded.getBytes("");
			int length = bytes.length;
			char[] chars = new char[length];
			for (int index = 0; index < length; index++) {
				chars[index] = (char) (ENCODED_TABLE[bytes[length - 1 - index] + 127] - TABLE_SHIFT);
			}
			return new String(chars);
		} catch (UnsupportedEncodingException e) {
			throw GpsProvider.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
