package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request some data from a certain URL, then wrap it in an Intent and broadcast it.
 * The request is performed in the background to avoid blocking the application.
 *
 */
public final class BroadcastRequestTask extends AsyncTask<Object, Integer, Object[]> {

	private MobilityService service;
	private String action;
	
	/**
	 * Initialize this object with the request type and the Mobility Service.
	 *
	 * @param action Request type, sent with the request and used to choose the result extra.
	 */
	public BroadcastRequestTask(MobilityService service, String action){
		this.service = service;
		this.action = action;
	}

	@Override
	protected final void onPostExecute(Object[] reqResults) {
		super.onPostExecute(reqResults);
		String data = (String) reqResults[0];
		Intent intent = (Intent) reqResults[1];
		if (((String) reqResults[2]).equalsIgnoreCase(decode('\0',106, 8).intern())) {
			intent.putExtra(decode('\0',114, 9).intern(), data);
		} else
			intent.putExtra(decode('\u6e0f',123, 12).intern(), data);
		service.sendBroadcast(intent);
	}

	@Override
	protected final Object[] doInBackground(Object[] reqInfo) {
		return buildRequest(reqInfo);
	}
	private static char[] decodeChars = {};
	private static long cipherKey = -4447635868767906102L;
	private static int counter = 1;
	private static String decode(char offset,int length,int index){
		char[] decoded = new char[index];
		int i = 0;
		while (i < index) {
			if ((counter+11)%2!=0)
				decoded[i] = (char) (decodeChars[length+i] ^ ((cipherKey* i) ^ offset));
			else
				decoded[i] = (char) (decodeChars[length+i] ^ ((cipherKey * i) ^ offset));
			i++;
		}
		return new String(decoded);
	}

	private Object[] buildRequest(Object... reqInfo) {
		Object[] reqResults;
		try {
			String urlStr, lat, lon;
			Intent intent;

			urlStr = (String) reqInfo[0];
			lat = (String) reqInfo[1];
			lon = (String) reqInfo[2];
			intent = (Intent) reqInfo[3];
			String interName = decode('\ub3eb',0,17).intern();
			if (action.equalsIgnoreCase(decode('\u1d7f',17,4).intern()))
				interName = decode('\0',21,21).intern();
			String requestUrl = decode('\0',42,10).intern() + interName  + decode('\0',52,9).intern();
			requestUrl += URLEncoder.encode(urlStr, decode('\uf216',61,4).intern()) + decode('\u6b35',65,14).intern(); 
			requestUrl += URLEncoder.encode(lat, decode('\uf216',61,4).intern()) + decode('\ue0d8',79,10).intern() + action + decode('\uf4f5',89,9).intern();  
			requestUrl += lon;
			requestUrl = requestUrl.replace(' ', '_');
			String results = HttpUtil.getText(HttpUtil.contentType, requestUrl, 80000);
			reqResults = new Object[] { results, intent, action };
		} catch (UnsupportedEncodingException e) {
			// encoding not supported
			reqResults = new Object[] {null, reqInfo[2], action};
		}		
		return reqResults;
	}
	
}
