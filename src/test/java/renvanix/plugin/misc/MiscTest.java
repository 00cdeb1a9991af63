/*
 * Drives the Misc Cordova plugin one action at a time against an Init activity launched under
 * Robolectric. plug binds a fresh plugin to the activity and its web view, and call runs one
 * action with JSON arguments and keeps the last result it sends. reset runs after each test and
 * clears the process-wide config and client singletons, so one test's launch leaks nothing into
 * the next. Each test checks an action's effect through shadows: the next started intent, the web
 * view's last loaded URL, a killed process or a file on disk.
 */
package renvanix.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import renvanix.util.Init;
import renvanix.util.InitTest;
import renvanix.util.RuntimeUtil;
import renvanix.util.StreamUtil;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	/**
	 * These fields are set by plug, so every test must call plug before call or misc is null.
	 */
	Init activity;
	CordovaWebView webView;
	Misc misc;

	/** Hands the plugin the activity and its web view, as Cordova does. */
	void plug(Init launched) {
		activity = launched;
		webView = (CordovaWebView) InitTest.webView(activity);
		misc = new Misc();
		misc.initialize(activity, webView);
	}

	/** Runs the action as Cordova would and answers its result, or null when it sent none. */
	PluginResult call(String action, String args) throws Exception {
		List<PluginResult> results = new ArrayList<>();
		misc.execute(action, new JSONArray(args), new CallbackContext(results::add));
		// An action that sends several results is judged by its last one; an action that sends
		// none gives null.
		return results.isEmpty() ? null : results.get(results.size() - 1);
	}

	@After
	public void reset() {
		// Delegates to InitTest's instance method, which dismisses the progress task and then
		// clears ConfigManager and OverrideWebViewClient.
		new InitTest().reset();
	}

	@Test
	public void nativeAppInfoComesFromMarketAndUpdateOpensStoreOrReloadsStartPage() throws Exception {
		// The market answers 2.0.0 while the bundle's versionName is 1.0.0, so the launch sees a
		// different native version.
		plug(InitTest.launchWithMarketVersion("2.0.0"));

		PluginResult info = call("getNativeAppInfo", "[]");
		assertEquals(PluginResult.Status.OK, info.getStatus());
		JSONObject json = new JSONObject(info.getMessage());
		// title, version, date and info come from the market JSON fields name, version, published
		// and dialog.wbody. type "optional" is not in that JSON, so the plugin supplies it.
		assertEquals("RenvaNix 2.0.0 2026-12-01 optional Fixes", json.getString("title") + " " + json.getString("version") + " "
				+ json.getString("date") + " " + json.getString("type") + " " + json.getString("info"));

		call("updateNativeApp", "[\"update\"]");
		assertEquals("market://details?id=renvanix.app", shadowOf(activity).getNextStartedActivity().getDataString());

		call("updateNativeApp", "[\"optional\"]");
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void callAppLeavesMessageThatGetAppDataReadsOnce() throws Exception {
		plug(InitTest.launch());

		// The target is this app's own package, so the started intent resolves to Init.
		assertEquals(PluginResult.Status.OK, call("callApp", "[\"renvanix.app\",\"hello\"]").getStatus());
		assertEquals(Init.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The authority is the app package plus ".wq". The first read returns the message and
		// removes it, so the second read finds no row and answers ERROR with the plugin's fixed
		// text.
		PluginResult first = call("getAppData", "[\"content://renvanix.app.wq/wq\"]");
		assertEquals(PluginResult.Status.OK + " hello", first.getStatus() + " " + first.getMessage());
		PluginResult second = call("getAppData", "[\"content://renvanix.app.wq/wq\"]");
		assertEquals(PluginResult.Status.ERROR + " Data is not exist.", second.getStatus() + " " + second.getMessage());
	}

	@Test
	public void startLaunchesComponentWithExtrasAndDataOrAction() throws Exception {
		plug(InitTest.launch());

		// The first array holds the package and class. The second holds an extras object followed
		// by the data URI.
		call("start", "[[\"com.example.app\",\"com.example.app.Main\"],[{\"k\":\"v\"},\"content://x/1\"]]");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.app.Main v content://x/1", started.getComponent().getClassName() + " "
				+ started.getStringExtra("k") + " " + started.getDataString());

		// When the first pair is "action" and a name, VIEW becomes Intent.ACTION_VIEW, and the
		// second array holds only the data URI.
		assertEquals(PluginResult.Status.OK, call("start", "[[\"action\",\"VIEW\"],[\"http://example.com\"]]").getStatus());
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com", started.getAction() + " " + started.getDataString());
	}

	@Test
	public void photoMmsSendsImageWithNumberAndMessage() throws Exception {
		plug(InitTest.launch());
		assertEquals(PluginResult.Status.OK, call("photoMMS", "[\"content://img/1\",\"0101234\",\"hi\"]").getStatus());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " image/* 0101234 hi content://img/1", sent.getAction() + " " + sent.getType() + " "
				+ sent.getStringExtra("address") + " " + sent.getStringExtra("sms_body") + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void macAddressReadWithWifiOnOrBriefly() throws Exception {
		plug(InitTest.launch());
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		assertEquals(PluginResult.Status.OK + " " + mac, call("getMacAddress", "[]").getStatus() + " " + mac);
		// With Wi-Fi switched off, the action still answers the same address and leaves Wi-Fi off
		// afterwards.
		wifi.setWifiEnabled(false);
		PluginResult result = call("getMacAddress", "[]");
		assertEquals(PluginResult.Status.OK + " " + mac + " false", result.getStatus() + " " + result.getMessage() + " " + wifi.isWifiEnabled());
	}

	@Test
	public void appIdAndVersionComeFromHybridConfig() throws Exception {
		plug(InitTest.launch());
		// The app id is read from the bundled hybrid config, and the version from the package's
		// versionName 1.0.0.
		assertEquals("renvanix", call("getAppId", "[]").getMessage());
		assertEquals("1.0.0", call("getVersion", "[]").getMessage());
	}

	@Test
	public void exitKillsProcess() throws Exception {
		plug(InitTest.launch());
		assertEquals(PluginResult.Status.OK, call("exit", "[]").getStatus());
		// Robolectric records the kill instead of ending the test JVM, so the assertion can run.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void languageIsKeptAndChoosesMessagesAtNextLaunch() throws Exception {
		plug(InitTest.launch());
		// The chosen language is stored outside the singletons, so it outlives reset. The second
		// launch picks it up and loads the Korean messages, which include the alert title.
		assertEquals(PluginResult.Status.OK, call("setLanguage", "[\"ko\"]").getStatus());
		assertEquals("ko", call("getLanguage", "[]").getMessage());
		// Clears the singletons mid-test so the second launch starts clean; the @After reset still
		// runs at the end.
		reset();
		InitTest.launch();
		assertEquals("알림", ConfigManager.getInstance().JS_ALERT_TITLE);
	}

	@Test
	public void serverListAndStartPageOfChosenConfig() throws Exception {
		plug(InitTest.launch());
		// The bundled config gives an empty string as the server list.
		assertEquals("", call("getServerList", "[]").getMessage());
		// Blanks the last loaded URL, so the next assertion proves that getStartPage itself loads
		// the start page.
		webView.loadUrl("about:blank");
		assertEquals("/index.html", call("getStartPage", "[\"hybridConfig.xml\"]").getMessage());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		// A config file that cannot be read comes back as a message naming that file, not as an
		// exception.
		assertEquals("Error Read config [none.xml]", call("getStartPage", "[\"none.xml\"]").getMessage());
	}

	@Test
	public void checkAnswersWhetherPackageIsInstalled() throws Exception {
		plug(InitTest.launch());
		// The answer is OK when the package is installed, here the app itself, and ERROR
		// otherwise.
		assertEquals(PluginResult.Status.OK, call("check", "[\"renvanix.app\"]").getStatus());
		assertEquals(PluginResult.Status.ERROR, call("check", "[\"com.example.none\"]").getStatus());
	}

	@Test
	public void documentIsPostedSavedToDownloadsAndOpenedUnlessNameLeavesThem() throws Exception {
		plug(InitTest.launch());
		// An array, so the server lambda sees name changes made later in the test; null means no
		// Content-Disposition header is sent.
		String[] name = { null };
		StringBuilder posted = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			posted.append(new String(StreamUtil.getBytes(exchange.getRequestBody())));
			if (name[0] != null) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name[0]);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("text".getBytes());
			exchange.close();
		});
		server.start();
		// The arguments are a leading 0, the URL and XML text, and the XML is posted as the form
		// field xmlValue.
		String url = "[0,\"http://localhost:" + server.getAddress().getPort() + "/doc\",\"<a/>\"]";
		try {
			// no file name: the page hears of the failure, and the next download still goes through
			assertEquals(PluginResult.Status.ERROR, call("getDocument", url).getStatus());
			// Drops the first request's body, so the later check sees only the second post.
			posted.setLength(0);

			// A quoted filename is used as the file's name inside the app's external Downloads
			// folder, and the file is then opened with the response's content type.
			name[0] = "\"doc.txt\"";
			assertEquals(PluginResult.Status.OK, call("getDocument", url).getStatus());
			File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "doc.txt");
			assertEquals("xmlValue=<a/> text", posted + " " + RuntimeUtil.readFile(saved.getPath()));
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(Uri.fromFile(saved) + " text/plain", open.getData() + " " + open.getType());

			// A name that climbs out of Downloads is refused: nothing is written to the parent
			// folder and no viewer is started.
			name[0] = "\"../doc2.txt\";";
			assertEquals(PluginResult.Status.ERROR, call("getDocument", url).getStatus());
			assertFalse(new File(activity.getExternalFilesDir(null), "doc2.txt").exists());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unknownActionIsInvalid() throws Exception {
		plug(InitTest.launch());
		// An action name Misc does not know answers INVALID_ACTION instead of throwing.
		assertEquals(PluginResult.Status.INVALID_ACTION, call("none", "[]").getStatus());
	}
}
