package com.norbevik.command;

import android.content.Context;

import com.norbevik.exception.TransportException;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * The current time from an SNTP server, so that a wrong device clock can't stretch the demo
 * period.
 */
public class GetTimeFromSntpCommand implements HttpCommand {

	private static final String NTP_HOST = "pool.ntp.org";
	private static final int NTP_PORT = 123;
	/** Seconds from 1900 (NTP era) to 1970 (Unix epoch). */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	/**
	 * @return the server's transmit time in epoch milliseconds
	 */
	@Override
	public Long execute(Context context) throws TransportException {
		URI server = URI.create(ServerClient.address("ntp://" + NTP_HOST + ":" + NTP_PORT));
		InetSocketAddress address = new InetSocketAddress(server.getHost(), server.getPort());
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(ServerClient.TIMEOUT);
			byte[] buffer = new byte[48];
			// LI 0, version 3, mode 3 (client)
			buffer[0] = 0x1B;
			socket.send(new DatagramPacket(buffer, buffer.length, address));
			DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
			socket.receive(answer);
			long seconds = readUnsigned32(buffer, 40);
			long fraction = readUnsigned32(buffer, 44);
			return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
		} catch (IOException e) {
			throw new TransportException("can't get time from " + address, e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = value << 8 | buffer[offset + i] & 0xFF;
		}
		return value;
	}
}
