/*
 * Wraps an Android LocationManager for one provider name and acts as a location sensor source.
 * isEnabled first checks a permission through the stored context, then confirms that a matching
 * provider is registered, and only then asks the manager whether providerName is enabled. start
 * and stop let the superclass decide first, then register or remove the listener and log the
 * change. The permission, the required provider name and the log texts come from decode, which
 * shifts each char, rotates the array left and may reverse it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

/**
 * A provider for simple location updates.
 */
public abstract class AbstractLocationProvider extends AbstractSensorSource {

	/** Base subtracted from every character by {@link #decode}. */
	private static final int DECODE_BASE = 109;

	private LocationManager locationManager;
	/**
	 * Supplies the LocationListener that start registers and stop removes; removeUpdates matches
	 * by reference, so both calls must get the same instance.
	 */
	private SensorSourceBase<LocationListener> listener;
	private String providerName;
	private Context context;

	public AbstractLocationProvider(MobilityService context, LocationManager locationManager, SensorSourceBase listener, String providerName) {
		super();
		this.context = context;
		this.locationManager = locationManager;
		this.listener = listener;
		this.providerName = providerName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEnabled() {
		// Without the permission the method returns false without querying the manager.
		boolean hasPermission = SerializationUtil.hasPermission(context, decode("", 39, 197, 9, false).intern());
		if(hasPermission) {
			boolean hasProvider = false;
			final String requiredProviderName = decode("", 3, 219, 1, false).intern();
			final List<String> allProviders = locationManager.getAllProviders();
			if (allProviders != null) {
				// A name match alone is not enough: getProvider must also return a non-null
				// provider whose name is equal too, and the scan stops at the first such match.
				for (final String realKind : allProviders) {
					if (realKind.equals(requiredProviderName)) {
						final LocationProvider realProvider = locationManager.getProvider(realKind);
						if (realProvider != null) {
							if (realProvider.getName().equals(requiredProviderName)) {
								hasProvider = true;
								break;
							}
						}
					}
				}
			}
			if(hasProvider) {
				// The final answer queries providerName, not requiredProviderName, so both must
				// hold for true.
				return locationManager.isProviderEnabled(providerName);
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean start(Equatable propertyIn) {
		// Updates are requested only when the superclass start accepts the property.
		if (super.start(propertyIn)) {
			// Any Equatable other than a TimedValue fails here with a ClassCastException; time
			// becomes the minimum interval and value the minimum distance of the request.
			final TimedValue property = (TimedValue) propertyIn;
			locationManager.requestLocationUpdates(providerName, property.time, property.value, listener.getListener());
			Logger2.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, providerName, decode("", 12, 209, 8, true).intern());
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean stop() {
		if (super.stop()) {
			locationManager.removeUpdates(listener.getListener());
			Logger2.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, providerName, decode("", 14, 209, 13, true).intern());
			return true;
		}
		return false;
	}

	/**
	 * Decodes an obfuscated string: shifts every character, rotates the result and optionally reverses it.
	 */
	private static String decode(String encoded, int length, int offset, int rotation, boolean reverse) {
		char[] source = encoded.toCharArray();
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// Char arithmetic wraps modulo 65536; for example a source char of 97 with offset 209
			// becomes 306, then 197 after DECODE_BASE.
			chars[index] = (char) (source[index] + offset);
			chars[index] -= DECODE_BASE;
		}
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(chars, 0, copy, 0, length);
			// Rotates left by rotation; for example "abcde" with rotation 2 becomes "cdeab".
			System.arraycopy(copy, 0, chars, length - rotation, rotation);
			System.arraycopy(copy, rotation, chars, 0, length - rotation);
		}
		if (reverse) {
			char[] reversed = new char[length];
			for (int index = 0; index < length; index++) {
				reversed[index] = chars[length - index - 1];
			}
			chars = reversed;
		}
		return new String(chars);
	}

}
