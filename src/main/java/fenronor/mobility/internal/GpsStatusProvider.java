/*
 * Starts and stops delivery of GPS satellite status to a GpsStatusSource's listener through the
 * LocationManager. isEnabled requires three checks to pass: a granted permission, the named
 * provider existing, and the LocationManager reporting that provider as on. The permission and
 * provider names come from the private decode helper, which shifts, rotates and optionally
 * reverses chars.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Implements logic to start/stop GPS satellite data collection sequence.
 *
 */
public final class GpsStatusProvider extends AbstractSensorSource {
    private MobilityService service;
    private LocationManager locationManager;
    private GpsStatusSource source;

    public GpsStatusProvider(MobilityService service, //
                             LocationManager locationManager, //
                             GpsStatusSource gpsStatusListener) {
        super();
        this.service = service;
        this.locationManager = locationManager;
        source = gpsStatusListener;
    }

    /**
     * Any Throwable from the permission query counts as not granted, so this never throws.
     */
    private boolean hasPermission(String permName) {
        boolean ret = false;
        try {
            if (service.checkCallingOrSelfPermission(permName) == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Checks existence rather than the on/off state. It returns true when the provider list holds
     * the name and getProvider returns a provider with that same name; a null list gives false.
     */
    private boolean isProviderEnabled(String name) {
        List<String> names = locationManager.getAllProviders();
        if (names != null) {
            Iterator<String> i = names.iterator();
            while (i.hasNext()) {
                String prov = i.next();
                if (prov.equals(name)) {
                    LocationProvider provider = locationManager.getProvider(prov);
                    if (provider != null && provider.getName().equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Enabled when the permission is granted and the provider both exists and
     * is switched on.
     */
    @Override
    public final boolean isEnabled() {
        boolean ret = false;
        // A failed check jumps out through break check with ret still false. branchSeed only picks
        // between branches that test the same condition. With branchSeed 1, (1 + 123) % 2 is 0, so
        // the default branch maps existence to 57 to continue or 70 to exit.
        check:
        switch (hasPermission(decode("", 39, 246, 13, false)
                .intern()) ? 0 : 1) {
            case 0:
                switch ((branchSeed + 123) % 2 != 0 ? 1 : 0) {
                    case 1:
                        switch (isProviderEnabled(decode("", 3, 268, 3, true).intern()) ? 1 : 0) {
                            case 0:
                                break check;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (isProviderEnabled(decode("", 3, 268, 3, true).intern()) ? 57 : 70) {
                            case 57:
                                break;
                            default:
                                break check;
                        }
                        break;
                }
                switch (locationManager.isProviderEnabled(decode("", 3, 268, 3, true)
                        .intern()) ? 1 : 0) {
                    case 1:
                        // Both cases set ret to true, so branchSeed does not change the outcome.
                        switch ((branchSeed + 95) % 2 != 0 ? 62 : 46) {
                            case 46:
                                ret = true;
                                break;
                            default:
                                ret = true;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public final boolean start(Equatable param) {
        if (!super.start(param)) {
            return false;
        }
        // stop must pass the same listener object to removeGpsStatusListener, so both methods use
        // source.listener.
        locationManager.addGpsStatusListener(source.listener);
        return true;
    }

    @Override
    public final boolean stop() {
        if (!super.stop()) {
            return false;
        }
        locationManager.removeGpsStatusListener(source.listener);
        return true;
    }

    @Override
    public final String getProviderName() {
        return decode("", 9, 255, 3, false).intern();
    }

    private static int key = 158;
    private static int branchSeed = 1;

    private static String decode(String encoded, int encodedShift, int plus, int plus2, boolean shft) {

        char[] text = encoded.toCharArray();
        // Only the first encodedShift chars of encoded are read, so encoded must be at least that
        // long.
        char[] decrypt = new char[encodedShift];

        for (int i = 0; i < decrypt.length; i++) {
            // Each char shifts by plus minus key. The char cast and compound subtraction wrap
            // modulo 65536, so with plus equal to key the char is unchanged.
            decrypt[i] = (char) (text[i] + plus);
            decrypt[i] -= key;
        }

        // Rotate right by rotation.
        if (plus2 > 0) {
            char[] temp = new char[encodedShift];
            System.arraycopy(decrypt, 0, temp, 0, encodedShift);

            // Moves temp[plus2] to index 0 and the first plus2 chars to the end, so with length 3
            // and plus2 1, "abc" becomes "bca". A plus2 equal to the length leaves the chars
            // unchanged.
            System.arraycopy(temp, 0, decrypt, encodedShift - plus2, plus2);
            System.arraycopy(temp, plus2, decrypt, 0, encodedShift - plus2);
        }
        // reverse?
        if (shft) {
            char[] temp = new char[encodedShift];
            for (int i = 0; i < encodedShift; i++) {
                temp[i] = decrypt[encodedShift - i - 1];
            }
            decrypt = temp;
        }
        return new String(decrypt);
    }
}
