/*
 * Gathers the state of the mobile network into a CellData. getCellData starts from getOperatorData
 * (operator name, network type, MCC and MNC), adds a CellSignalInfo built from the legacy GSM or
 * CDMA cell location and the dBm of the first matching registered cell, and then sets the type of
 * the active connection. System service names and fallback values come from the local decode
 * helper, which the static block also runs once when the class loads.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.List;

/**
 * Generate an object defining the current neighbouring cell state.
 * 
 */
public final class CellSnapshotter {

	/**
	 * Retrieve cell data, based on current location and cell state.
	 * 
	 * @param service
	 *            Service instance to be used for OS services.
	 * @return The cell data.
	 */
	public static CellData getCellData(MobilityService service, boolean isVoiceCapable) {
		// Stays null when the device is not voice capable, so callers must handle a null result.
		CellData out = null;
		if (isVoiceCapable) {
			out = getOperatorData(service);
			CellSignalInfo sigInfo = new CellSignalInfo();
			sigInfo.hasCellInfo = true;
			sigInfo.location = getCellLocation(service);

			// getAllCellInfo needs API 17, so on older devices dbm stays 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				TelephonyManager tmgr = (TelephonyManager) service.getSystemService(decode("").intern());
				List<CellInfo> allCells = tmgr.getAllCellInfo();
				if (allCells != null) {
					// Only the first registered cell of a supported kind sets dbm, and break ends
					// the scan; WCDMA is tested only from API 18, where CellInfoWcdma exists.
					for (int i = 0; i < allCells.size(); i++) {
						if (allCells.get(i).isRegistered()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && allCells.get(i) instanceof CellInfoWcdma) {
								sigInfo.dbm = ((CellInfoWcdma) allCells.get(i)).getCellSignalStrength().getDbm();
								break;
							} else if (allCells.get(i) instanceof CellInfoGsm) {
								sigInfo.dbm = ((CellInfoGsm) allCells.get(i)).getCellSignalStrength().getDbm();
								break;
							} else if (allCells.get(i) instanceof CellInfoLte) {
								sigInfo.dbm = ((CellInfoLte) allCells.get(i)).getCellSignalStrength().getDbm();
								break;
							} else if (allCells.get(i) instanceof CellInfoCdma) {
								// CDMA cells report through getCdmaDbm instead of the getDbm used
								// by the other kinds.
								sigInfo.dbm = ((CellInfoCdma) allCells.get(i)).getCellSignalStrength().getCdmaDbm();
								break;
							}
						}
					}
				}
			}

			out.signal = sigInfo;

			NetworkInfo activeNetworkInfo = ((ConnectivityManager) service.getSystemService(decode("").intern())).getActiveNetworkInfo();
			// With no active network the type is stored as 0.
			out.activeNetworkType = activeNetworkInfo == null ? 0 : activeNetworkInfo.getType();
		}
		return out;
	}
	private static long cipherKey = 5404236524783593001L;
	/**
	 * Reorders the chars with CharPermuter, then XORs each char from index 4 on with one of the
	 * first four chars and a key-derived value, and returns everything after those four.
	 */
	private static String decode(String in) {
		char[] array = in.toCharArray();
		array = CharPermuter.permuteChars(cipherKey, array);
		for (int i = 4; i < array.length; i++) {
			array[i] ^= array[i % 4];
			array[i] ^= cipherKey * (i - 4);
		}
		return new String(array, 4, array.length - 4);
	}
	static {
		decode("").intern();
	}

	/**
	 * Get operator information.
	 * 
	 * @param service
	 *            The Mobility Service instance to take information from.
	 * @return Collected data.
	 */
	public static CellData getOperatorData(MobilityService service) {
		TelephonyManager mgr = (TelephonyManager) service.getSystemService(decode("").intern());
		CellData out = new CellData();
		out.operatorName = TextUtils.isEmpty(mgr.getNetworkOperatorName()) ? decode("").intern() : (mgr.getNetworkOperatorName());
		{
			String opname = mgr.getNetworkOperatorName();
			// operatorLabel falls back in the same way as operatorName.
			out.operatorLabel = TextUtils.isEmpty(opname) ? decode("").intern() : opname;
		}

		out.networkType = mgr.getNetworkType();
		String op = mgr.getNetworkOperator();
		// For example, "310260" gives mcc "310" and mnc "260"; an empty value or one of three
		// chars or fewer gets the fallback for both.
		if (TextUtils.isEmpty(op) || op.length() <= 3) {
			out.mcc = decode("").intern();
			out.mnc = decode("").intern();
		} else {
			out.mcc = op.substring(0, 3);
			out.mnc = op.substring(3);
		}
		return out;
	}

	private static JsonArraySource getCellLocation(MobilityService service) {
		TelephonyManager mgr = (TelephonyManager) service.getSystemService(decode("").intern());
		JsonArraySource out = null;
		// Without location permission getCellLocation throws SecurityException; that case, a null
		// result and other location types all return null, and toJsonArray then gives an empty
		// array.
		try {
			@SuppressWarnings("deprecation")
			CellLocation loc = mgr.getCellLocation();
			if (loc instanceof GsmCellLocation) {
				out = new GsmCellInfo((GsmCellLocation) loc);
			} else if (loc instanceof CdmaCellLocation) {
				out = new CdmaCellInfo((CdmaCellLocation) loc);
			}
		} catch (SecurityException e) {
			// No permission: no cell location.
			out = null;
		}
		return out;
	}
}
