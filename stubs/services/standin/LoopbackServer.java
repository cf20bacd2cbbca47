// Part of the stand-ins for the outside services (see README): a minimal HTTP/1.1 server on
// loopback that answers one connection at a time.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoopbackServer implements Closeable {

	/** An answer: status, content type and body. */
	public static class Response {
		final int status;
		final String contentType;
		final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response notFound() {
			return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private final ServerSocket serverSocket;

	protected LoopbackServer() throws IOException {
		// Port 0 lets the system pick a free port, which getBaseUrl reads back; only loopback
		// connections reach it.
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, getClass().getSimpleName());
		// As a daemon, the serving thread does not keep the JVM running once the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + serverSocket.getLocalPort();
	}

	/** Answers one request: the method, the path, the decoded query parameters and the body. */
	protected abstract Response respond(String method, String path, Map<String, List<String>> params, String body) throws IOException;

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				socket.setSoTimeout(5000);
				exchange(socket);
			} catch (IOException e) {
				// a broken exchange ends that connection only; a closed server ends the loop
			}
		}
	}

	private void exchange(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String[] requestLine = readLine(in).split(" ");
		int length = 0;
		for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		// The body is read by Content-Length alone, so without that header it is taken as empty;
		// readNBytes gives fewer bytes if the connection ends early.
		String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);

		String target = requestLine[1];
		int question = target.indexOf('?');
		Map<String, List<String>> params = new HashMap<>();
		if (question >= 0) {
			for (String pair : target.substring(question + 1).split("&")) {
				int is = pair.indexOf('=');
				String key = URLDecoder.decode(is < 0 ? pair : pair.substring(0, is), StandardCharsets.UTF_8);
				String value = is < 0 ? "" : URLDecoder.decode(pair.substring(is + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		}

		Response response = respond(requestLine[0], question < 0 ? target : target.substring(0, question), params, body);
		OutputStream out = socket.getOutputStream();
		String head = "HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : " Error") + "\r\n"
				+ "Content-Type: " + response.contentType + "\r\n"
				+ "Content-Length: " + response.body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(response.body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
