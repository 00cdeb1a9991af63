/*
 * Checks that ConfigManager.getHttpsClient puts an ExSSLSocketFactory on the client's https
 * scheme. It also checks that the resulting client fetches over TLS from a local HTTPS server
 * started by MarketStandIn, with the platform's current protocol versions enabled.
 */
package renvanix.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import market.MarketStandIn;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Test
	public void httpsClientFetchesOverTls() throws Exception {
		// The server maps app x to "{}". It is stopped in finally, so a failing assertion does not
		// leave its port bound for later tests.
		HttpsServer server = MarketStandIn.start(Map.of("x", "{}"));
		try {
			DefaultHttpClient client = ConfigManager.getHttpsClient(new DefaultHttpClient());
			SocketFactory sockets = client.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
			assertTrue(sockets instanceof ExSSLSocketFactory);
			// the platform's current protocols, not TLS 1.1 alone
			assertTrue(Arrays.asList(((SSLSocket) sockets.createSocket()).getEnabledProtocols()).contains("TLSv1.3"));
			// Passes only if this market URL is answered by the server started above, whose map
			// gives "{}" for app x.
			assertEquals("{}", EntityUtils.toString(client.execute(new HttpGet("https://androidquery.appspot.com/api/market?app=x")).getEntity()));
		} finally {
			server.stop(0);
		}
	}
}
