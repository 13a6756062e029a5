/*
 * Runs one ASyncCommand per intent on the IntentService worker thread and reports to an optional
 * ResultReceiver. request packs the command and receiver into an intent. onHandleIntent sends
 * STATUS_RUNNING with an empty bundle and executes the command. It then sends either
 * STATUS_FINISHED with the result under EXTRA_RESULT, or STATUS_ERROR with the message and
 * ERROR_CODE_UNKNOWN. The stoped flag, set in onDestroy, suppresses that last callback.
 */
package com.norbevik.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.norbevik.util.PLog;

import java.io.Serializable;

import org.springframework.util.Assert;

public class ASyncService extends IntentService {

	private static final String TAG = ASyncService.class.getSimpleName();
	public static final String EXTRA_STATUS_RECEIVER = "EXTRA_STATUS_RECEIVER";

	public static final String EXTRA_STATUS_DATA = "EXTRA_STATUS_DATA";
	public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";

	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_FINISHED = 2;

	public static final int ERROR_CODE_UNKNOWN = 1;
	public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
	public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
	private boolean stoped;

	public ASyncService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.stoped = false;
		PLog.d(TAG, "onCreate");
	}

	public static void request(Context context, ASyncCommand command, ResultReceiver receiver) {
		final Intent intent = new Intent(context, ASyncService.class);
		intent.putExtra(EXTRA_STATUS_RECEIVER, receiver);
		// The command travels as a Serializable extra, so it and everything it references must
		// serialize; the receiver may be null.
		intent.putExtra(EXTRA_COMMAND, command);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		PLog.d(TAG, "onHandleIntent(intent=" + intent.toString() + ")");
		stoped = false;
		final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
		final ASyncCommand command = (ASyncCommand) intent.getSerializableExtra(EXTRA_COMMAND);
		int status = STATUS_RUNNING;
		// A missing command makes Spring's Assert throw IllegalArgumentException before any status
		// is sent.
		Assert.notNull(command, "command must not be null");

		if (receiver != null) {
			receiver.send(status, Bundle.EMPTY);
		}
		final Bundle resultBundle = new Bundle();
		Serializable result = null;
		try {
			long start = System.currentTimeMillis();
			result = command.execute(getApplicationContext());
			PLog.d(TAG, "background task took " + (System.currentTimeMillis() - start) + " ms");
			resultBundle.putSerializable(EXTRA_RESULT, result);
			status = STATUS_FINISHED;
		} catch (final Exception e) {
			PLog.e(TAG, "Problem while executing background task", e);
			resultBundle.putString(EXTRA_ERROR_MESSAGE, e.getMessage());
			resultBundle.putInt(EXTRA_ERROR_CODE, ERROR_CODE_UNKNOWN);
			status = STATUS_ERROR;
		}

		if (!stoped && receiver != null) {
			receiver.send(status, resultBundle);
		}
	}

	@Override
	public void onDestroy() {
		this.stoped = true;
		PLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

}
