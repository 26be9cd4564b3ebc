// Stand-in for the app's web backend (ageinghandler.php and its neighbours): a small in-memory server on
// port 80 and, for the https URLs, port 443. Pushes go through the GoogleCloudMessaging stand-in.
package backend;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvania.stayintouch4.MCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
	/** An email the app asked ageingemail.php to send. */
	public record Mail(String to, String subject, String body, String from) {}

	/** Every email sent, oldest first. */
	public static final List<Mail> outbox = new CopyOnWriteArrayList<>();

	private record Picture(String androidid, String caption, byte[] jpeg) {}

	private static final Pattern PHOTO = Pattern.compile(".*/familyphotos/(\\d+)\\.jpg");
	private static final Map<String, String[]> users = new HashMap<>();		// username -> {password, androidid}
	private static final Map<String, String> versions = new HashMap<>();	// androidid -> Android version
	private static final Set<String> accounts = new HashSet<>();			// androidids set up
	private static final Map<String, String> registrations = new HashMap<>();	// androidid -> GCM registration id
	private static final Map<String, Map<String, String>> parameters = new HashMap<>();	// androidid -> name -> value
	private static final Map<String, String> mailboxes = new HashMap<>();	// photos-by-email mailbox -> username
	private static final TreeMap<Integer, Picture> pictures = new TreeMap<>();	// waiting pictures by number
	private static final int FIRST_PICTURE = 100;	// the tablet seeds 1.jpg and 2.jpg itself
	private static int lastPicture = FIRST_PICTURE - 1;
	private static HttpServer http, https;

	private Backend() {}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) return;
		try {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
			KeyStore keys = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/backend.jks"))) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			InetAddress local = InetAddress.getLoopbackAddress();
			HttpServer h = HttpServer.create(new InetSocketAddress(local, 80), 0);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(local, 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : List.of(h, s)) {
				server.createContext("/", Backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
			http = h;
			https = s;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("backend stand-in could not start", e);
		}
	}

	/** Stops both servers (their dispatcher threads would otherwise keep the JVM alive). */
	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		https.stop(0);
		http = https = null;
	}

	/** Forgets every account, device, picture, parameter, mailbox and email. */
	public static synchronized void reset() {
		users.clear();
		versions.clear();
		accounts.clear();
		registrations.clear();
		parameters.clear();
		mailboxes.clear();
		pictures.clear();
		lastPicture = FIRST_PICTURE - 1;
		outbox.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			byte[] body = ex.getRequestBody().readAllBytes(), out;
			String type = "text/html; charset=UTF-8";
			int code = 200;
			try {
				Matcher photo = PHOTO.matcher(ex.getRequestURI().getPath());
				if (photo.matches()) {
					out = photo(Integer.parseInt(photo.group(1)));
					type = "image/jpeg";
				} else {
					String answer = answer(ex.getRequestURI().getPath(), parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8),
						body, ex.getRequestHeaders().getFirst("Content-Type"));
					out = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
				}
				if (out == null) {
					code = 404;	// with no body: the app reads a missing picture's Content-Length as 0
					out = new byte[0];
				}
			} catch (RuntimeException e) {
				code = 500;
				out = ("error " + e).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		}
	}

	private static synchronized byte[] photo(int n) {
		Picture p = pictures.get(n);
		return p == null ? null : p.jpeg();
	}

	/** The text answer of a page, null when there is no such page or action. */
	private static synchronized String answer(String path, Map<String, String> q, byte[] body, String contentType) {
		String page = path.substring(path.lastIndexOf('/') + 1), id = v(q, "androidid");
		switch (page) {
		case "ageingemail.php": {
			// the app's form (UrlEncodedFormEntity) is ISO-8859-1 unless the Content-Type names a charset
			Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(contentType == null ? "" : contentType);
			Charset cs = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
			Map<String, String> f = parse(new String(body, cs), cs);
			outbox.add(new Mail(v(f, "to"), v(f, "subject"), v(f, "body"), v(f, "from")));
			return "sent";
		}
		case "StayInTouchGCM.php":
			if (!v(q, "do").equals("register")) return null;
			registrations.put(id, v(q, "registrationsId"));
			return "registered";
		case "youtubelength.php":
			return "0";	// no movie lengths are known here
		case "ageinghandler.php":
			break;
		default:
			return null;
		}
		switch (v(q, "do")) {
		case "insertNewUser":
			users.put(v(q, "username").trim().toLowerCase(), new String[] { v(q, "password"), id });
			return "OK";
		case "LoginByEmail": {
			String[] u = users.get(v(q, "username").trim().toLowerCase());
			return u != null && u[0].equals(v(q, "password")) ? u[1] : "error: unknown email or wrong password";
		}
		case "saveAndroidVersion":
			versions.put(id, v(q, "version"));
			return "OK";
		case "SetupAccount":
			accounts.add(id);
			return "OK";
		case "AgeingPostImage":
			pictures.put(++lastPicture, new Picture(id, v(q, "photoCaption"), body));
			push(id, "familyPhoto", String.valueOf(lastPicture));
			return "OK inc=" + lastPicture;
		case "checkforpolling":
			for (Map.Entry<Integer, Picture> e : pictures.entrySet())
				if (e.getValue().androidid().equals(id)) return "1*inc=" + e.getKey() + "title=" + e.getValue().caption() + "*";
			return "999";
		case "deleteonefamilypic":
			return pictures.remove(Integer.parseInt(v(q, "inc").trim())) != null ? "deleted" : "none";
		case "AndDeafMsg":
			return push(id, "deafTxt", v(q, "msg"));
		case "insertparameter": {
			parameters.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(v(q, "parameterName"), v(q, "value"));
			String note;
			try {
				note = MCrypt.bytesToHex(new MCrypt().encrypt("Message from: server\nparam!"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return push(id, "deafTxt", note);
		}
		case "readparameters": {
			StringBuilder json = new StringBuilder("[");
			parameters.getOrDefault(id, Map.of()).forEach((p, val) ->
				json.append(json.length() > 1 ? "," : "").append("{\"p\":").append(json(p)).append(",\"v\":").append(json(val)).append('}'));
			return json.append(']').toString();
		}
		case "savePhotosByEmail": {
			String user = v(q, "username"), holder = mailboxes.putIfAbsent(v(q, "mailbox").trim().toLowerCase(), user);
			return holder == null || holder.equalsIgnoreCase(user) ? "OK" : "4053 error";
		}
		case "GCMtickle":
			return push(id, "tickle", "tickle");
		default:
			return null;
		}
	}

	private static String push(String androidid, String payloadType, String message) {
		return GoogleCloudMessaging.push(registrations.get(androidid), payloadType, message) ? "pushed" : "device not registered";
	}

	private static Map<String, String> parse(String s, Charset cs) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) m.put(pair.substring(0, i), decode(pair.substring(i + 1), cs));
		}
		return m;
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;	// a stray '%' that was never encoded
		}
	}

	private static String v(Map<String, String> m, String key) {
		return m.getOrDefault(key, "");
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
