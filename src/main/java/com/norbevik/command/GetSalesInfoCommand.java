package com.norbevik.command;

import android.content.Context;

import com.norbevik.data.SalesInfo;
import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.SalesInfoParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The sale offer from the application's server, for the device language.
 */
public class GetSalesInfoCommand implements HttpCommand {

	/**
	 * @return the offer whose locale is the device language, else the first one, or null when the
	 *         server has none
	 */
	@Override
	public SalesInfo execute(Context context) throws BusinessException, TransportException {
		ArrayList<SalesInfo> infos = ServerClient.request(ServerClient.TEST_SERVER_ADDR + "php/services/sales_info.php", null,
				new SalesInfoParser());
		for (SalesInfo info : infos) {
			if (Locale.getDefault().getLanguage().equals(info.getLocale())) {
				return info;
			}
		}
		return infos.isEmpty() ? null : infos.get(0);
	}
}
