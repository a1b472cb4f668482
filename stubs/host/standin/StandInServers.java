/*
 * Stand-in for the network that the game's SDKs reach: one HTTP server on this machine's loopback
 * that plays both the charge server (charge.example) and the ad server (ads.example). The SDKs keep
 * their own URLs; the JVM's http.proxyHost/http.proxyPort point them at this server, which reads
 * the absolute URL of each request.
 */
package standin;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class StandInServers {
	public static ChargeServer charge;
	public static AdServer ads;
	private static HttpServer server;

	private StandInServers() {
	}

	/** Starts the server once and points the JVM's HTTP proxy at it; each call resets the stand-ins' state. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		} else {
			server.removeContext("/android/");
			server.removeContext("/sdk/");
			server.removeContext("/res/");
		}
		charge = new ChargeServer();
		ads = new AdServer();
		server.createContext("/android/", charge);
		server.createContext("/sdk/", ads);
		server.createContext("/res/", ads);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Runs the main looper until the condition holds; false when 10 s pass first. */
	public static boolean awaitOnMain(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
