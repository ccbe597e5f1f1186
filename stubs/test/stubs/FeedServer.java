/*
 * Stand-in for the app's outside servers, on this machine: the station and partner feeds and the
 * partner logos over HTTP on port 80, and the registration site over HTTPS on port 443, with the
 * certificate in stubs/server.jks. stubs/hosts points the site's name here. The feeds are built
 * from stubs/feed/*.csv; each registration is kept as one line in target/registrations.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FeedServer {
	public static final Path FEED = Paths.get("stubs", "feed");
	public static final Path REGISTRATIONS = Paths.get("target", "registrations.txt");
	private static final String[] REQUIRED = { "anrede", "vorname", "nachname", "strasse", "hausnummer", "plz", "ort",
			"geburtsdatum", "telefon", "email", "partnerversorgung[]", "agb_accepted" };

	private final HttpServer http;
	private final HttpsServer https;

	private FeedServer(HttpServer http, HttpsServer https) {
		this.http = http;
		this.https = https;
	}

	public static FeedServer start() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/app/station.php", exchange -> send(exchange, 200, "text/xml; charset=UTF-8", feed("station")));
		http.createContext("/app/partner.php", exchange -> send(exchange, 200, "text/xml; charset=UTF-8", feed("partner")));
		http.createContext("/app/logo/", exchange -> {
			Path logo = FEED.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
			if (Files.isRegularFile(logo)) {
				send(exchange, 200, "image/png", Files.readAllBytes(logo));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});

		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("stubs/server.jks")) {
			keys.load(in, "stubstore".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubstore".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/anmeldung/", FeedServer::register);

		http.start();
		https.start();
		return new FeedServer(http, https);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** The rows of stubs/feed/TABLE.csv as XML: a root whose children are rows named after the table. */
	static byte[] feed(String table) throws IOException {
		List<String> lines = Files.readAllLines(FEED.resolve(table + ".csv"), StandardCharsets.UTF_8);
		String[] columns = lines.get(0).split(";", -1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + table + "s>\n");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split(";", -1);
			xml.append("<").append(table).append(">");
			for (int i = 0; i < columns.length; i++) {
				xml.append("<").append(columns[i]).append(">").append(escape(i < values.length ? values[i] : ""))
						.append("</").append(columns[i]).append(">");
			}
			xml.append("</").append(table).append(">\n");
		}
		return xml.append("</").append(table).append("s>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void register(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		StringBuilder missing = new StringBuilder();
		for (String field : REQUIRED) {
			if (form.get(field) == null || form.get(field).trim().isEmpty()) {
				missing.append("<li>").append(escape(field)).append("</li>");
			}
		}
		String page;
		if (missing.length() > 0) {
			page = "<h3>Anmeldung unvollständig</h3><p>Es fehlen:</p><ul>" + missing + "</ul>";
		} else {
			Files.write(REGISTRATIONS, (form.toString() + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			page = "<h3>Vielen Dank für Ihre Anmeldung</h3><p>" + escape(form.get("anrede") + " " + form.get("vorname") + " "
					+ form.get("nachname")) + ", Ihre Anmeldung mit dem Heimatversorger " + escape(partnerName(form.get("partnerversorgung[]")))
					+ " ist eingegangen.</p>";
		}
		send(exchange, 200, "text/html; charset=UTF-8", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String partnerName(String ident) throws IOException {
		for (String line : Files.readAllLines(FEED.resolve("partner.csv"), StandardCharsets.UTF_8)) {
			String[] values = line.split(";", -1);
			if (values[0].equals(ident)) {
				return values[1];
			}
		}
		return ident;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
