/*
 * Stand-in for the app's backend. One HTTPS server on port 31043 answers the form POSTs that the
 * app sends to its *.jsp endpoints, by their cmd parameter, with the XML the app reads. A GET on
 * /files/<name> serves a file of data/; a GET on another path answers a look at the server's
 * state (what it has sent or recorded), for runs and tests. State is kept in memory; data comes
 * from the plain files in data/ beside this folder. The build starts it with the address to
 * listen on and its key store; it stops when the process that started it ends.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

	/** Answers one request; the parameters are the decoded form fields or query. */
	interface Command {
		String answer(Map<String, String> params) throws IOException;
	}

	/** POST commands by their cmd value. */
	static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();
	/** GET looks at the state, by path. */
	static final Map<String, Command> VIEWS = new ConcurrentHashMap<>();

	static final Path DATA = Paths.get("data");

	public static void main(String[] args) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(args[0], 31043), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", Server::handle);
		SignUp.register();
		server.setExecutor(Executors.newCachedThreadPool());
		MainData.register();
		SmsGateway.register();
		server.start();
		ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				Path file = DATA.resolve(path.substring("/files/".length())).normalize();
				if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
				}
				return;
			}
			Command command;
			Map<String, String> params;
			if ("POST".equals(exchange.getRequestMethod())) {
				params = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				command = COMMANDS.get(params.getOrDefault("cmd", ""));
			} else {
				params = parse(exchange.getRequestURI().getRawQuery());
				command = VIEWS.get(path);
			}
			if (command == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "text/xml; charset=UTF-8", command.answer(params).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Escapes text for an XML element. */
	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
