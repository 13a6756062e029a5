package com.google.android.apps.iosched.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Stand-in for the Google I/O app's DetachableResultReceiver (not served): a ResultReceiver that
 * hands each result to the Receiver attached at that moment, so an activity can detach while it
 * is gone and attach again later. A result that comes while none is attached is logged and
 * dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {

    private static final String TAG = "DetachableResultReceiver";

    private Receiver receiver;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void clearReceiver() {
        receiver = null;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        } else {
            Log.w(TAG, "No receiver attached, result " + resultCode + " dropped");
        }
    }
}
