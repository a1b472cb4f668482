/*
 * Stand-in for the charge server (charge.example) that HttpDownloader talks to: it answers the
 * version check with the facts of the plugin file it serves (the billing plugin stand-in's class
 * file), serves that file, and records the error reports it receives, decoded.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public final class ChargeServer implements HttpHandler {
	static final String DOWNLOAD_URL = "http://charge.example/android/plugin/download.do";
	public final byte[] plugin;
	/** The version check's answer, in order; computed from the plugin file. */
	public final Map<String, String> versionInfo = new LinkedHashMap<>();
	public final List<String> errorReports = new CopyOnWriteArrayList<>();

	ChargeServer() throws IOException {
		plugin = StandInServers.readAll(getClass().getResourceAsStream("/com/mellario/free/FreePaymentReal.class"));
		versionInfo.put("md5", digest("MD5", plugin));
		versionInfo.put("packageName", "com.mellario.pay.plugin");
		versionInfo.put("signatures", digest("SHA-1", plugin));
		versionInfo.put("size", String.valueOf(plugin.length));
		versionInfo.put("url", URLEncoder.encode(DOWNLOAD_URL, StandardCharsets.UTF_8));
		versionInfo.put("versionCode", "6");
	}

	static String digest(String algorithm, byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/android/version/check.do")) {
			String answer = versionInfo.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
					.collect(Collectors.joining("&"));
			StandInServers.send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/android/plugin/download.do")) {
			StandInServers.send(exchange, 200, "application/octet-stream", plugin);
		} else if (path.equals("/android/log/update/error.do")) {
			String body = new String(StandInServers.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String report = new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
			errorReports.add(report);
			System.out.println("charge server: error report: " + report);
			StandInServers.send(exchange, 200, "text/plain", new byte[0]);
		} else {
			StandInServers.send(exchange, 404, "text/plain", new byte[0]);
		}
	}
}
