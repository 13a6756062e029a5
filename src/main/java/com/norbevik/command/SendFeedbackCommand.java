package com.norbevik.command;

import android.content.Context;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the user's feedback to the application's server.
 */
public class SendFeedbackCommand implements HttpCommand {

	private final String feedback;
	private final String email;
	private final String appVersion;

	public SendFeedbackCommand(String feedback, String email, String appVersion) {
		this.feedback = feedback;
		this.email = email;
		this.appVersion = appVersion;
	}

	/**
	 * @return the server's answer
	 * @throws TransportException when the server can't be reached or refuses the feedback
	 */
	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback", feedback);
		params.put("email", email);
		params.put("version", appVersion);
		return ServerClient.request(ServerClient.TEST_SERVER_ADDR + "php/services/feedback.php", params, ServerClient.TIMEOUT);
	}
}
