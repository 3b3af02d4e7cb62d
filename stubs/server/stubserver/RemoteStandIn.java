/*
 * A stand-in for the app maker's server, which can't be had: it answers the three requests of
 * com.dalranix.core.remote.RemoteAccess on the loopback address, for tests and for trying the app.
 * - loadAppConfig: the stored app config, the file stubs/server/app_config.json (read relative to
 *   the working directory), as the result.
 * - checkRedeemCodeExist / validateRedeemCode: the stand-in of the purchase service that sells
 *   the version without ads; it ALWAYS refuses: no key or code is ever accepted.
 * - anything else: 404.
 * Replies are {"code":0,"errMsg":"","result":...}.
 * Run with the JDK alone from the repo root: java stubs/server/stubserver/RemoteStandIn.java 18765
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class RemoteStandIn {

	public static final String APP_CONFIG_FILE = "stubs/server/app_config.json";

	/**
	 * Starts the stand-in on 127.0.0.1:port; stop it with stop(0).
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RemoteStandIn::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			switch (ex.getRequestURI().getPath()) {
			case "/loadAppConfig":
				String config;
				try {
					config = Files.readString(Path.of(APP_CONFIG_FILE), StandardCharsets.UTF_8).trim();
				} catch (IOException e) {
					reply(ex, 200, "{\"code\":500,\"errMsg\":\"no app config\",\"result\":null}");
					return;
				}
				reply(ex, 200, "{\"code\":0,\"errMsg\":\"\",\"result\":" + config + "}");
				return;
			case "/checkRedeemCodeExist":
				reply(ex, 200, "{\"code\":0,\"errMsg\":\"\",\"result\":false}");
				return;
			case "/validateRedeemCode":
				reply(ex, 200, "{\"code\":1,\"errMsg\":\"the redeem code is error\",\"result\":false}");
				return;
			default:
				reply(ex, 404, "{\"code\":404,\"errMsg\":\"not found\",\"result\":null}");
			}
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		start(port);
		System.out.println("RemoteStandIn listening on 127.0.0.1:" + port);
	}
}
