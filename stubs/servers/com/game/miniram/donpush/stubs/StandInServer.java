package com.game.miniram.donpush.stubs;

import com.game.miniram.donpush.base.BaseAPI;
import com.game.miniram.donpush.utils.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server and the game server, which can't be had here: a small HTTP server
 * on 127.0.0.1 (a free port), started in-process by the example and the tests. It accepts the app
 * keys it is created with, keeps accounts with their sessions and coins, and keeps each device
 * id's scores, answering the routes that DonpushSDK calls.
 */
public class StandInServer {
	public static final int BONUS = 100;
	/** The text that PC_score encrypts under rk as rv, and the key of its score fields. */
	private static final String RV_TEXT = "PLACEHOLDER_KEY";
	private static final String SCORE_KEY = "PLACEHOLDER_AES256_KEY_32_BYTES!";

	private static class Player {
		long score, best;
		String name = "", ccode = "";
	}

	private final HttpServer server;
	private final Set<String> appKeys;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> sessions = new HashMap<>(); // ses -> email
	private final Map<String, Integer> coins = new HashMap<>(); // email -> coins
	private final Map<String, String> rks = new HashMap<>(); // id -> rk
	private final Map<String, Player> players = new HashMap<>(); // id -> scores

	public StandInServer(String... appKeys) throws IOException {
		this.appKeys = new HashSet<>(Arrays.asList(appKeys));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Signs an account in, as the companion app does: answers its row {email_ses, ses, email}. */
	public synchronized String[] signIn(String email) {
		String ses = token();
		sessions.put(ses, email);
		coins.putIfAbsent(email, 0);
		return new String[] { email, ses, email };
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		JSONObject reply;
		try {
			Map<String, String> in = params(exchange);
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.equals("/api/sdk/server")) {
				reply = appKeys.contains(in.get("app_key"))
						? ok().put("base_api", address()) : fail(code = 401, "Unknown app key");
			} else if (path.equals("/api/ext/user-info") || path.equals("/api/ext/pc")) {
				String email = in.get("email");
				if (email == null || !email.equals(sessions.get(in.get("dp_ses")))) {
					reply = fail(code = 401, "Unknown session");
				} else {
					if (method.equals("POST")) coins.put(email, coins.get(email) + BONUS);
					reply = ok().put("email", email).put("coin", coins.get(email));
				}
			} else if (path.equals("/api/game/pc-score") && method.equals("GET")) {
				String id = in.get("im");
				if (id == null || id.isEmpty()) {
					reply = fail(code = 400, "No device id");
				} else {
					rks.putIfAbsent(id, token());
					reply = scoreReply(id);
				}
			} else if (path.equals("/api/game/pc-score") && method.equals("PUT")) {
				String id = BaseAPI.Decode256(in.get("im"));
				if (!rks.containsKey(id) || !RV_TEXT.equals(decode(in.get("rv"), rks.get(id)))) {
					reply = fail(code = 403, "Unknown id or wrong rv");
				} else {
					Player player = players.computeIfAbsent(id, key -> new Player());
					player.score = Long.parseLong(decode(in.get("ensc"), SCORE_KEY));
					player.best = Math.max(player.best, Long.parseLong(decode(in.get("enmb"), SCORE_KEY)));
					if (in.containsKey("name")) player.name = in.get("name");
					if (in.containsKey("ccode")) player.ccode = in.get("ccode");
					reply = scoreReply(id);
				}
			} else if (path.equals("/api/game/pc-ranking")) {
				List<Map.Entry<String, Player>> ranked = new ArrayList<>(players.entrySet());
				// Entries with equal best keep no fixed order, since they come from an unordered
				// map.
				ranked.sort((a, b) -> Long.compare(b.getValue().best, a.getValue().best));
				JSONArray ranking = new JSONArray();
				int myRank = 0;
				for (Map.Entry<String, Player> entry : ranked) {
					Player player = entry.getValue();
					ranking.put(new JSONObject().put("rank", ranking.length() + 1).put("name", player.name)
							.put("ccode", player.ccode).put("best", player.best));
					if (entry.getKey().equals(in.get("im"))) myRank = ranking.length();
				}
				reply = ok().put("ranking", ranking).put("my_rank", myRank);
			} else {
				reply = fail(code = 404, "Unknown route");
			}
		} catch (JSONException | RuntimeException e) {
			reply = fail(code = 400, "Bad request: " + e);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's values, then the JSON body's; the client URL-encodes the email in both. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> in = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) in.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!text.trim().isEmpty()) {
			JSONObject body = new JSONObject(text);
			for (Iterator<String> keys = body.keys(); keys.hasNext();) {
				String key = keys.next();
				in.put(key, body.getString(key));
			}
			if (body.has("email")) in.put("email", URLDecoder.decode(body.getString("email"), "UTF-8"));
		}
		return in;
	}

	private JSONObject scoreReply(String id) throws JSONException {
		Player player = players.get(id);
		return ok().put("rk", rks.get(id)).put("im", BaseAPI.Encode256(id))
				.put("score", player == null ? 0 : player.score).put("best", player == null ? 0 : player.best);
	}

	private static String decode(String text, String key) {
		try {
			return AES256Cipher.AES_Decode(text, key);
		} catch (Exception e) {
			return null;
		}
	}

	private String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
		return sb.toString();
	}

	private static JSONObject ok() {
		return answer(true, 0, "ok");
	}

	private static JSONObject fail(int error, String msg) {
		return answer(false, error, msg);
	}

	private static JSONObject answer(boolean status, int error, String msg) {
		try {
			return new JSONObject().put("status", status).put("error", error).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
