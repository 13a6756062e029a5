/*
 * Runs HttpCommand objects off the main thread and reports each outcome to an optional
 * ResultReceiver. Callers go through request, which packs the command, receiver and network flag
 * into an intent; IntentService hands the queued intents one by one to onHandleIntent on its
 * worker thread. The stoped flag is set by onDestroy and cleared for each intent, and while it is
 * set the final status is not sent.
 */
package com.norbevik.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.norbevik.exception.BusinessException;
import com.norbevik.util.PLog;

import java.io.Serializable;

import org.springframework.util.Assert;

/**
 * Runs one HttpCommand per intent, queued on the IntentService worker thread. The receiver gets
 * STATUS_RUNNING, then STATUS_FINISHED with EXTRA_RESULT or STATUS_ERROR with the message and
 * code.
 */
public class HttpService extends IntentService {

	private static final String TAG = HttpService.class.getSimpleName();
	public static final String EXTRA_STATUS_RECEIVER = "EXTRA_STATUS_RECEIVER";

	public static final String EXTRA_HTTP_COMMAND = "EXTRA_HTTP_COMMAND";
	public static final String EXTRA_CHECK_NETWORK = "EXTRA_CHECK_NETWORK";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";

	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_FINISHED = 2;

	/**
	 * Sent under EXTRA_ERROR_CODE: BUSINESS only for a BusinessException, TRANSPORT for every
	 * other exception, including the TransportException of a failed network check.
	 */
	public static final int ERROR_CODE_BUSINESS = 2;
	public static final int ERROR_CODE_TRANSPORT = 1;
	public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
	public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
	private boolean stoped;

	public HttpService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.stoped = false;
		PLog.d(TAG, "onCreate");
	}

	/**
	 * @param checkNetwork when true, no network connection fails the command before it runs
	 */
	public static void request(Context context, HttpCommand command, ResultReceiver receiver, boolean checkNetwork) {
		final Intent intent = new Intent(context, HttpService.class);
		intent.putExtra(EXTRA_STATUS_RECEIVER, receiver);
		intent.putExtra(EXTRA_HTTP_COMMAND, command);
		intent.putExtra(EXTRA_CHECK_NETWORK, checkNetwork);
		// startService returns at once; each call queues one intent, and the intents run one after
		// another on the same worker thread.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		PLog.d(TAG, "onHandleIntent(intent=" + intent.toString() + ")");
		stoped = false;
		final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
		final HttpCommand command = (HttpCommand) intent.getSerializableExtra(EXTRA_HTTP_COMMAND);
		int status = STATUS_RUNNING;
		// Runs before RUNNING is sent and outside the try, so a missing command throws on the
		// worker thread without the receiver hearing anything.
		Assert.notNull(command, "command must not be null");

		if (receiver != null) {
			receiver.send(status, Bundle.EMPTY);
		}
		final Bundle resultBundle = new Bundle();
		try {
			// A missing extra reads as false, so the network is checked only when the caller
			// asked; a failure throws TransportException into the catch and ends as
			// ERROR_CODE_TRANSPORT.
			ConnectivityUtil.checkNetwork(getApplicationContext(), intent.getBooleanExtra(EXTRA_CHECK_NETWORK, false));

			long start = System.currentTimeMillis();
			Serializable result = command.execute(getApplicationContext());
			PLog.d(TAG, "remote request took " + (System.currentTimeMillis() - start) + " ms");
			resultBundle.putSerializable(EXTRA_RESULT, result);
			status = STATUS_FINISHED;
		} catch (final Exception e) {
			PLog.e(TAG, "Problem while request", e);
			resultBundle.putString(EXTRA_ERROR_MESSAGE, e.getMessage());
			// A RuntimeException thrown by the command also lands here and is reported with code
			// 1, the transport code.
			resultBundle.putInt(EXTRA_ERROR_CODE, e instanceof BusinessException ? ERROR_CODE_BUSINESS : ERROR_CODE_TRANSPORT);
			status = STATUS_ERROR;
		}

		// Once onDestroy has set stoped, the receiver may have seen RUNNING and never get a final
		// status.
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
