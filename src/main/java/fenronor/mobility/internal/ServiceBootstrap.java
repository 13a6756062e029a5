/*
 * Builds the service's storage by handing two table objects to a CacheDatabase and refreshing
 * their counts. onDataChanged stores records and, when saveRecords reports a change, posts
 * onChanged to the main thread.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityService$13;
import fenronor.pd.service.ServiceLoggingSettings;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class ServiceBootstrap
{
  public interface Callback
  {
    void onReady();

    void onChanged();
  };

  public LocationTable locationTracker;
  Callback callback;

  public LocationRecordTable activityTracker;
  public CacheDatabase cacheDatabase;

  public ServiceBootstrap(MobilityService context, MobilityService$13 cb)
  {

    // A null callback becomes noopCallback, so later calls never need a null check.
    callback = cb;
    if (callback == null)
    {
      callback = noopCallback;
    }

    String recordTableName = decode("").intern();
    this.activityTracker = new LocationRecordTable(recordTableName);

    String locationTableName = decode("").intern();
    locationTracker = new LocationTable(locationTableName);

    // List order sets the order of the create statements in onCreate: record table first.
    final ArrayList tables = new ArrayList();
    tables.add(activityTracker);
    tables.add(locationTracker);

    cacheDatabase = new CacheDatabase(context, tables);
    activityTracker.refreshCounts(cacheDatabase);
    locationTracker.refreshCounts(cacheDatabase);
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.DATABASE,
        decode("").intern());
  }

  private static long decodeKey = -2145770019234482952L;
  private static int decodeState = 1;

  /**
   * The first character is the key: each later character i is XORed with i * key and decodeKey,
   * giving a result one character shorter than the input.
   */
  private static String decode(final String input)
  {
    if ((decodeState + 47) % 2 != 0)
    {
    }

    char[] buffer = (char[]) input.toCharArray();

    // the first character is the key for the rest
    char key = buffer[0];
    final char[] output = new char[buffer.length - 1];
    for (int i = 1; i < buffer.length; i++)
    {
      output[i - 1] = (char) (buffer[i] ^ i * key ^ decodeKey);
    }

    return new String(output);
  }

  private static final Callback noopCallback = new Callback()
  {

    @Override
    public final void onReady()
    {
    }

    @Override
    public final void onChanged()
    {
    }
  };

  @SuppressWarnings("unchecked")
  public final void onDataChanged(ArrayList records)
  {
    final boolean shouldUpdateUi = activityTracker.saveRecords(records,
        cacheDatabase);

    if (shouldUpdateUi)
    {
      final ServiceBootstrap owner = this;

      // The main looper runs onChanged on the main thread whatever thread called onDataChanged.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {

        @Override
        public final void run()
        {
          owner.callback.onChanged();
        }
      });

    }
  }

}
