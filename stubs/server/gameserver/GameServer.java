// Stand-in for the game's server (see README, Stand-ins).
package gameserver;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server (api.tilegame.example), which can't be had here: a small
 * JDK-only HTTPS server on 127.0.0.1:443 that answers the paths the app calls, in the JSON the app
 * reads. Its certificate is the build's self-signed keystore (.gameserver/keystore.p12); the JVMs
 * that run the app reach it through -Djdk.net.hosts.file=stubs/server/hosts and trust it through
 * -Djavax.net.ssl.trustStore. Every request must carry the app's basic credentials.
 *
 * Alone: java stubs/server/gameserver/GameServer.java [keystore [password [assets]]]
 */
public class GameServer {
	static final String USER = "PLACEHOLDER_USER";
	static final String PASSWORD = "PLACEHOLDER_PASSWORD";

	/** The query of every request that reached each path, in order of arrival. */
	public static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();

	/** Accounts by the device or Facebook token they were made for: {id, access token}. */
	private static final Map<String, String[]> sAccounts = new ConcurrentHashMap<>();
	private static int sNextUserId = 1;
	private static int sNextRecordId = 10000;
	private static Path sAssets;
	private static HttpsServer sServer;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : ".gameserver/keystore.p12",
				args.length > 1 ? args[1] : "tilegame",
				args.length > 2 ? args[2] : "src/main/assets");
		System.out.println("Game server stand-in listening on https://127.0.0.1:443");
	}

	/**
	 * Starts the server once per JVM. The assets folder is the app's, for the puzzle sets.
	 */
	public static synchronized void start(String keystore, String password, String assets)
			throws Exception {
		if (sServer != null) {
			return;
		}
		char[] secret = password.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keyStore.load(in, secret);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, secret);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", GameServer::handle).setAuthenticator(new BasicAuthenticator("tilegame") {
			@Override
			public boolean checkCredentials(String user, String pass) {
				return USER.equals(user) && PASSWORD.equals(pass);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		sAssets = Paths.get(assets);
		sServer = server;
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		RECEIVED.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(query);

		String body = null;
		switch (path) {
			case "/auth/login":
				body = login(query);
				break;
			case "/puzzleset/puzzles":
				body = puzzleSet(query.get("puzzleSetId"));
				break;
			case "/puzzleset/addpuzzle":
				body = "{\"puzzle\":" + toJson(query, newRecordId()) + "}";
				break;
			case "/user/addpuzzlestats":
				body = "{\"stats\":" + toJson(query, newRecordId()) + "}";
				break;
			case "/game/createturn":
				body = "{\"turn\":" + toJson(query, newRecordId()) + "}";
				break;
			default:
				break;
		}
		byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * One account for each token given, Facebook's first; a login with neither gets a new one.
	 */
	private static String login(Map<String, String> query) {
		String token = query.get("facebookAccessToken");
		if (token == null || token.isEmpty()) {
			token = query.get("deviceToken");
		}
		String[] account = (token == null || token.isEmpty()) ? null : sAccounts.get(token);
		if (account == null) {
			account = new String[] { String.valueOf(newUserId()), UUID.randomUUID().toString() };
			if (token != null && !token.isEmpty()) {
				sAccounts.put(token, account);
			}
		}
		return "{\"accessToken\":\"" + account[1] + "\",\"user\":{\"id\":" + account[0]
				+ ",\"displayName\":\"Player " + account[0] + "\"}}";
	}

	private static String puzzleSet(String puzzleSetId) throws IOException {
		try {
			Path file = sAssets.resolve(String.format("puzzlesets/puzzleset%02d.json", Integer.parseInt(puzzleSetId)));
			return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static synchronized int newUserId() {
		return sNextUserId++;
	}

	private static synchronized int newRecordId() {
		return sNextRecordId++;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery != null && !rawQuery.isEmpty()) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** The query as a JSON object of strings, under the id it is kept as. */
	private static String toJson(Map<String, String> query, int id) {
		StringBuilder json = new StringBuilder("{\"id\":").append(id);
		for (Map.Entry<String, String> entry : query.entrySet()) {
			json.append(",\"").append(escape(entry.getKey())).append("\":\"").append(escape(entry.getValue())).append('"');
		}
		return json.append('}').toString();
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
