/*
 * Runs a list of HttpCommands one after another on the IntentService worker thread, reporting to
 * an optional ResultReceiver. After STATUS_RUNNING, each command gets a network check and then
 * executes. A success sends STATUS_PARTICULAR_RESULT with its result. A failure is logged and
 * written to the bundle as ERROR_CODE_TRANSPORT, and the loop moves on. STATUS_FINISHED follows
 * once every command has run.
 */
package com.norbevik.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.norbevik.util.PLog;

import java.io.Serializable;
import java.util.List;

import org.springframework.util.Assert;

public class HttpArrayService extends IntentService {

	private static final String TAG = HttpArrayService.class.getSimpleName();
	public static final String EXTRA_STATUS_RECEIVER = "EXTRA_STATUS_RECEIVER";
	public static final String EXTRA_STATUS_DATA = "EXTRA_STATUS_DATA";

	public static final String EXTRA_HTTP_COMMAND = "EXTRA_HTTP_COMMAND";
	public static final String EXTRA_PARTICULAR_RESULT = "EXTRA_PARTICULAR_RESULT";

	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_PARTICULAR_RESULT = 3;

	public static final int ERROR_CODE_BUSINESS = 2;
	public static final int ERROR_CODE_TRANSPORT = 1;
	public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
	public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
	private boolean stoped;

	public HttpArrayService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.stoped = false;
		PLog.d(TAG, "onCreate");
	}

	public static void request(Context context, List<HttpCommand> restCommands, ResultReceiver receiver) {
		final Intent intent = new Intent(context, HttpArrayService.class);
		intent.putExtra(EXTRA_STATUS_RECEIVER, receiver);
		// The cast needs a list type that implements Serializable, such as ArrayList, or it throws
		// ClassCastException here.
		intent.putExtra(EXTRA_HTTP_COMMAND, (Serializable) restCommands);
		context.startService(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(final Intent intent) {
		PLog.d(TAG, "onHandleIntent(intent=" + intent.toString() + ")");
		stoped = false;
		final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
		final List<HttpCommand> restCommands = (List<HttpCommand>) intent.getSerializableExtra(EXTRA_HTTP_COMMAND);
		int status = STATUS_RUNNING;
		Assert.notNull(restCommands, "restCommands must not be null");

		if (receiver != null) {
			receiver.send(status, Bundle.EMPTY);
		}
		// One bundle is reused across all commands, so each put overwrites the previous one: the
		// final STATUS_FINISHED bundle holds the last successful result and the last error
		// message, if any.
		final Bundle resultBundle = new Bundle();
		for (HttpCommand restCommand : restCommands) {
			Serializable result = null;
			try {

				// This check runs inside the try, so anything it throws is handled as that
				// command's failure.
				ConnectivityUtil.checkNetwork(getApplicationContext(), true);

				long start = System.currentTimeMillis();
				result = restCommand.execute(getApplicationContext());
				PLog.d(TAG, "remote request took " + (System.currentTimeMillis() - start) + " ms");
				resultBundle.putSerializable(EXTRA_PARTICULAR_RESULT, result);
				status = STATUS_PARTICULAR_RESULT;

				if (!stoped && receiver != null) {
					receiver.send(status, resultBundle);
				}
			} catch (final Exception e) {
				PLog.e(TAG, "Problem while request", e);
				resultBundle.putString(EXTRA_ERROR_MESSAGE, e.getMessage());
				resultBundle.putInt(EXTRA_ERROR_CODE, ERROR_CODE_TRANSPORT);
			}

		}
		status = STATUS_FINISHED;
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
