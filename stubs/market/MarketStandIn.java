// Stand-in for the market version lookup that AndroidUtil.getMarketVersionName calls
// (https://androidquery.appspot.com/api/market?app=<package>), which can't be reached here.
// An HTTPS server on 127.0.0.1:443 answering GET /api/market?app=<package> with the JSON entry it was
// started with for that package, and 404 for any other package. The hosts file beside it points the
// name at this machine; market.p12 holds its self-signed certificate (password changeit).
// Start: java stubs/market/MarketStandIn.java <package> '<entry JSON>' [<package> '<entry JSON>' ...]
package market;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MarketStandIn {

	private static final char[] PASSWORD = "changeit".toCharArray();

	public static HttpsServer start(Map<String, String> entries) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/market/market.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/market", exchange -> {
			String app = null;
			String query = exchange.getRequestURI().getQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("app=")) {
					app = param.substring(4);
				}
			}
			String entry = app == null ? null : entries.get(app);
			if (entry == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = entry.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> entries = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			entries.put(args[i], args[i + 1]);
		}
		start(entries);
		System.out.println("market stand-in on https://127.0.0.1:443 for " + entries.keySet());
	}
}
