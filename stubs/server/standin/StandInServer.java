/*
 * Stand-in server for the services the app talks to and that can't be had here: the config file,
 * the price service (getPM, getLFValue), the feedback mailer (postman/delivery) and the chart
 * images. JDK only. It computes every answer from stubs/server/quotes.csv and serves the
 * [notification] and [update] lines of stubs/server/config.txt.
 *
 * Run from the project folder: java stubs/server/standin/StandInServer.java [port]
 * (port 18642 by default, the one of the app's URL settings; listens on 127.0.0.1 only).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

	public static final int DEFAULT_PORT = 18642;
	private static final String[] METALS = {"AU", "AG", "PT"};
	private static final String[] METAL_NAMES = {"gold", "silver", "platinum"};
	private static final String[] LONDON_CURRENCIES = {"USD", "GBP", "EUR"};
	private static final Map<String, Double> UNIT_OUNCES = Map.of("ounce", 1.0, "gram", 1 / 31.1034768, "kilo", 32.1507466);
	private static final Map<String, Integer> PERIOD_DAYS = Map.of("24h", 1, "3d", 3, "30d", 30, "60d", 60, "6m", 182,
			"1yr", 365, "5yr", 1826, "10yr", 3652);
	private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
	private static final ZoneId LONDON = ZoneId.of("Europe/London");
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private final Path dataDir;
	private final Path mailFile;
	private final List<double[]> quotes = new ArrayList<>();
	private final Map<String, Double> rates = new HashMap<>();
	private double[] spreads = new double[3];
	private HttpServer server;

	public StandInServer(Path dataDir, Path mailFile) throws IOException {
		this.dataDir = dataDir;
		this.mailFile = mailFile;
		for (String line : Files.readAllLines(dataDir.resolve("quotes.csv"))) {
			String[] f = line.trim().split(",");
			if (f[0].equals("quote")) {
				quotes.add(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
						Double.parseDouble(f[4])});
			} else if (f[0].equals("spread")) {
				spreads = new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])};
			} else if (f[0].equals("rate")) {
				rates.put(f[1], Double.parseDouble(f[2]));
			}
		}
		quotes.sort((a, b) -> Double.compare(b[0], a[0]));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandInServer s = new StandInServer(Paths.get("stubs/server"), Paths.get("target/stand-in-mail.txt"));
		s.start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + "/");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/config/android.txt")) {
				send(exchange, 200, "text/plain", config().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/data/getPM")) {
				String line = spotLine(q.get("symbol"), q.get("currency"), q.get("unit"));
				send(exchange, line == null ? 404 : 200, "text/plain", bytes(line));
			} else if (path.equals("/data/getLFValue")) {
				String line = londonFixLine(q.get("symbol"), q.get("date"), q.get("currency"));
				send(exchange, line == null ? 404 : 200, "text/plain", bytes(line));
			} else if (path.equals("/data/postman/delivery")) {
				boolean stored = deliver(q);
				send(exchange, stored ? 200 : 400, "text/plain", bytes(stored ? "OK" : null));
			} else if (path.startsWith("/charts/live/")) {
				byte[] gif = chart(path.substring("/charts/live/".length()));
				send(exchange, gif == null ? 404 : 200, "image/gif", gif == null ? bytes(null) : gif);
			} else {
				send(exchange, 404, "text/plain", bytes(null));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", bytes(String.valueOf(e)));
		}
	}

	private static byte[] bytes(String text) {
		return (text == null ? "not found" : text).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private String config() throws IOException {
		String base = "http://127.0.0.1:" + getPort();
		StringBuilder sb = new StringBuilder("[refresh rate]\n3600\n[data]\n" + base + "/data/\n[charts]\n" + base + "/charts\n");
		for (String line : Files.readAllLines(dataDir.resolve("config.txt"))) {
			if (!line.startsWith("#")) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * US dollars per troy ounce of the metal at the given time.
	 */
	double price(int metal, long atMillis) {
		double daysAgo = (System.currentTimeMillis() - atMillis) / (double) DAY_MS;
		double[] older = quotes.get(0);
		for (double[] newer : quotes) {
			if (daysAgo >= newer[0]) {
				if (newer == older || older[0] == newer[0]) {
					return newer[metal + 1];
				}
				double share = (older[0] - daysAgo) / (older[0] - newer[0]);
				return older[metal + 1] + share * (newer[metal + 1] - older[metal + 1]);
			}
			older = newer;
		}
		return older[metal + 1];
	}

	private static int metalIndex(String code) {
		for (int i = 0; i < METALS.length; i++) {
			if (METALS[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Factor from US dollars per ounce to the currency per unit, or null when either is unknown.
	 */
	private Double factor(String currency, String unit) {
		if (!rates.containsKey(currency) || !UNIT_OUNCES.containsKey(unit)) {
			return null;
		}
		return rates.get(currency) * UNIT_OUNCES.get(unit);
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	public String spotLine(String symbol, String currency, String unit) {
		int metal = metalIndex(symbol);
		Double factor = factor(currency, unit);
		if (metal < 0 || factor == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		double bid = price(metal, now);
		double previous = price(metal, now - DAY_MS);
		double change = bid - previous;
		double low = bid, high = bid;
		for (int i = 0; i < 96; i++) {
			double past = price(metal, now - DAY_MS * i / 96);
			low = Math.min(low, past);
			high = Math.max(high, past);
		}
		String date = ZonedDateTime.now(NEW_YORK).format(DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss"));
		return String.join(",", symbol, currency, unit, date, money(bid * factor), money((bid + spreads[metal] / 2) * factor),
				money((bid + spreads[metal]) * factor), money(change * factor),
				String.format(Locale.ROOT, "%.2f", change / previous * 100),
				money(low * factor), money(high * factor));
	}

	public String londonFixLine(String symbol, String date, String currency) {
		int metal = metalIndex(symbol);
		if (metal < 0 || !List.of(LONDON_CURRENCIES).contains(currency) || date == null) {
			return null;
		}
		String[] ymd = date.split("-");
		LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY
				|| day.isAfter(LocalDate.now(LONDON))) {
			return null;
		}
		double factor = rates.get(currency);
		long am = day.atTime(LocalTime.of(10, 30)).atZone(LONDON).toInstant().toEpochMilli();
		long pm = day.atTime(LocalTime.of(15, 0)).atZone(LONDON).toInstant().toEpochMilli();
		String line = String.join(",", symbol, currency, day.toString(), money(price(metal, am) * factor));
		// Silver's line ends after its AM field, as the app reads it.
		return symbol.equals("AG") ? line : line + "," + money(price(metal, pm) * factor);
	}

	private synchronized boolean deliver(Map<String, String> q) throws IOException {
		String message = q.get("message");
		if (message == null || message.isEmpty()) {
			return false;
		}
		Files.createDirectories(mailFile.toAbsolutePath().getParent());
		String entry = "app: " + q.get("app") + "\nsender: " + q.get("sender") + "\nsubject: " + q.get("subject")
				+ "\nmessage: " + message + "\n\n";
		Files.write(mailFile, entry.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return true;
	}

	/**
	 * Path NAME/438_235/CODE_PERIOD_CURRENCY_UNIT.gif: a line chart of the price over the period.
	 */
	byte[] chart(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 3 || !parts[1].equals("438_235") || !parts[2].endsWith(".gif")) {
			return null;
		}
		String[] f = parts[2].substring(0, parts[2].length() - 4).split("_");
		int metal = f.length == 4 ? metalIndex(f[0]) : -1;
		if (metal < 0 || !METAL_NAMES[metal].equals(parts[0]) || !PERIOD_DAYS.containsKey(f[1])) {
			return null;
		}
		Double factor = factor(f[2], f[3]);
		if (factor == null) {
			return null;
		}
		int w = 438, h = 235, left = 62, right = 10, top = 24, bottom = 22, points = 120;
		long now = System.currentTimeMillis();
		long span = PERIOD_DAYS.get(f[1]) * DAY_MS;
		double[] values = new double[points];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < points; i++) {
			values[i] = price(metal, now - span + span * i / (points - 1)) * factor;
			min = Math.min(min, values[i]);
			max = Math.max(max, values[i]);
		}
		if (max - min < 1e-9) {
			max = min + 1;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(left, top, w - left - right, h - top - bottom);
		g.setColor(Color.DARK_GRAY);
		g.drawString(METAL_NAMES[metal] + " " + f[1] + " " + f[2] + "/" + f[3], left, 16);
		g.drawString(money(max), 4, top + 10);
		g.drawString(money(min), 4, h - bottom);
		g.setColor(new Color(0xB8860B));
		g.setStroke(new BasicStroke(2f));
		for (int i = 1; i < points; i++) {
			g.drawLine(x(i - 1, points, left, w - right), y(values[i - 1], min, max, top, h - bottom),
					x(i, points, left, w - right), y(values[i], min, max, top, h - bottom));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		return out.toByteArray();
	}

	private static int x(int i, int points, int from, int to) {
		return from + (to - from) * i / (points - 1);
	}

	private static int y(double value, double min, double max, int top, int bottom) {
		return bottom - (int) Math.round((value - min) / (max - min) * (bottom - top));
	}
}
