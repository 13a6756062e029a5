/*
 * Parses a point-of-interest category tree from JSON and exposes it as a ConfigEntry that has a
 * status slot. fromJson builds a top-level category from values for name, weight, rank and
 * optional flags. It then either builds children through parseChild, which copy the parent's rank
 * and flags and carry their own period ranges, or reads the category's own PoiPeriodRange list.
 * Both parsers log a JSONException and return null. equals compares two trees field by field and
 * by membership of their ranges and children.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.config.ConfigStatus;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiCategory implements ConfigEntry {
    /**
     * XORed into every output char of decodeText.
     */
    private static int keySeed = -334287675;
    private static int lastCounter = 0;
    private static int counter = 1;
    /**
     * JSON key of the period-range array, decoded once at class load and shared by fromJson and
     * parseChild.
     */
    private static String nameKey = decodeText('\0', "", "",
            "", 0)
            .intern();
    /**
     * Filled only by fromJson on a top-level category, so children built by parseChild keep an
     * empty list.
     */
    public ArrayList<PoiCategory> children;
    public ArrayList<PoiPeriodRange> ranges;
    public float weight;
    public int rank;
    public String name;
    /**
     * Stays null until setStatus is called.
     */
    private ConfigStatus status;
    /**
     * Stays 0 when the JSON omits the flags field, because fromJson reads it with optInt.
     */
    private int flags;

    private PoiCategory(String name, float weight) {
        this.rank = 0;
        this.flags = 0;
        this.name = name;
        this.weight = weight;
        this.children = new ArrayList<PoiCategory>();
        this.ranges = new ArrayList<PoiPeriodRange>();
    }

    @Override
    public final ConfigStatus getStatus() {
        return this.status;
    }

    @Override
    public final void setStatus(ConfigStatus status) {
        this.status = status;
    }

    /**
     * A category carries no single value, so getValue returns null and setKey ignores its
     * argument.
     */
    @Override
    public final String getValue() {
        return null;
    }

    @Override
    public final void setKey(String key) {
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * The first key char is XORed with seed and the third state char is shifted by stateOffset.
     * For each index j, BlockMixer.mixBlock then updates key and block, and output j is input j
     * XOR key[(j + 3) % 4] XOR keySeed. For j = 0, 1, 2, 3 this reads key indexes 3, 0, 1 and 2.
     */
    private static String decodeText(char seed, String keyText, String stateText, String data, int stateOffset) {
        char[] input = data.toCharArray();
        char[] state = stateText.toCharArray();
        char[] key = ((char[]) keyText.toCharArray()).clone();
        char[] block = (char[]) state.clone();
        key[0] = (char) (key[0] ^ seed);
        block[2] = (char) (block[2] + stateOffset);
        int length = input.length;
        char[] output = new char[length];
        for (int j = 0; j < length; j++) {
            int next = counter + 65;
            lastCounter = next % 128;
            BlockMixer.mixBlock(key, block, j);
            output[j] = ((char) (input[j] ^ key[((j + 3) % 4)] ^ keySeed));
        }
        return new String(output);
    }

    public static PoiCategory fromJson(JSONObject json) {
        // Any JSONException from a required field or from a nested PoiPeriodRange lands in the
        // catch below and yields null for the whole category.
        try {
            PoiCategory category = new PoiCategory(json.getString(decodeText('\u699c', ""
                    , ""
                    , ""
                    , 0).intern()), (float) json.getDouble(decodeText('\0', ""
                    , ""
                    , ""
                    , 0).intern()));
            // Rank is required, since getInt throws when it is missing, while flags fall back to
            // 0.
            int rank = json.getInt(decodeText('\u5ad7', ""
                    , ""
                    , ""
                    , -728864621).intern());
            int flags = json.optInt(decodeText('\u1f53', ""
                    , ""
                    , ""
                    , 1682776120).intern(), 0);
            category.rank = rank;
            category.flags = flags;
            // A category either has sub-categories or its own period ranges
            if (json.has(decodeText('\u1514', ""
                    , ""
                    , ""
                    , 0).intern())) {
                // Children inherit this category's rank and flags. A child that fails to parse
                // comes back as null and is dropped, so its siblings still load.
                JSONArray childArray = json.getJSONArray(decodeText('\u1514', ""
                        , ""
                        , ""
                        , 0).intern());
                for (int k = 0; k < childArray.length(); k++) {
                    PoiCategory child = parseChild(childArray.getJSONObject(k), rank, flags);
                    if (child != null)
                        category.children.add(child);
                }
            } else {
                int next = counter + 13;
                lastCounter = next % 128;
                // Without a child array the range array is required, and getJSONArray throws when
                // it is missing.
                JSONArray rangeArray = json.getJSONArray(nameKey);
                for (int k = 0; k < rangeArray.length(); k++)
                    category.ranges.add(PoiPeriodRange.fromJson(rangeArray.getJSONObject(k)));
            }
            return category;
        } catch (JSONException exception) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decodeText('\0', ""
                            , ""
                            , ""
                            , 0)
                            .intern(), exception);
        }
        return null;
    }

    /**
     * Builds one sub-category from its own name, weight and required range list, with rank and
     * flags copied from the parent rather than read from its JSON.
     */
    private static PoiCategory parseChild(JSONObject json, int rank, int flags) {
        try {
            PoiCategory category = new PoiCategory(json.getString(decodeText('\u699c', ""
                    , ""
                    , ""
                    , 0).intern()), (float) json.getDouble(decodeText('\0', ""
                    , ""
                    , ""
                    , 0).intern()));
            JSONArray rangeArray = json.getJSONArray(nameKey);
            for (int i = 0; i < rangeArray.length(); i++) {
                int next = lastCounter + 31;
                counter = next % 128;
                category.ranges.add(PoiPeriodRange.fromJson(rangeArray.getJSONObject(i)));
            }
            category.rank = rank;
            category.flags = flags;
            return category;
        } catch (JSONException exception) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
                    decodeText('\0', ""
                            , ""
                            , ""
                            , 0)
                            .intern(), exception);
        }
        return null;
    }

    /**
     * Name is compared ignoring case and weight with float !=, so 0.0 matches -0.0 and NaN never
     * matches. Status is not compared.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof PoiCategory))
            return false;
        PoiCategory category = (PoiCategory) other;
        if (!category.name.equalsIgnoreCase(this.name) ||
                category.weight != this.weight ||
                category.rank != this.rank ||
                category.flags != this.flags ||
                category.ranges.size() != this.ranges.size() ||
                category.children.size() != this.children.size())
            return false;
        // Ranges and children are matched by size and then by contains, which ignores order. With
        // duplicates, [a, a, b] and [a, b, b] still count as equal, because each element of this
        // list is found in the other.
        Iterator<PoiPeriodRange> rangeIterator = this.ranges.iterator();
        PoiPeriodRange range;
        while (rangeIterator.hasNext()) {
            range = rangeIterator.next();
            if (!category.ranges.contains(range))
                return false;
        }
        Iterator<PoiCategory> childIterator = this.children.iterator();
        PoiCategory child;
        while (childIterator.hasNext()) {
            child = childIterator.next();
            // contains calls PoiCategory.equals, so whole subtrees are compared recursively.
            if (!category.children.contains(child))
                return false;
        }
        return true;
    }
}
