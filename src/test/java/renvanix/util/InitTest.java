/*
 * Tests Init's launch and also serves as shared helpers for other test classes. launch builds an
 * Init and runs it through create, start and resume, and launchWithMarketVersion does the same
 * while a local HTTPS server from MarketStandIn answers with a chosen version. reset dismisses the
 * progress task and clears ConfigManager and OverrideWebViewClient, which hold process-wide state.
 * Every class that launches Init therefore resets after each test, and calling reset mid-test lets
 * one method launch twice from a clean start.
 */
package renvanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import market.MarketStandIn;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebViewClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import renvanix.plugin.misc.ConfigManager;
import renvanix.plugin.misc.OverrideWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	public static WebView webView(Init activity) {
		// Init's web view is the first child of the content frame.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Launches Init while the market stand-in answers the app's package with the given version. */
	public static Init launchWithMarketVersion(String version) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// installed after any downloaded resources, so the bundle's versionName 1.0.0 is current
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = 1;
		// The JSON carries version, name, published and dialog.wbody; MiscTest reads these back
		// through getNativeAppInfo.
		HttpsServer market = MarketStandIn.start(Map.of(context.getPackageName(), "{\"version\":\"" + version
				+ "\",\"name\":\"RenvaNix\",\"published\":\"2026-12-01\",\"dialog\":{\"wbody\":\"Fixes\"}}"));
		// setup runs the start lifecycle while the server is up, so the market lookup during
		// launch reaches it. The server is stopped even if the launch throws.
		try {
			return Robolectric.buildActivity(Init.class).setup().get();
		} finally {
			market.stop(0);
		}
	}

	public static Init launch() {
		return Robolectric.buildActivity(Init.class).setup().get();
	}

	@After
	public void reset() {
		// Runs before OverrideWebViewClient.clear, so it reaches the instance that owns the
		// pending or shown dialog.
		OverrideWebViewClient.getInstance().destroyProgressTask();
		ConfigManager.clear();
		OverrideWebViewClient.clear();
	}

	@Test
	public void launchSetsUpWebViewAndLoadsStartPage() {
		Init activity = launch();
		WebView webView = webView(activity);

		// The default bundle loads index.html from the assets and installs Cordova's web view and
		// chrome clients.
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof CordovaWebViewClient);
		assertTrue(webView.getWebChromeClient() instanceof CordovaChromeClient);
		// Robolectric's default locale selects the English messages.
		assertEquals("Notice", ConfigManager.getInstance().JS_ALERT_TITLE);
	}

	@Test
	public void nativeUpdateCheckOpensNativeVersionOnlyForAnotherMarketVersion() throws Exception {
		// 2.0.0 differs from the bundled 1.0.0, so the launch opens NativeVersion.html; a matching
		// 1.0.0 falls through to index.html.
		assertEquals("file:///android_asset/www/NativeVersion.html", shadowOf(webView(launchWithMarketVersion("2.0.0"))).getLastLoadedUrl());
		reset();
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView(launchWithMarketVersion("1.0.0"))).getLastLoadedUrl());
		reset();
		// a market that takes the connection and never answers holds the launch only until the lookup times out
		ServerSocket silent = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"));
		Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 20, TimeUnit.SECONDS);
		try {
			long start = System.nanoTime();
			assertEquals("file:///android_asset/www/index.html", shadowOf(webView(launch())).getLastLoadedUrl());
			// Finishing in under ten seconds shows the lookup gives up on its own, well before the
			// 20-second close would release it.
			assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
		} finally {
			silent.close();
		}
	}

	@Test
	public void networkLossAlertsAndReturnReloads() {
		Init activity = launch();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);

		// A connected network on the first broadcast neither alerts nor reloads.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(activity.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, shadowOf(webView(activity)).getReloadInvocations());

		// A null active network counts as lost: an alert appears, but the page is not reloaded
		// yet.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(activity.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check network connection", shadowOf(alert).getMessage());
		assertEquals(0, shadowOf(webView(activity)).getReloadInvocations());

		// Only the return after a loss triggers a reload, taking the count from 0 to 1.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
	}

	@Test
	@Config(qualifiers = "ko")
	public void messagesFollowLangFileElseLocaleElseDefault() throws Exception {
		launch();
		assertEquals("알림", ConfigManager.getInstance().JS_ALERT_TITLE);
		// a language without its own file falls back to www/hybridMessage.xml, even under a ko locale
		RuntimeUtil.writeFile(ConfigManager.getInstance().getHybridConfigArray().getString(3) + "/META-INF/LANG", "fr");
		reset();
		Init activity = launch();
		assertEquals("Notice", ConfigManager.getInstance().JS_ALERT_TITLE);
		// a config that names no working folder still reads the locale's messages
		reset();
		// hybridInit is called directly with a config that has no workingDirectory, and the second
		// launch's activity is passed for both of the last two parameters.
		ConfigManager.getInstance().hybridInit(null, new ByteArrayInputStream("<hybridConfig><appid>a</appid></hybridConfig>".getBytes()), activity, activity);
		assertEquals("알림", ConfigManager.getInstance().JS_ALERT_TITLE);
	}

	@Test
	public void fileChooserResultReachesPageCallback() {
		Init activity = launch();
		Uri[] picked = new Uri[1];
		// The callback takes a single Uri, and the lambda keeps it for the assertion.
		webView(activity).getWebChromeClient().openFileChooser(uri -> picked[0] = uri, "", "");

		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The chooser is started for result with code 5173 and wraps an ACTION_GET_CONTENT intent
		// as EXTRA_INTENT. Delivering RESULT_OK with a data URI hands that URI to the page's
		// callback.
		assertEquals(5173, chooser.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
		assertEquals(Uri.parse("content://x/1"), picked[0]);
	}

	@Test
	public void finishUnregistersDismissesAndResets() {
		Init activity = launch();
		// Starting a page and idling one second leaves the progress dialog showing, so finish has
		// something to dismiss.
		shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), "file:///android_asset/www/a.html", null);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// finish dismisses the dialog, unregisters the connectivity receiver from the application
		// and clears ConfigManager, after which its config array is null.
		activity.finish();
		assertFalse(progress.isShowing());
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
		assertNull(ConfigManager.getInstance().getHybridConfigArray());
	}
}
