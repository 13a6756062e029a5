package com.norbevik.util;

/**
 * The application's own server.
 */
public class ServerClient {

	public static String TEST_SERVER_ADDR = "http://parker.norbevik.com/";
public static String sendDataToServer(String u, java.util.Map<String,String> p, String t, int to){return null;}
}
