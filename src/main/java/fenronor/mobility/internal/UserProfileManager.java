package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.UserProfileData;
import fenronor.pd.service.api.userprofile.UserProperty;
import fenronor.pd.service.userprofile.attributes.AgeAttribute;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;
import fenronor.pd.service.userprofile.attributes.gender.GenderAttribute;
import fenronor.pd.service.userprofile.config.ConfigStatus;
import fenronor.pd.service.userprofile.config.ConfigType;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserProfileManager {

    ServiceConfigRequest eventSource;
    private AttributeStore preferences;
    private ProfileConfigManager configSource;
    private ActivePackageTracker queryProvider;
    private ProfileBroadcaster profileListener;

    /**
     * Whether this user profile manager has initialized its user profile attributes.
     * The attributes are initialized by loading the stored attributes and adding the default ones.
     * After the attributes are initialized this value will be set to true.
     */
    public boolean profileReady = false;

    /* Whether this class is currently enabled.
     * Set by the constructor and changed by a call to setEnabled.
     */
    public boolean enabled = false;

    /*
     * Whether we should broadcast a profile change broadcast.
     */
    public boolean notifyOnChange = false;

    /**
     * Associate attribute names with BaseAttribute instances.
     */
    public HashMap attributes = new HashMap<>();

    public UpdateListener updateListener = new UpdateListener((byte) 0);

    static private char decodeKeyA = '\ub266';
    static private char decodeKeyB = '\u079d';
    static private char decodeKeyC = '\ub274';
    static private char decodeKeyD = '\ufeea';

    // Running counters updated by several methods
    private static int seedA = 0;
    private static int seedB = 1;

    static
    String decodeString(String encoded) {
        char[] source = encoded.toCharArray();
        char[] result = new char[source.length];
        char[] pair = new char[2];
        int index = 0;

        while (index < source.length) {
            pair[0] = source[index];
            pair[1] = source[index + 1];
            BlockDecipher.decipherBlock(pair, decodeKeyB, decodeKeyD, decodeKeyC, decodeKeyA);
            result[index] = pair[0];
            result[index + 1] = pair[1];
            index += 2;
        }

        // The first decoded character holds the length
        char length = result[0];
        return new String(result, 1, length);
    }

    // Functions

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                this.initAttributes();
                this.configSource.attachProfile(this);
                this.eventSource.attachProfile(this);
            }
        }
    }

    private void initAttributes() {
        List stored = this.preferences.loadAttributes();
        AttributeStore store = this.preferences;
        boolean upgrading = store.upgrading;
        store.upgrading = false;
        if (upgrading) {
            int counter = seedB + 45;
            seedA = counter % 128;
            /* Re-initialize preferences */
            this.eventSource.reset();
            this.configSource.reset();
            this.preferences.clearAll();
            this.configSource.refresh();
            this.eventSource.refresh();
        } else if (stored != null) {
            int counter = seedB + 11;
            seedA = counter % 128;

            if (!stored.isEmpty()) {
                for (int index = 0; index < stored.size(); index++) {
                    String name = (String) ((Pair) stored.get(index)).first;
                    BaseAttribute attribute = (BaseAttribute) ((Pair) stored.get(index)).second;
                    attribute.store = this.configSource;
                    attribute.attributeIndex = this.eventSource;
                    attribute.db = this.queryProvider;
                    this.attributes.put(name, attribute);
                }
            }
        }

        if (this.attributes.get(decodeString("").intern()) == null) {
            GenderAttribute attribute = new GenderAttribute(decodeString("").intern(), this.configSource, this.eventSource, this.queryProvider);
            this.attributes.put(decodeString("").intern(), attribute);
        }

        if (this.attributes.get(decodeString("").intern()) == null) {
            AgeAttribute attribute = new AgeAttribute(decodeString("").intern(), this.configSource, this.eventSource, this.queryProvider);
            this.attributes.put(decodeString("").intern(), attribute);
        }

        Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decodeString("").intern(), decodeString("").intern(), decodeString("").intern());
        this.profileReady = true;
    }

    private UserProperty createProperty(String name, Set<String> values) {
        if (!this.attributes.containsKey(name)) {
            int counter = seedA + 103;
            seedB = counter % 128;

            BaseAttribute attribute = new BaseAttribute(name, this.configSource, this.eventSource, this.queryProvider, true);
            this.attributes.put(name, attribute);
        }

        UserProperty property = ((BaseAttribute) this.attributes.get(name)).queryProperty(decodeString("").intern(), values);
        AttributeStore store = this.preferences;
        BaseAttribute attribute = (BaseAttribute) this.attributes.get(name);
        if (attribute != null) {
            store.saveAttribute(name, attribute);
        } else {
            store.deleteAttribute(name);
        }

        return property;
    }

    public static String poiKey(POI poi) {
        return poi.getTag().toLowerCase() + decodeString("").intern() + poi.getValue().toLowerCase();
    }

    public final void updateAttribute(Object... values) {
        if (this.enabled) {
            ((BaseAttribute) this.attributes.get(decodeString("").intern())).queryProperty(values);
            AttributeStore store = this.preferences;
            String name = decodeString("").intern();
            BaseAttribute attribute = (BaseAttribute) this.attributes.get(decodeString("").intern());
            if (attribute != null) {
                store.saveAttribute(name, attribute);
            } else {
                store.deleteAttribute(name);
            }
        }
    }

    final void notifyAttribute(String name) {
        AttributeStore store = this.preferences;
        BaseAttribute attribute = (BaseAttribute) this.attributes.get(name);
        if (attribute != null) {
            store.saveAttribute(name, attribute);
        } else {
            store.deleteAttribute(name);
        }
    }

    public final UserProfileData buildProfile() {
        ArrayList<UserProperty> properties = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) this.attributes.entrySet()) {
            UserProperty property = ((BaseAttribute) this.attributes.get(entry.getKey())).getProperty();
            if (property != null && property.getConfidence() > 0.0F) {
                properties.add(property);
            }
        }

        return new UserProfileData(properties);
    }

    public final void applyConfig(HashMap ranges, ConfigType type) {
        for (Map.Entry entry : (Set<Map.Entry>) ranges.entrySet()) {
            for (int index = 0; index < ((List) entry.getValue()).size(); index++) {
                String name = ((ConfigEntry) ((List) entry.getValue()).get(index)).getName();
                ConfigStatus status = ((ConfigEntry) ((List) entry.getValue()).get(index)).getStatus();
                String value = ((ConfigEntry) ((List) entry.getValue()).get(index)).getValue();

                /*
                 * If the ConfigStatus of the current row is PUT we need to do one of the following:
                 * 1. If the attribute isn't known yet -> insert the attribute
                 * 2. If it is known -> increase the reference counter
                 */
                if (status.equals(ConfigStatus.PUT)) {
                    if (!this.attributes.containsKey(name)) {
                        BaseAttribute attribute = new BaseAttribute(name, this.configSource, this.eventSource, this.queryProvider, true);
                        this.attributes.put(name, attribute);
                    } else {
                        ((BaseAttribute) this.attributes.get(name)).version++;
                    }

                    notifyAttribute(name);
                } else if (status.equals(ConfigStatus.REMOVE) && this.attributes.get(name) != null) {
                    BaseAttribute attribute = (BaseAttribute) this.attributes.get(name);
                    if (!TextUtils.isEmpty(value)) {
                        attribute.typeNames.remove(value);
                    }

                    /*
                     * Decrease the reference counter
                     */
                    attribute.version--;
                    if (((BaseAttribute) this.attributes.get(name)).version <= 0) {
                        this.attributes.remove(name);
                    }
                    notifyAttribute(name);
                }
            }
        }

        if (type.equals(ConfigType.RESCAN)) {
            ActivePackageTracker provider = this.queryProvider;
            String[] columns = ServiceNames.defaultProviders;
            this.publishCursor(!provider.active ? null : provider.scanner.queryAll(columns));
        } else if (type.equals(ConfigType.REFRESH)) {
            for (Map.Entry entry : (Set<Map.Entry>) this.attributes.entrySet()) {
                ((BaseAttribute) entry.getValue()).refreshStatistics();
                this.notifyAttribute((String) entry.getKey());
            }
        }
    }

    private void publishCursor(Cursor cursor) {
        if (cursor != null) {
            HashMap<String, Set<String>> found = this.mapCursor(cursor);
            ArrayList<UserProperty> properties = new ArrayList<>();
            for (Map.Entry<String, Set<String>> entry : found.entrySet()) {
                properties.add(this.createProperty(entry.getKey(), entry.getValue()));
            }

            if (this.notifyOnChange) {
                this.profileListener.sendProfileChanged(new UserProfileData(properties));
            }

            cursor.close();
        }
    }

    @NonNull
    private HashMap<String, Set<String>> mapCursor(Cursor cursor) {
        HashMap<String, Set<String>> result = new HashMap<>();
        ServiceNames names = new ServiceNames();

        while (cursor.moveToNext()) {
            names.providerKey = cursor.getString(0);
            String key = names.providerKey;
            List entries = (List) this.configSource.configs.get(key);
            if (entries != null) {
                for (int index = 0; index < entries.size(); index++) {
                    String name = ((ConfigEntry) entries.get(index)).getName();
                    if (!result.containsKey(name)) {
                        result.put(name, new HashSet<>());
                    }

                    result.get(name).add(key);
                }
            }
        }

        return result;
    }

    public UserProfileManager(AttributeStore preferences, ProfileConfigManager configSource, ServiceConfigRequest eventSource, ActivePackageTracker queryProvider, ProfileBroadcaster profileListener, boolean enabled) {
        this.queryProvider = queryProvider;
        this.preferences = preferences;
        this.configSource = configSource;
        this.eventSource = eventSource;
        this.profileListener = profileListener;
        this.enabled = enabled;
        if (enabled) {
            this.initAttributes();
            this.configSource.attachProfile(this);
            this.eventSource.attachProfile(this);
        }
    }

    public final class UpdateListener implements ActivePackageTracker.PackagesListener {

        private UserProfileManager outer = UserProfileManager.this;

        private UpdateListener() {
        }

        UpdateListener(byte unused) {
            this();
        }

        @Override
        public final void onPackagesFound(ArrayList<Integer> packages) {
            boolean firstScan = false;
            if (outer.enabled && !outer.configSource.configs.isEmpty()) {
                AttributeStore store = outer.preferences;
                if (store.enabled) {
                    store.enabled = false;
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean(AttributeStore.decode(61, '\0', 12).intern(), store.enabled);
                    editor.commit();
                    firstScan = true;
                }

                ActivePackageTracker provider = outer.queryProvider;
                String[] providers = ServiceNames.defaultProviders;
                if (firstScan) {
                    outer.publishCursor(provider.active ? provider.scanner.queryAll(providers) : null);
                } else {
                    outer.publishCursor(provider.active ? provider.scanner.queryChanged(providers, packages) : null);
                }
            }
        }

    }

}
