package com.norbevik.util;

/**
 * The application's own server.
 */
public class ServerClient {

	public static String TEST_SERVER_ADDR = "http://parker.norbevik.com/";
}
