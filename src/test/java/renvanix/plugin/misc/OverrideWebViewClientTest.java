/*
 * Exercises the launched web view's client and OverrideWebViewClient's rewrite rules: interception
 * of server pages and local resources, URL rewriting, the delayed progress dialog, and the titled
 * JavaScript alert and confirm. JUnit builds a new instance for every test, so the field
 * initializers give each test its own launch, and reset clears the singletons afterwards.
 * configure swaps in a minimal config, so a test can choose its server URL and resource policy.
 * Its return value, element 3 of the config array, is the folder the tests write local resources
 * into.
 */
package renvanix.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import renvanix.util.CustomProgressDialog;
import renvanix.util.Init;
import renvanix.util.InitTest;
import renvanix.util.RuntimeUtil;
import renvanix.util.StreamUtil;

@RunWith(RobolectricTestRunner.class)
public class OverrideWebViewClientTest {

	/**
	 * Runs for every test instance, so each test starts from its own fresh launch.
	 */
	Init activity = InitTest.launch();
	WebView webView = InitTest.webView(activity);
	WebViewClient client = shadowOf(webView).getWebViewClient();

	@After
	public void reset() {
		new InitTest().reset();
	}

	/** Replaces the launch's config with one naming the given server and resource policy. */
	String configure(String serverUrl, String directResourcePolicy) throws Exception {
		// The tag names must match what hybridInit reads; the root element's name is not checked,
		// as <c> shows.
		ConfigManager.getInstance().hybridInit(null, new ByteArrayInputStream(("<c><serverURL>" + serverUrl
				+ "</serverURL><appid>renvanix</appid><workingDirectory>/www</workingDirectory><wqStartPage>/index.html</wqStartPage>"
				+ "<storageType>internal</storageType><directResourcePolicy>" + directResourcePolicy + "</directResourcePolicy></c>").getBytes()),
				activity, activity);
		// Element 3 is the absolute folder that local resources are served from.
		return ConfigManager.getInstance().getHybridConfigArray().getString(3);
	}

	static String read(WebResourceResponse response) throws Exception {
		// Joins the mime type, encoding and body into one string, so a single assertEquals checks
		// all three.
		return response.getMimeType() + " " + response.getEncoding() + " " + new String(StreamUtil.getBytes(response.getData()));
	}

	@Test
	public void interceptPostsServerPagesAndServesImagesAndCssFromWorkingFolder() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		StringBuilder seen = new StringBuilder();
		server.createContext("/", exchange -> {
			seen.append(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=EUC-KR");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String fullPath = configure("http://localhost:" + server.getAddress().getPort(), "no");
			// A .jsp request is forwarded to serverURL as a POST with the same path and query. The
			// server's Content-Type is split into the mime type and a lower-cased charset:
			// "text/html; charset=EUC-KR" becomes text/html and euc-kr.
			assertEquals("text/html euc-kr ok", read(client.shouldInterceptRequest(webView, "file:///android_asset/www/a.jsp?x=1")));
			assertEquals("POST /android_asset/www/a.jsp?x=1", seen.toString());

			// Images and stylesheets are looked up under the working folder plus the request path,
			// so the files are written there first.
			RuntimeUtil.writeFile(fullPath + "/android_asset/www/a.png", "png");
			RuntimeUtil.writeFile(fullPath + "/android_asset/www/a.css", "css");
			assertEquals("image/* base64 png", read(client.shouldInterceptRequest(webView, "file:///android_asset/www/a.png")));
			assertEquals("text/css utf-8 css", read(client.shouldInterceptRequest(webView, "file:///android_asset/www/a.css")));
			assertNull(client.shouldInterceptRequest(webView, "file:///android_asset/www/a.js"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void rewriteRules() throws Exception {
		String fullPath = configure("https://server", "yes");
		OverrideWebViewClient rules = OverrideWebViewClient.getInstance();

		// An https URL passes through unchanged.
		assertEquals("https://host/a.jsp", rules.shouldInterceptRequest(webView, "https://host/a.jsp"));
		// A .wq page under the working folder maps to serverURL with the same path and query.
		assertEquals("https://server/m/a.wq?x=1", rules.shouldInterceptRequest(webView, "file://" + fullPath + "/m/a.wq?x=1"));
		// An .html path outside the working folder is moved into it and loses its query string.
		assertEquals("file://" + fullPath + "/m/a.html", rules.shouldInterceptRequest(webView, "file:///m/a.html?x=1"));
		// A resource already inside the working folder is left as it is.
		assertEquals("file://" + fullPath + "/a.png", rules.shouldInterceptRequest(webView, "file://" + fullPath + "/a.png"));
		// the resource check of a missing script runs without the in-app update module and leaves the URL
		assertEquals("file:///m/a.js", rules.shouldInterceptRequest(webView, "file:///m/a.js"));
	}

	@Test
	public void progressShowsAfterOneSecondHidesAtThreeOrWhenPageFinishes() {
		// The dialog is posted with a one-second delay: at 999 ms none exists, and at 1000 ms it
		// shows with the default message.
		client.onPageStarted(webView, "file:///android_asset/www/a.html", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Loading...", shadowOf(progress).getMessage());
		// Two more seconds, three in all since the start, hide the dialog even though the page
		// never finished.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(progress.isShowing());

		client.onPageStarted(webView, "file:///android_asset/www/a.html", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The second start shows the same dialog after one second. onPageFinished at 1.5 s hides
		// it, and idling past the three-second mark leaves it hidden.
		client.onPageFinished(webView, "file:///android_asset/www/a.html");
		assertFalse(progress.isShowing());
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(progress.isShowing());
	}

	@Test
	public void progressSkipsIndexAndTypeNoneAndShowsImageType() {
		// index.html never gets a progress dialog. securityProgressType is a public field on the
		// singleton, and setting it to "none" suppresses the dialog for other pages too.
		client.onPageStarted(webView, "file:///android_asset/www/index.html", null);
		ConfigManager.getInstance().securityProgressType = "none";
		client.onPageStarted(webView, "file:///android_asset/www/a.html", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());

		// Type "image" makes the delayed dialog a CustomProgressDialog.
		ConfigManager.getInstance().securityProgressType = "image";
		client.onPageStarted(webView, "file:///android_asset/www/a.html", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
	}

	@Test
	public void jsAlertAndConfirmAreTitledLabelledAndAnswerThePage() {
		// A JsResult with a no-op listener lets the test read afterwards whether the page was
		// answered with confirm or cancel.
		JsResult result = new JsResult(done -> {});
		assertTrue(webView.getWebChromeClient().onJsAlert(webView, "file:///a.html", "hello", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The title is ConfigManager's JS_ALERT_TITLE, which is Notice under the default locale.
		assertEquals("Notice hello", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's handler is delivered through the main looper, so the looper must be idled
		// before the result is read.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(result.getResult());

		result = new JsResult(done -> {});
		assertTrue(webView.getWebChromeClient().onJsConfirm(webView, "file:///a.html", "sure?", result));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm buttons are labelled Yes and No, and clicking No cancels the JsResult.
		assertEquals("Notice Yes No", shadowOf(confirm).getTitle() + " " + confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText()
				+ " " + confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(shadowOf(result).wasCancelled());
	}
}
