/*
 * Builds a Google Directions request from two point strings and reads the route with
 * SearchDirectionParser.
 */
package com.norbevik.command;

import android.content.Context;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.SearchDirectionParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;

/**
 * Google Directions route between two "latitude,longitude" points; the result is an
 * ArrayList of Section.
 */
public class GetDirectionCommand implements HttpCommand {

	private final String origin;
	private final String destination;

	public GetDirectionCommand(String origin, String destination) {
		this.origin = origin;
		this.destination = destination;
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// origin and destination go into the URL exactly as given, for example 59.91,10.75;
		// nothing here checks or formats them.
		return ServerClient.request("https://maps.googleapis.com/maps/api/directions/json?origin=" + origin + "&destination="
				+ destination + "&sensor=true", null, new SearchDirectionParser());
	}
}
