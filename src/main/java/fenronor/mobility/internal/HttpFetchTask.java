/*
 * Runs an HTTP GET off the main thread with a timeout argument of 60 * 1000, which is 60000, and
 * passes the returned body to the handler back on the UI thread.
 */
package fenronor.mobility.internal;

import android.os.AsyncTask;

public final class HttpFetchTask extends AsyncTask {
    private NameGenderHandler callback;

    public HttpFetchTask(NameGenderHandler handler) {
        this.callback = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String url = ((String[]) params)[0];
        return HttpUtils.get(url, 60 * 1000);
    }

    @Override
    protected final void onPostExecute(Object webPageBody) {
        String jsonResults = (String) webPageBody;
        callback.onResult(jsonResults);
    }
}
