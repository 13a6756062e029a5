package fenronor.mobility.internal;

import android.telephony.cdma.CdmaCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CdmaCellInfo implements JsonArraySource {
    private int baseStationId;
    private int networkId;
    private int systemId;
    
    static {
        CdmaCellInfo.opState = 1;
    }
    
    public CdmaCellInfo(final CdmaCellLocation cdmaCellLocation) {
        super();
        this.baseStationId = cdmaCellLocation.getBaseStationId();
        this.networkId = cdmaCellLocation.getNetworkId();
        this.systemId = cdmaCellLocation.getSystemId();
    }
    
    @Override
    public final JSONArray toJsonArray() {
        final JSONArray jsonArray = new JSONArray();
        try {
            final JSONObject baseStationObject = new JSONObject();
            baseStationObject.put(
            			decodeString("",3,116,1,false)
                    .intern()
                    	,
            			decodeString("",13,116,6,true)
                    .intern()
            		);
            baseStationObject.put(
            			decodeString("",5,118,3,false)
                    .intern()
            		, String.valueOf(this.baseStationId));
            jsonArray.put(baseStationObject);
            final JSONObject networkObject = new JSONObject();
            networkObject.put(
            			decodeString("",3,116,1,false)
                    .intern()
            		, 
            			decodeString("",9,119,3,false)
                    .intern()
            		);
            networkObject.put(
            			decodeString("",5,118,3,false)
                    .intern()
            		, String.valueOf(this.networkId));
            jsonArray.put(networkObject);
            final JSONObject systemObject = new JSONObject();
            systemObject.put(
            			decodeString("",3,116,1,false)
                    .intern()
            		, 
            			decodeString("",8,119,1,true)
                    .intern()
            		);
            systemObject.put(
	        			decodeString("",5,118,3,false)
	                    .intern()
            		, String.valueOf(this.systemId));
            jsonArray.put(systemObject);
        }
        catch (JSONException ex) {}
        return jsonArray;
    }

	private static String decodeString(final String k2u, final int length, final int decKey,final int invert,final boolean reverse) {
		char[] k2 =k2u.toCharArray();
		char[] k2ub = new char[length];
		int s=0;
		while (s<length) {
			k2ub[s]=(char)(k2[s]+decKey);
			k2ub[s]-=shiftKey;
			s++;
		}
		
		/* rotate left by invert positions */
		if (invert >0) {
			if ((opState + 45) % 2 != 0) {}
			char[] textFlip = new char[length];
			System.arraycopy(k2ub, 0, textFlip, 0, length);
			System.arraycopy(textFlip, 0, k2ub, length-invert, invert);
			System.arraycopy(textFlip, invert, k2ub, 0, length-invert);
		}

		/* reverse the decoded text */
		if (reverse) {
			char[] textFlip2 = new char[length];
			s=0;
			while (s < length) {
			if ((opState + 93) % 2 != 0) {}
			textFlip2[s]=k2ub[length-s-1];
			s++;
			}
			k2ub = textFlip2;
		}
		return (new String(k2ub));
		} 
	private static int opState = 1, shiftKey = 17;
}
