/*
 * Checks whether the application holds permissions, and treats any name that is not a constant of
 * Manifest.permission as granted. A single instance is created on first use. Its constructor
 * reads, by reflection, the string value of each public field of Manifest.permission into a set.
 * hasPermission asks the platform first and falls back to that set. hasAllPermissions combines
 * hasPermission over an array.
 */
package fenronor.mobility.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * Used for checking if a certain permission is currently granted to the application.
 * Permissions that are not listed in {@link android.Manifest.permission} are treated as granted.
 *
 * @hide
 */
public class PermissionChecker {

    /**
     * Log tag used when reading a permission field fails in loadPermissionNames.
     */
    private static final String tag = PermissionChecker.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards. The constructor is private, so
     * getInstance is the only way to get a checker.
     */
    private static PermissionChecker instance = null;
    private final HashSet<String> permissionNames;
    /**
     * Values of the Manifest.permission constants. A name missing from this set counts as granted
     * in hasPermission.
     */
    private final HashSet<String> knownPermissions;

    private PermissionChecker() {
        permissionNames = new HashSet<>(1);
        knownPermissions = new HashSet<>(1);

        loadPermissionNames();
    }

    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }

        return instance;
    }

    private synchronized void loadPermissionNames() {
        // getFields returns only public fields. The constants are static, so field.get(null) reads
        // them without an instance.
        Field[] declaredFields = Manifest.permission.class.getFields();
        int length = declaredFields.length;

        for (int index = 0; index < length; index++) {
            int val = seed + 25;
            frameVal = val % 128;
            String permissionName;
            Field field = declaredFields[index];
            try {
                permissionName = (String) field.get(null);
            } catch (IllegalAccessException e) {
                val = seed + 23;
                frameVal = val % 128;
                // On access failure the error is logged and null goes into the set, and no real
                // permission name matches null.
                Log.e(tag, decryptString("".toCharArray(), 22).intern(), e);
                permissionName = null;
            }
            knownPermissions.add(permissionName);
        }
    }

    private static char modulus = 0x0004;
    private static char[] alphabet = {};
    private static int frameVal;
    private static int seed;
    static {
        frameVal = 0;
        seed = 1;
    }

    // Decodes pairs of characters through a square table of modulus x modulus characters
    private static String decryptString(char[] enc, int length) {
        char[] output = new char[length];
        for (int i = 0; i < length; i += 2) {
            int val = frameVal + 111;
            seed = val % 128;
            char first = enc[i];
            char second = enc[i + 1];
            if (first == second) {
                output[i] = (char) (first - 49);
                output[i + 1] = (char) (second - 49);
                continue;
            }
            int row1 = first / modulus;
            int col1 = first % modulus;
            int row2 = second / modulus;
            int col2 = second % modulus;
            // A pair in the same column takes the row above, wrapping around. A pair in the same
            // row takes the column to the left. Otherwise the two columns are swapped.
            if (col1 == col2) {
                val = seed + 115;
                frameVal = val % 128;
                int prevRow1 = (row1 + modulus - 1) % modulus;
                int prevRow2 = (row2 + modulus - 1) % modulus;
                output[i] = alphabet[prevRow1 * modulus + col1];
                output[i + 1] = alphabet[prevRow2 * modulus + col2];
            } else if (row1 != row2) {
                output[i] = alphabet[row1 * modulus + col2];
                output[i + 1] = alphabet[col1 + row2 * modulus];
            } else {
                int prevCol1 = (col1 + modulus - 1) % modulus;
                int prevCol2 = (col2 + modulus - 1) % modulus;
                output[i] = alphabet[prevCol1 + row1 * modulus];
                output[i + 1] = alphabet[prevCol2 + row2 * modulus];
            }
        }
        return new String(output);
    }

    public final synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context gives false. Otherwise a granted platform check gives true. A denied
        // check still gives true when the name is not a Manifest.permission constant, for example
        // a custom permission the app declares.
        return (context != null) && ((context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) || !knownPermissions.contains(permission));
    }

    public final synchronized boolean hasAllPermissions(@Nullable Context context, @NonNull String[] permissions) {
        // Starts false, so a null context yields false. With a context and an empty array the
        // result is true. The &= does not short-circuit, so every entry is checked even after a
        // denial.
        boolean result = false;
        if (context != null) {
            result = true;
            for (int i = 0; i < permissions.length; i++) {
                result &= hasPermission(context, permissions[i]);
            }
        }
        return result;
    }
}
