package support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The servers the code names (update.example, ad.example, g.example), served on this machine; the
 * names reach it through the hosts file given to the JVM (-Djdk.net.hosts.file).
 */
public class LocalServer implements AutoCloseable {
	/** Each request as "METHOD path?query", with its User-Agent after a tab. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
	private final Map<String, Integer> lengths = new HashMap<String, Integer>();
	private final HttpServer server;

	public LocalServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves body at path; other paths answer 404. */
	public LocalServer serve(String path, String body) {
		return serve(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public LocalServer serve(String path, byte[] body) {
		bodies.put(path, body);
		return this;
	}

	/** Serves body at path under a larger Content-Length, as a connection that drops. */
	public LocalServer serveCut(String path, byte[] body, int length) {
		lengths.put(path, length);
		return serve(path, body);
	}

	public String last() {
		synchronized (requests) {
			return requests.isEmpty() ? null : requests.get(requests.size() - 1);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\t"
				+ exchange.getRequestHeaders().getFirst("User-Agent"));
		InputStream in = exchange.getRequestBody();
		in.transferTo(new ByteArrayOutputStream());
		byte[] body = bodies.get(exchange.getRequestURI().getPath());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			Integer length = lengths.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, length != null ? length : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
