/*
 * Declares a contract whose one no-argument method hands callers an org.json JSONArray.
 */
package fenronor.mobility.internal;

import org.json.JSONArray;

public interface JsonArraySource {
    JSONArray toJsonArray();
}
