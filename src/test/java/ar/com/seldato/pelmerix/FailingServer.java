/*
 * Records answers from the running test server, then replaces it on the same port until closed.
 * Answers are keyed by file path for path requests and by service name alone for forms, so other
 * parameters of a request play no part in matching.
 */
package ar.com.seldato.pelmerix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import server.KioskServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes the web service's place: it answers the given requests as the web service answered them,
 * and fails every other request (HTTP 500). Closing it starts the web service again.
 */
class FailingServer implements HttpHandler, AutoCloseable {

	private static final String SERVICES = "http://127.0.0.1:8642/services/1.0/index.php";
	private final Map<String, byte[]> answers = new HashMap<String, byte[]>();
	private final HttpServer server;

	/** Each request is a form, such as "service_name=available_products", or the path of a file. */
	FailingServer(String... keptRequests) throws Exception {
		for (String request : keptRequests) {
			if (request.startsWith("/")) {
				// Fetched while the test server still runs, so the stored bytes are its real
				// answer.
				answers.put(request, readAll(new URL("http://127.0.0.1:8642" + request).openStream()));
				continue;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(SERVICES).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(request.getBytes("UTF-8"));
			// Keyed by service name only:
			// "service_name=download_information&product_id=ed_pdf_gratis" is stored under
			// "download_information".
			answers.put(serviceName(request), readAll(connection.getInputStream()));
		}
		// The test server is stopped and forgotten so this server can bind its port.
		KioskHost.server.stop();
		KioskHost.server = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/", this);
		server.start();
	}

	/** From now on the kept request gets only the first half of its answer, as if cut short. */
	FailingServer cutShort(String request) {
		byte[] answer = answers.get(serviceName(request));
		answers.put(serviceName(request), Arrays.copyOf(answer, answer.length / 2));
		return this;
	}

	private static String serviceName(String form) {
		// A form without service_name does not match and comes back unchanged, so it is looked up
		// as itself.
		return form.replaceAll(".*service_name=([^&]*).*", "$1");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = in.read(buffer)) != -1;) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
		// An empty body marks a file download, matched by path; anything else is matched by its
		// service name.
		byte[] answer = answers.get(form.isEmpty() ? exchange.getRequestURI().getPath() : serviceName(form));
		// A length of -1 sends the headers with no body, so unknown requests get a bare 500.
		exchange.sendResponseHeaders(answer == null ? 500 : 200, answer == null ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		if (answer != null) {
			out.write(answer);
		}
		out.close();
	}

	@Override
	public void close() throws IOException {
		server.stop(0);
		// Starts the same server and catalogue KioskHost uses, so later tests find it running.
		KioskHost.server = KioskServer.start(8642, new File("stubs/server/catalogue.txt"));
	}
}
