/*
 * Stand-in for the content server behind AppConfig's BaseUrl: serves the files under
 * stubs/content over HTTP on this machine, gzip-encoded when the request asks for gzip.
 * See README.md, "Stand-ins".
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class ContentServer implements HttpHandler {
	private static HttpServer running;

	private final File root;

	private ContentServer(File root) {
		this.root = root;
	}

	/**
	 * Starts the server on the host and port of baseUrl; later calls reuse it. A port already
	 * taken is taken to be this server started from another class loader of the same process.
	 */
	public static synchronized void start(String baseUrl, File root) throws IOException {
		if (running == null) {
			final URI uri = URI.create(baseUrl);
			try {
				running = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			} catch (BindException e) {
				return;
			}
			running.createContext("/", new ContentServer(root));
			running.start();
		}
	}

	public static synchronized void stop() {
		if (running != null) {
			running.stop(0);
			running = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		final File file = new File(root, exchange.getRequestURI().getPath());
		final boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			final byte[] body = "not found".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			return;
		}
		final String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type",
				name.endsWith(".json") ? "application/json; charset=UTF-8" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
		final byte[] body = Files.readAllBytes(file.toPath());
		final String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, 0);
			final OutputStream out = new GZIPOutputStream(exchange.getResponseBody());
			out.write(body);
			out.close();
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** Runs the server by itself: ContentServer [baseUrl [root]]. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "http://127.0.0.1:18089/", new File(args.length > 1 ? args[1] : "stubs/content"));
		System.out.println("serving " + (args.length > 1 ? args[1] : "stubs/content"));
	}
}
