/*
 * Stand-in for the web services the app calls (not reachable from here): Google Places nearby
 * search and Google Directions, Foursquare venues search, ParkWhiz search, SFpark availability,
 * Yelp business review search, the app's own server (sales info, feedback, crash reports), and an
 * SNTP time server. It listens on loopback only: HTTP on one port, and SNTP over UDP on the same
 * port number. The app reaches it when the system property parker.server is set to
 * http://127.0.0.1:<port>. Its data is stubs/data/parkings.csv and stubs/data/sales.csv, read from
 * the working directory (the project root).
 * Run: java -cp target/classes standin.web.WebStandIn [port] (0 or none: a free port; it prints it).
 */
package standin.web;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebStandIn {

	private static final double MILE = 1609.344;
	/** ParkWhiz search takes no radius; this is the distance it searches. */
	private static final double PARKWHIZ_RADIUS = MILE;
	private static final int ID = 0, NAME = 1, LAT = 2, LNG = 3, ADDRESS = 4, CROSS = 5, PHONE = 6, RATING = 7,
			PRICE = 8, SPACES = 9, OCCUPIED = 10, CHECKINS = 11;

	private final List<String[]> parkings = read("parkings.csv");
	private final List<String[]> sales = read("sales.csv");
	private final HttpServer http;
	private final DatagramSocket sntp;
	/** Feedback and crash reports as received: the path, then the form fields. */
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	/** Starts on port (0: a free port) of the loopback address. */
	public WebStandIn(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server;
		DatagramSocket socket;
		for (int tries = 1;; tries++) {
			server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
			try {
				socket = new DatagramSocket(new InetSocketAddress(loopback, server.getAddress().getPort()));
				break;
			} catch (SocketException e) {
				// the UDP port of that number is taken: try another free port
				server.stop(0);
				if (port != 0 || tries == 10) {
					throw e;
				}
			}
		}
		http = server;
		sntp = socket;
		http.createContext("/", this::handle);
		http.start();
		Thread time = new Thread(this::serveTime, "sntp");
		time.setDaemon(true);
		time.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		sntp.close();
	}

	public static void main(String[] args) throws IOException {
		WebStandIn standIn = new WebStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("web stand-in on port " + standIn.getPort() + ": run the app with -Dparker.server=http://127.0.0.1:"
				+ standIn.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
			q.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			switch (path) {
			case "/maps/api/place/nearbysearch/json":
				// Google Places nearby search returns at most 20 results a page, with a token for
				// the next page; this returns every parking within the radius in one list, with no
				// token.
				body = google(near(point(q.get("location")), d(q.get("radius")), null));
				break;
			case "/v2/venues/search":
				body = foursquare(near(point(q.get("ll")), d(q.get("radius")), q.get("limit")));
				break;
			case "/search/":
				body = parkWhiz(near(new double[] { d(q.get("lat")), d(q.get("lng")) }, PARKWHIZ_RADIUS, null));
				break;
			case "/sfpark/rest/availabilityservice":
				body = sfPark(near(new double[] { d(q.get("lat")), d(q.get("long")) },
						d(q.get("radius")) * ("km".equals(q.get("uom")) ? 1000 : MILE), null));
				break;
			case "/business_review_search":
				body = yelp(near(new double[] { d(q.get("lat")), d(q.get("long")) }, d(q.get("radius")) * MILE, q.get("limit")), host);
				break;
			case "/maps/api/directions/json":
				body = directions(point(q.get("origin")), point(q.get("destination")));
				break;
			case "/php/services/sales_info.php":
				body = salesInfos(host);
				break;
			case "/php/services/feedback.php":
			case "/php/services/crash_report.php":
				if (path.endsWith("feedback.php") && q.getOrDefault("feedback", "").trim().isEmpty()) {
					throw new IllegalArgumentException("empty feedback");
				}
				Map<String, String> report = new LinkedHashMap<String, String>();
				report.put("path", path);
				report.putAll(q);
				received.add(report);
				System.out.println("web stand-in received " + report);
				body = "{\"status\":\"OK\"}";
				break;
			default:
				status = 404;
				body = "{\"error\":\"no such service\"}";
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "{\"error\":" + q(e.toString()) + "}";
		}
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The parkings within meters of point, nearest first, at most limit of them when given. */
	private List<String[]> near(double[] point, double meters, String limit) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] p : parkings) {
			if (distance(point, p) <= meters) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingDouble(p -> distance(point, p)));
		return limit == null ? found : found.subList(0, Math.min(found.size(), Integer.parseInt(limit)));
	}

	private static double distance(double[] point, String[] p) {
		double dLat = Math.toRadians(d(p[LAT]) - point[0]), dLng = Math.toRadians(d(p[LNG]) - point[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(point[0])) * Math.cos(Math.toRadians(d(p[LAT]))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371009 * Math.asin(Math.sqrt(a));
	}

	private static String google(List<String[]> found) {
		StringBuilder out = new StringBuilder("{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[");
		for (String[] p : found) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"geometry\":{\"location\":{\"lat\":").append(p[LAT])
					.append(",\"lng\":").append(p[LNG]).append("}},\"id\":").append(p[ID]).append(",\"name\":").append(q(p[NAME]))
					.append(",\"rating\":").append(p[RATING]).append(",\"vicinity\":").append(q(p[ADDRESS]))
					.append(",\"types\":[\"parking\",\"establishment\"]}");
		}
		return out.append("]}").toString();
	}

	private static String foursquare(List<String[]> found) {
		StringBuilder out = new StringBuilder("{\"meta\":{\"code\":200},\"response\":{\"venues\":[");
		for (String[] p : found) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(p[ID]).append(",\"name\":")
					.append(q(p[NAME])).append(",\"location\":{\"address\":").append(q(p[ADDRESS])).append(",\"crossStreet\":")
					.append(q(p[CROSS])).append(",\"lat\":").append(p[LAT]).append(",\"lng\":").append(p[LNG])
					.append("},\"stats\":{\"checkinsCount\":").append(p[CHECKINS]).append("},\"rating\":")
					.append(d(p[RATING]) * 2).append(",\"categories\":[{\"name\":\"Parking\"}]}");
		}
		return out.append("]}}").toString();
	}

	private static String parkWhiz(List<String[]> found) {
		StringBuilder out = new StringBuilder("{\"parking_listings\":[");
		for (String[] p : found) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"lat\":").append(p[LAT]).append(",\"lng\":")
					.append(p[LNG]).append(",\"location_id\":").append(p[ID]).append(",\"location_name\":").append(q(p[NAME]))
					.append(",\"recommendations\":").append(p[CHECKINS]).append(",\"available_spots\":")
					.append(Integer.parseInt(p[SPACES]) - Integer.parseInt(p[OCCUPIED])).append(",\"price\":").append(p[PRICE])
					.append(",\"address\":").append(q(p[ADDRESS])).append("}");
		}
		return out.append("]}").toString();
	}

	private static String sfPark(List<String[]> found) {
		StringBuilder out = new StringBuilder("{\"STATUS\":\"SUCCESS\",\"AVL\":[");
		for (String[] p : found) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"BFID\":").append(p[ID]).append(",\"NAME\":")
					.append(q(p[NAME])).append(",\"DESC\":").append(q(p[ADDRESS])).append(",\"TEL\":").append(q(p[PHONE]))
					.append(",\"LOC\":\"").append(p[LNG]).append(',').append(p[LAT]).append("\",\"OPER\":").append(p[SPACES])
					.append(",\"OCC\":").append(p[OCCUPIED]).append(",\"RATES\":[{\"RATE\":").append(p[PRICE]).append("}]}");
		}
		return out.append("]}").toString();
	}

	private static String yelp(List<String[]> found, String host) {
		StringBuilder out = new StringBuilder("{\"message\":{\"text\":\"OK\",\"code\":0},\"businesses\":[");
		for (String[] p : found) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"name\":").append(q(p[NAME]))
					.append(",\"address1\":").append(q(p[ADDRESS])).append(",\"phone\":").append(q(p[PHONE].replaceAll("\\D", "")))
					.append(",\"latitude\":").append(p[LAT]).append(",\"longitude\":").append(p[LNG]).append(",\"avg_rating\":")
					.append(p[RATING]).append(",\"review_count\":").append(p[CHECKINS]).append(",\"rating_img_url\":")
					.append(q(host + "/img/stars_" + p[RATING] + ".png")).append(",\"mobile_url\":").append(q(host + "/biz/" + p[ID]))
					.append(",\"categories\":[{\"name\":\"Parking\"}]}");
		}
		return out.append("]}").toString();
	}

	/** Two steps: along the origin's latitude to the destination's longitude, then to the destination. */
	private static String directions(double[] origin, double[] destination) {
		// Google Directions follows the road network and gives steps and polylines along streets.
		// This always gives the same two straight steps through the corner, whatever roads lie
		// between.
		double[] corner = { origin[0], destination[1] };
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[" + step(origin, corner) + "," + step(corner, destination)
				+ "]}]}]}";
	}

	private static String step(double[] start, double[] end) {
		return "{\"start_location\":{\"lat\":" + start[0] + ",\"lng\":" + start[1] + "},\"end_location\":{\"lat\":" + end[0]
				+ ",\"lng\":" + end[1] + "},\"polyline\":{\"points\":" + q(polyline(start, end)) + "}}";
	}

	/** The encoded polyline algorithm: deltas of 1e-5 degrees, zigzag, 5-bit chunks plus 63. */
	private static String polyline(double[]... points) {
		StringBuilder out = new StringBuilder();
		long[] last = { 0, 0 };
		for (double[] point : points) {
			for (int i = 0; i < 2; i++) {
				long value = Math.round(point[i] * 1e5), delta = value - last[i];
				last[i] = value;
				delta = delta < 0 ? ~(delta << 1) : delta << 1;
				for (; delta >= 0x20; delta >>= 5) {
					out.append((char) ((0x20 | delta & 0x1f) + 63));
				}
				out.append((char) (delta + 63));
			}
		}
		return out.toString();
	}

	private String salesInfos(String host) {
		StringBuilder out = new StringBuilder("{\"salesInfos\":[");
		for (String[] s : sales) {
			out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"locale\":").append(q(s[0])).append(",\"price\":")
					.append(q(s[1])).append(",\"URL\":").append(q(host + s[2])).append(",\"isSale\":").append(s[3]).append("}");
		}
		return out.append("]}").toString();
	}

	/** Answers each SNTP request with this machine's clock as receive and transmit time. */
	private void serveTime() {
		byte[] packet = new byte[48];
		while (!sntp.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(packet, packet.length);
				sntp.receive(request);
				// A real SNTP server stamps the receive time when the request arrives and the
				// transmit time when the reply leaves. Here one reading of this machine's clock
				// fills both, so a client sees no time spent in the server.
				long now = System.currentTimeMillis();
				// the client's transmit time goes back as the originate time
				System.arraycopy(packet, 40, packet, 24, 8);
				// LI 0, version 4, mode 4 (server); stratum 1
				packet[0] = 0x24;
				// A real server sets the stratum from its own clock source and fills root delay,
				// root dispersion, reference ID and reference time itself. Here the stratum is
				// always 1. Those other fields are never written, so they go back holding whatever
				// the client sent in them.
				packet[1] = 1;
				ntpTime(packet, 32, now);
				ntpTime(packet, 40, now);
				sntp.send(new DatagramPacket(packet, packet.length, request.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Seconds since 1900 in the high 32 bits, the fraction of a second in the low 32. */
	private static void ntpTime(byte[] packet, int offset, long millis) {
		long value = (millis / 1000 + 2208988800L) << 32 | (millis % 1000 << 32) / 1000;
		for (int i = 7; i >= 0; i--, value >>>= 8) {
			packet[offset + i] = (byte) value;
		}
	}

	private static double[] point(String latLng) {
		String[] parts = latLng.split(",");
		return new double[] { d(parts[0]), d(parts[1]) };
	}

	private static double d(String number) {
		return Double.parseDouble(number);
	}

	private static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String field : encoded.split("&")) {
				int eq = field.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), UTF_8));
			}
		}
		return fields;
	}

	private static List<String[]> read(String name) {
		try {
			List<String[]> rows = new ArrayList<String[]>();
			for (String line : Files.readAllLines(Paths.get("stubs/data", name), UTF_8)) {
				rows.add(line.split(";", -1));
			}
			// the first line names the columns
			return rows.subList(1, rows.size());
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data missing: run from the project root", e);
		}
	}
}
