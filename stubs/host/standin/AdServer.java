/*
 * Stand-in for the ad server (ads.example): the configuration (its own clock for server_time, the
 * ad switch and the app-list request from its data), the ad list from adserver/ads.json in turn,
 * skipping the task ids the client lists in its filter, and the pictures, icons and apks under
 * adserver/res. It records and prints the events and app lists it receives.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer implements HttpHandler {
	private final JsonObject data;
	private final JsonArray ads;
	private int nextAd;
	/** The ad switch it hands out; a test may turn it off. */
	public volatile int adSwitch;
	/** "ads", or "empty" (no ads) or "error" (HTTP 500) for the ad list; a test may set it. */
	public volatile String adListMode = "ads";
	public final List<JsonObject> events = new CopyOnWriteArrayList<>();
	public final List<JsonObject> appLists = new CopyOnWriteArrayList<>();
	public final List<JsonObject> adRequests = new CopyOnWriteArrayList<>();
	public final List<String> downloads = new CopyOnWriteArrayList<>();

	AdServer() {
		data = JsonParser.parseReader(new InputStreamReader(
				getClass().getResourceAsStream("/adserver/ads.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		ads = data.getAsJsonArray("list");
		adSwitch = data.getAsJsonObject("config").get("cfg_ad_switch").getAsInt();
	}

	/** The server's clock, in seconds. */
	public long serverTime() {
		return System.currentTimeMillis() / 1000 + data.get("server_clock_skew").getAsLong();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/res/")) {
			InputStream file = getClass().getResourceAsStream("/adserver" + path);
			if (file == null) {
				StandInServers.send(exchange, 404, "text/plain", new byte[0]);
			} else {
				downloads.add(path);
				StandInServers.send(exchange, 200, "application/octet-stream", StandInServers.readAll(file));
			}
			return;
		}
		JsonObject request = JsonParser.parseString(
				new String(StandInServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject answer = new JsonObject();
		switch (path) {
		case "/sdk/config":
			JsonObject config = data.getAsJsonObject("config").deepCopy();
			config.addProperty("cfg_ad_switch", adSwitch);
			answer.add("config", config);
			answer.addProperty("server_time", serverTime());
			answer.add("send_app_list", data.get("send_app_list"));
			answer.addProperty("device_sign", request.has("device_sign")
					? request.get("device_sign").getAsString() : UUID.randomUUID().toString());
			System.out.println("ad server: config for " + request.get("package_name") + ", switch " + adSwitch);
			break;
		case "/sdk/ads":
			adRequests.add(request);
			if (adListMode.equals("error")) {
				StandInServers.send(exchange, 500, "text/plain", new byte[0]);
				return;
			}
			answer.add("list", adListMode.equals("empty") ? new JsonArray() : pickAds(request));
			break;
		case "/sdk/event":
			for (JsonElement event : request.getAsJsonArray("list")) {
				events.add(event.getAsJsonObject());
				System.out.println("ad server: event " + event + " (" + exchange.getRequestURI().getQuery() + ")");
			}
			break;
		case "/sdk/applist":
			appLists.add(request);
			System.out.println("ad server: app list of " + request.getAsJsonArray("list").size() + " apps");
			break;
		default:
			StandInServers.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StandInServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The next ads in turn, as many as asked for, passing over those the client's filter names while others remain. */
	private synchronized JsonArray pickAds(JsonObject request) {
		Set<String> filtered = new HashSet<>();
		JsonObject filter = request.getAsJsonObject("ad_requested_list");
		for (String list : new String[] { "effective", "ineffective" }) {
			if (filter != null && filter.has(list)) {
				filter.getAsJsonArray(list).forEach(id -> filtered.add(id.getAsString()));
			}
		}
		int count = request.has("count") ? request.get("count").getAsInt() : 1;
		JsonArray picked = new JsonArray();
		for (int tried = 0; tried < ads.size() && picked.size() < count; tried++) {
			JsonObject ad = ads.get(nextAd).getAsJsonObject();
			nextAd = (nextAd + 1) % ads.size();
			if (!filtered.contains(ad.get("task_id").getAsString()) || tried == ads.size() - 1) {
				picked.add(ad.deepCopy());
			}
		}
		return picked;
	}

	/** The events of one type that have arrived, for one ad's token or (null) for any. */
	public long count(int eventType, String adToken) {
		return events.stream().filter(e -> e.get("event_type").getAsInt() == eventType
				&& (adToken == null || adToken.equals(e.get("ad_token").getAsString()))).count();
	}
}
