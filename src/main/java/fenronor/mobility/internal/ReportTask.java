/*
 * Posts the report map in the background, reading the map, URL and integer from params by
 * position.
 */
package fenronor.mobility.internal;

import android.os.AsyncTask;

import java.util.Map;

public final class ReportTask extends AsyncTask<Object, Void, Void> {
    @Override
    protected Void doInBackground(Object... params) {
      HttpUtils.postForm((Map<String, String>) params[0], (String) params[1], (Integer) params[2]);
      return null;
    }
}
