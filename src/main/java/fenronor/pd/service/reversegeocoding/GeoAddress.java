package fenronor.pd.service.reversegeocoding;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Data holder for an address.
 */
public class GeoAddress implements Serializable {

    /**
     * Used to decrypt string.
     */
    private static int decryptKey = 100;
    /**
     * The premises of the address.
     */
    private String premises;
    
    /**
     * The city for the address.
     */
    public String locality;
    
    /**
     * The adminArea for the address.
     */
    public String adminArea;
    
    /**
     * The country for the address.
     */
    public String country;

    /**
     * The subAdminArea for the address.
     */
    public String subAdminArea;

    /**
     * The thoroughfare for the address.
     */
    private String thoroughfare;

    /**
     * The subThoroughfare for the address.
     */
    private String subThoroughfare;

    /**
     * The postalCode for the address.
     */
    public String postalCode;

    /**
     * The addressLine1 for the address.
     */
    private String addressLine1;

    /**
     * The addressLine2 for the address.
     */
    public String addressLine2;

    /**
     * The phone of the address.
     */
    public String phone;

    /**
     * The location of the address.
     */
    private GeoLocation location;

    /**
     * The url address.
     */
    public String url;

    /**
     * The countryCode of the address.
     */
    private String countryCode;
    
    /**
     * Feature of the address.
     */
    private String featureName;


    public GeoAddress() {
    }

    /**
     * Create an address with the given address info.
     */
    public GeoAddress(String country, String adminArea, String subAdminArea, String locality,
                      String thoroughfare, String subThoroughfare, String postalCode, String addressLine1,
                      String addressLine2, String phone, String url, String countryCode,
                      String featureName, String premises, GeoLocation location) {
        this.country = country;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.locality = locality;
        this.thoroughfare = thoroughfare;
        this.subThoroughfare = subThoroughfare;
        this.postalCode = postalCode;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.phone = phone;
        this.url = url;
        this.countryCode = countryCode;
        this.featureName = featureName;
        this.premises = premises;
        this.location = location;
    }


    @Override
    public String toString() {
        // Decrypts the one-character separator
        char[] in = "".toCharArray();
        char[] separator = new char[1];
        separator[0] = (char) (in[0] + 132);
        separator[0] -= decryptKey;
        return TextUtils.join(new String(separator).intern(), new String[]{
                country, adminArea, subAdminArea, locality, thoroughfare,
                subThoroughfare, postalCode});
    }


}
