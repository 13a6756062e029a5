package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;

public final class ActivityRecognitionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {
  public Context context;
  public GoogleApiClient apiClient;
  public boolean requesting = false;
  public SensorRegistry sensors;
  public long detectionIntervalMs = 600000L;
  private final ActivityListener activityListener;
  public BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
      if (result == null) {
        return;
      }
      int[] confidences = new int[9];

      // One confidence value per detected activity type
      for(int type = 0; type < 9; ++type) {
        confidences[type] = result.getActivityConfidence(type);
      }

      long now = System.currentTimeMillis();
      activityListener.onSamples(now, confidences);
    }
  };

  public static String getActionName(int token) {
    switch(token) {
      case 0:
        return decode(0, '\u0000', 7).intern();
      case 1:
        return decode(7, '\u52eb', 6).intern();
      case 2:
        return decode(13, '\u2631', 7).intern();
      case 3:
        return decode(20, '\u0000', 5).intern();
      case 4:
        return decode(25, '\u59cd', 7).intern();
      case 5:
        return decode(32, '\u0000', 7).intern();
      case 6:
        return decode(53, '\u4e33', 5).intern();
      case 7:
        return decode(39, '\u6726', 7).intern();
      case 8:
        return decode(46, '\u5017', 7).intern();
      default:
        return decode(25, '\u59cd', 7).intern();
    }
  }

  @SuppressLint({"MissingPermission"})
  public final void requestUpdates(long detectionIntervalMs) {
    if(apiClient.isConnected()) {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(240, '\u0000', 53).intern(), detectionIntervalMs, ((SensorReading)sensors.sensorData.get(SensorType.ACTIVITY_RECOGNITION)).elapsedTime);
      ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(apiClient, detectionIntervalMs, createPendingIntent()).setResultCallback(this);
    } else {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(173, '\u88dc', 67).intern(), ((SensorReading)sensors.sensorData.get(SensorType.ACTIVITY_RECOGNITION)).elapsedTime);
    }
  }

  public ActivityRecognitionManager(Context context, ActivityListener activityListener, SensorRegistry sensors) {
    this.context = context;
    this.activityListener = activityListener;
    this.sensors = sensors;
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(58, '\u3031', 34).intern());
  }

  public final PendingIntent createPendingIntent() {
    String action = decode(135, '\u049f', 38).intern();
    Intent intent = new Intent(action);
    int requestCode = 1231;
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }

  @Override
  public final void onConnected(@Nullable Bundle bundle) {
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(324, '\u0000', 20).intern(), ((SensorReading)sensors.sensorData.get(SensorType.ACTIVITY_RECOGNITION)).elapsedTime);
    requestUpdates(detectionIntervalMs);
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    apiClient.connect();
    LogManager.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_RECOGNITION, decode(344, '\u0c3b', 20).intern(), ((SensorReading)sensors.sensorData.get(SensorType.ACTIVITY_RECOGNITION)).elapsedTime);
  }

  @Override
  public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
  }

  @Override
  public final void onResult(@NonNull Result result) {
  }

  private static char[] keyChars = {};
  private static long xorSeed = -8783646636022825753L;

  // Decodes an obfuscated string from the key table
  public static String decode(int offset, char mask, int length) {
    char[] buffer = new char[length];
    int index = 0;

    while(true) {
      switch(index < length ? 82 : 89) {
        case 89:
          return new String(buffer);
        default:
          buffer[index] = (char)(keyChars[offset + index] ^ index * xorSeed ^ mask);
          ++index;
      }
    }
  }
}
