package renvanix.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.util.Map;

import market.MarketStandIn;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Test
	public void httpsClientFetchesOverTls() throws Exception {
		HttpsServer server = MarketStandIn.start(Map.of("x", "{}"));
		try {
			DefaultHttpClient client = ConfigManager.getHttpsClient(new DefaultHttpClient());
			assertTrue(client.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory() instanceof ExSSLSocketFactory);
			assertEquals("{}", EntityUtils.toString(client.execute(new HttpGet("https://androidquery.appspot.com/api/market?app=x")).getEntity()));
		} finally {
			server.stop(0);
		}
	}
}
