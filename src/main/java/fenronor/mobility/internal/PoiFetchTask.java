package fenronor.mobility.internal;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

final class PoiFetchTask extends AsyncTask {
    private PoiUpdater$1 listener;
    private TextRotator endpoint;
    private WorkContext workContext;
    private Location location;

    public PoiFetchTask(String baseUrl, Location location, WorkContext workContext, PoiUpdater$1 listener) {
        this.location = location;
        this.workContext = workContext;
        this.listener = listener;
        this.endpoint = new TextRotator(baseUrl, workContext.config.secret);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        TextRotator request = this.endpoint;
        double latitude = this.location.getLatitude();
        double longitude = this.location.getLongitude();
        double limit = this.workContext.config.limit;
        return WebFetcher.fetch(Uri.parse(request.url).buildUpon()
                .appendQueryParameter(TextRotator.decode("", 3, 114, 2, false).intern(), String.valueOf(latitude))
                .appendQueryParameter(TextRotator.decode("", 4, 115, 2, true).intern(), String.valueOf(longitude))
                .appendQueryParameter(TextRotator.decode("", 3, 110, 2, false).intern(), String.valueOf(limit))
                .appendQueryParameter(TextRotator.decode("", 3, 118, 3, true).intern(), request.secret).build().toString(),
                90000);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String data = (String) result;
        super.onPostExecute(data);
        this.listener.onResult(data, this.location, this.workContext);
    }

    public interface ResultCallback {
        void onResult(String data, Location location, WorkContext context);
    }
}
