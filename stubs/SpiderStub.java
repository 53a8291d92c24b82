/*
 * A stand-in for the SPIDER server, which cannot be had here; it is not that server. It answers
 * HTTPS POSTs on 127.0.0.1 with the key in stubs/spider.p12 (password changeit), works out each
 * answer from the body it gets, prints every body on one line, and keeps the ones it accepts.
 * Start it from the project root: java -cp target/applysapmate-1.0-jar-with-dependencies.jar stubs/SpiderStub.java 8443
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SpiderStub {

	public static final String KEY_STORE = "stubs/spider.p12";
	public static final String PASSWORD = "changeit";

	/** The bodies accepted with Code 1, in the order they came. */
	public final List<String> accepted = new CopyOnWriteArrayList<String>();
	private final HttpsServer server;

	public SpiderStub(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		InputStream in = exchange.getRequestBody();
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
		System.out.println(text.replace('\n', ' ').replace('\r', ' '));

		JSONObject answer = new JSONObject();
		JSONObject mr = null;
		String wrong;
		try {
			mr = new JSONObject(text);
			wrong = check(mr);
		} catch (JSONException e) {
			wrong = "Body is not a JSON object";
		}
		if (wrong == null) {
			accepted.add(text);
			answer.put("Code", 1);
			answer.put("Message", "Accepted contract " + mr.get("ContractNumber") + ", BOMType "
					+ mr.get("BOMType") + ", " + mr.getJSONArray("MRITEMS").length() + " items");
		} else {
			answer.put("Code", 0);
			answer.put("Message", wrong);
		}

		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** Returns what is wrong with the body, or null when it is an MR the server takes. */
	private static String check(JSONObject mr) {
		for (String field : new String[] { "ContractNumber", "SO", "WBS", "BOMType" }) {
			if (!mr.has(field)) {
				return "Missing field " + field;
			}
		}
		JSONArray items = mr.optJSONArray("MRITEMS");
		if (items == null || items.length() == 0) {
			return "MRITEMS is missing or empty";
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		SpiderStub stub = new SpiderStub(Integer.parseInt(args[0]));
		System.out.println("SPIDER stand-in listening on https://localhost:" + stub.port() + "/");
	}
}
