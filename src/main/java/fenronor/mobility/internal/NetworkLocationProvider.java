package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

/**
 * Encapsulates location provider selection and initialization.
 *
 */
public final class NetworkLocationProvider extends AbstractLocationProvider {
	private static char[] charTable = {};

	public NetworkLocationProvider(
			MobilityService service,
			LocationManager locationManager, //
			LocationSource listener) {
		super(service, locationManager, listener, decode(new int[]{}, "\u0001\u0001\u0001", false).intern());
	}

	@Override
	public final String getProviderName() {
		return decode(new int[]{}, "", true).intern();
	}

	private static String decode(int[] encoded, String input, boolean swap) {
		try {
			int fernKey = encoded[0];
			int rail = encoded[1];
			int delta = encoded[2];
			int rotation = encoded[3];

			char[] adjustKey;
			char[] table = charTable;

			int shift = rail;

			byte[] deFern = input.getBytes("ISO-8859-1");
			adjustKey = new char[shift];

			System.arraycopy(table, fernKey, adjustKey, 0, adjustKey.length);

			// Undo the differential encoding.
			if (deFern != null) {
				char[] temp = new char[shift];
				int xor = 0;
				for (int i = 0; i < shift; i++) {
					if (deFern[i] == 1) {
						temp[i] = (char) ((adjustKey[i] << 1) + 1 - xor);
					} else {
						temp[i] = (char) ((adjustKey[i] << 1) - xor);
					}
					xor = temp[i];
				}
				adjustKey = temp;
			}

			// Rotate right by rotation.
			if (rotation > 0) {
				char[] temp = new char[shift];

				System.arraycopy(adjustKey, 0, temp, 0, shift);
				System.arraycopy(temp, 0, adjustKey, shift - rotation, rotation);
				System.arraycopy(temp, rotation, adjustKey, 0, shift - rotation);
			}

			// reverse?
			if (swap) {
				char[] temp = new char[shift];
				for (int i = 0; i < shift; i++) {
					temp[i] = adjustKey[shift - i - 1];
				}
				adjustKey = temp;
			}

			// Sub adjust.
			if (delta > 0) {
				for (int i = 0; i < shift; i++) {
					adjustKey[i] = (char) (adjustKey[i] - encoded[2]);
				}
			}

			return new String(adjustKey);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		@SuppressWarnings("unchecked")
		T t = (T) e;
		throw t;
	}

}
