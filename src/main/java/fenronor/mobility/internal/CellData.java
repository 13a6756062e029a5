package fenronor.mobility.internal;

import java.util.ArrayList;

/**
 * Contains information about the current state of a subscribed mobile network, if applicable.
 *
 */
public final class CellData {

	public String operatorName;
	
	String operatorLabel;

	public int networkType;
	
	public int activeNetworkType;
	
	public CellSignalInfo signal;
		
	public String mcc;
	
	public String mnc;

	private ArrayList extras = new ArrayList();

	/**
	 * Retrieve the information on the signal strength and other cell-related info.
	 * 
	 * @return The signal information.
	 */
	public final CellSignalInfo getSignal() {
		return signal;
	}

	@Override
	public final String toString() {
		return decode("").intern() + operatorName + ""
				+ decode("").intern() + networkType
				+ decode("").intern() + activeNetworkType
				+ decode("").intern() + mcc
				+ ""
				+ decode("").intern() + mnc + "";
	}
	private static long cipherKey = 1340393012966770383L;
	private static String decode(String in) {
		char[] array = in.toCharArray();
		char key = array[0];
		char[] out = new char[(array.length - 1)];
		for (int i = 1; i < array.length; i++) {
			out[i - 1] = (char) (array[i] ^ (cipherKey ^ i * key));
		}
		return new String(out);
	}
}
