/*
 * Stand-in for the sound server that ServerConfig.baseUrl names, which can't be had here. It
 * serves the files below a root folder over HTTP on loopback: GET animales/<folder>/<file> answers
 * the bytes of <root>/<folder>/<file>, and 404 when there is no such file.
 * Start: java -cp target/classes soundserver.SoundServer <root> [port]
 */
package soundserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SoundServer {

	private final HttpServer server;

	public SoundServer(final File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/animales/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath().substring("/animales/".length()));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** The value for ServerConfig.baseUrl that points the app at this server. */
	public String baseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SoundServer server = new SoundServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at " + server.baseUrl());
	}
}
