// Stand-in for the remote servers that the code calls (the ad server, the event, install and stats
// trackers, the analytics collector, the notification config and the creatives' hosts), which
// can't be had here. It serves the files of a folder over HTTP on 127.0.0.1, answers 200 with an
// empty body to any other request, and records each request. Starting it points every request for
// a host other than this machine at it, once per JVM: https://host/path?q is served from
// <folder>/host/path, so the code's own URLs stay as written.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebStandIn {

	private static final String PORT = "standin.port";

	/** Each request as "METHOD /host/path?query", followed by " body" when it has one. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Bytes a second at which files are sent, as on a slow connection; 0 sends at full speed. */
	public volatile int bytes_per_second = 0;

	private final File folder;
	private final HttpServer server;

	private WebStandIn(File _folder) throws IOException {
		folder = _folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static WebStandIn start(File _folder) throws IOException {
		WebStandIn _stand_in = new WebStandIn(_folder);
		synchronized (System.class) {
			System.setProperty(PORT, String.valueOf(_stand_in.server.getAddress().getPort()));
			if (System.getProperty("standin.installed") == null) {
				final URL _http = new URL("http://127.0.0.1/");
				final URL _https = new URL("https://127.0.0.1/");
				URL.setURLStreamHandlerFactory(_protocol -> !_protocol.equals("http") && !_protocol.equals("https") ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL _url) throws IOException {
						String _host = _url.getHost();
						if (_host.equals("127.0.0.1") || _host.equals("localhost")) {
							return new URL(_protocol.equals("http") ? _http : _https, _url.toString()).openConnection();
						}
						URL _base = new URL(_http, "http://127.0.0.1:" + System.getProperty(PORT) + "/");
						return new URL(_base, "/" + _host + _url.getFile()).openConnection();
					}

					@Override
					protected int getDefaultPort() {
						return _protocol.equals("http") ? 80 : 443;
					}
				});
				System.setProperty("standin.installed", "true");
			}
		}
		return _stand_in;
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to _millis for a request that contains _part and returns it, or null. */
	public String waitFor(String _part, long _millis) throws InterruptedException {
		long _end = System.currentTimeMillis() + _millis;
		do {
			synchronized (requests) {
				for (String _request : requests) {
					if (_request.contains(_part)) {
						return _request;
					}
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < _end);
		return null;
	}

	private void handle(HttpExchange _exchange) throws IOException {
		String _body = new String(readAll(_exchange.getRequestBody()), "UTF-8");
		String _uri = _exchange.getRequestURI().getRawPath();
		if (_exchange.getRequestURI().getRawQuery() != null) {
			_uri += "?" + _exchange.getRequestURI().getRawQuery();
		}
		requests.add(_exchange.getRequestMethod() + " " + _uri + (_body.isEmpty() ? "" : " " + _body));
		File _file = new File(folder, _exchange.getRequestURI().getPath());
		byte[] _content = _file.isFile() ? Files.readAllBytes(_file.toPath()) : new byte[0];
		_exchange.sendResponseHeaders(200, _content.length == 0 ? -1 : _content.length);
		try (OutputStream _out = _exchange.getResponseBody()) {
			int _chunk = bytes_per_second > 0 ? Math.max(1, bytes_per_second / 10) : Math.max(1, _content.length);
			for (int _offset = 0; _offset < _content.length; _offset += _chunk) {
				_out.write(_content, _offset, Math.min(_chunk, _content.length - _offset));
				_out.flush();
				if (bytes_per_second > 0) {
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException | IOException e) {
			// the client hung up: nothing more to send
		}
	}

	private static byte[] readAll(InputStream _in) throws IOException {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		byte[] _buffer = new byte[8192];
		for (int _read; (_read = _in.read(_buffer)) != -1;) {
			_out.write(_buffer, 0, _read);
		}
		return _out.toByteArray();
	}
}
