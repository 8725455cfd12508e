/*
 * STAND-IN for the GaltaFen ad server ("the agency system"), which can't be reached here. A small
 * HTTP server on localhost that tests and the example start in-process; it answers every request
 * the SDK makes, computed from the request and from adserver-data.json beside it (apps, offers,
 * users, texts), and serves the placeholder art and font in assets/. It is not the real server.
 */
package com.galtafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServerStub {

	private static final String DATA = "/com/galtafen/stubs/adserver-data.json";
	private static final String ASSETS = "/com/galtafen/stubs/assets/";

	private final HttpServer server;
	private final JSONObject data;
	private final String host;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> closedReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, Integer> pointsRequests = new HashMap<String, Integer>();

	private AdServerStub() throws Exception {
		data = new JSONObject(new String(read(AdServerStub.class.getResourceAsStream(DATA)), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		host = "localhost:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a stand-in on a free port of localhost.
	 */
	public static AdServerStub start() throws Exception {
		AdServerStub stub = new AdServerStub();
		stub.server.start();
		return stub;
	}

	/** The address to give the SDK's galtafen.server setting */
	public String url() {
		return "http://" + host;
	}

	public void stop() {
		server.stop(0);
	}

	/** Every request's path and query, in order */
	public List<String> requests() {
		return requests;
	}

	/** The query of each reported closed popup */
	public List<Map<String, String>> closedReports() {
		return closedReports;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		requests.add(exchange.getRequestURI().toString());
		try {
			if (path.startsWith("/assets/")) {
				InputStream asset = AdServerStub.class.getResourceAsStream(ASSETS + path.substring("/assets/".length()));
				if (asset == null) {
					send(exchange, 404, "text/plain", "no such asset".getBytes("UTF-8"));
				} else {
					send(exchange, 200, path.endsWith(".ttf") ? "font/ttf" : "image/png", read(asset));
				}
				return;
			}
			JSONObject answer = answer(path, query);
			if (answer == null) {
				send(exchange, 404, "text/plain", ("no such request: " + path).getBytes("UTF-8"));
			} else {
				send(exchange, 200, "application/json", answer.toString().replace("{host}", host).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private JSONObject answer(String path, Map<String, String> query) throws Exception {
		JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(query.get("appId")));
		switch (path) {
		case "/sdk/config":
			return new JSONObject().put("localisationUrl", "//{host}/sdk/localisation").put("assetsUrl", "//{host}/assets/");
		case "/sdk/localisation":
			JSONObject texts = data.getJSONObject("texts");
			return new JSONObject().put("texts", texts.optJSONObject(query.get("lang")) != null ? texts.getJSONObject(query.get("lang"))
					: texts.getJSONObject("en"));
		case "/api/offers/single":
			return offers(app, true, query.get("adType"), 1);
		case "/api/offers/single-nonincent":
			return offers(app, false, query.get("adType"), 1);
		case "/api/offers":
			return offers(app, true, null, Integer.MAX_VALUE);
		case "/api/offers/sponsor":
			JSONObject sponsor = offers(app, true, null, 0);
			if (app != null && app.has("sponsor")) {
				sponsor.getJSONArray("offers").put(data.getJSONObject("offers").getJSONObject(app.getString("sponsor")));
			}
			return sponsor;
		case "/api/offers/count":
			if (app == null) {
				return new JSONObject().put("error", "unknown app");
			}
			return new JSONObject().put("count", offers(app, true, query.get("adType"), Integer.MAX_VALUE).getJSONArray("offers").length());
		case "/api/points":
			return points(query);
		case "/api/offers/closed":
			closedReports.add(query);
			return new JSONObject().put("status", "recorded");
		default:
			return null;
		}
	}

	/**
	 * The app's offers of that incentive and ad type (null for any; APP_INSTALL_VIDEO for both),
	 * at most max, with the app's currency; an app with no currency in the data gets none.
	 */
	private JSONObject offers(JSONObject app, boolean incentivised, String adType, int max) throws Exception {
		JSONObject answer = new JSONObject();
		JSONArray offers = new JSONArray();
		answer.put("offers", offers);
		if (app == null) {
			return answer;
		}
		JSONObject currency = app.optJSONObject("currency");
		if (currency != null) {
			answer.put("creditsSingular", currency.getString("singular")).put("creditsPlural", currency.getString("plural"))
					.put("creditsUrlImg", currency.getString("image"));
		}
		List<String> types = adType == null ? null
				: adType.equals("APP_INSTALL_VIDEO") ? List.of("APP_INSTALL", "VIDEO") : List.of(adType);
		JSONArray ids = app.getJSONArray("offers");
		for (int i = 0; i < ids.length() && offers.length() < max; i++) {
			JSONObject offer = data.getJSONObject("offers").getJSONObject(ids.getString(i));
			String type = data.getJSONArray("conversionTypes").getString(offer.getInt("conversionType"));
			if (offer.getBoolean("incentivised") == incentivised && (types == null || types.contains(type))) {
				offers.put(offer);
			}
		}
		return answer;
	}

	/**
	 * Finds the user by the request's hash of app id, client id and secret key, and answers the
	 * user's next points value, signed the same way with the points.
	 */
	private JSONObject points(Map<String, String> query) throws Exception {
		String appId = query.get("appId");
		String clientId = query.get("clientId");
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			String secretKey = user.getString("secretKey");
			if (user.getString("appId").equals(appId) && md5(appId + clientId + secretKey).equals(query.get("hash"))) {
				JSONArray answers = user.getJSONArray("points");
				String key = i + "/" + clientId;
				int asked;
				synchronized (pointsRequests) {
					asked = pointsRequests.getOrDefault(key, 0);
					pointsRequests.put(key, asked + 1);
				}
				String points = answers.getString(Math.min(asked, answers.length() - 1));
				return new JSONObject().put("points", points).put("hash", md5(appId + clientId + points + secretKey));
			}
		}
		return new JSONObject().put("error", "unknown user");
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}
