package renvanix.plugin.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renvanix.util.Init;
import renvanix.util.InitTest;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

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
		return results.isEmpty() ? null : results.get(results.size() - 1);
	}

	@After
	public void reset() {
		ConfigManager.clear();
		OverrideWebViewClient.clear();
	}

	@Test
	public void nativeAppInfoComesFromMarketAndUpdateOpensStoreOrReloadsStartPage() throws Exception {
		plug(InitTest.launchWithMarketVersion("2.0.0"));

		PluginResult info = call("getNativeAppInfo", "[]");
		assertEquals(PluginResult.Status.OK, info.getStatus());
		JSONObject json = new JSONObject(info.getMessage());
		assertEquals("RenvaNix 2.0.0 2026-12-01 optional Fixes", json.getString("title") + " " + json.getString("version") + " "
				+ json.getString("date") + " " + json.getString("type") + " " + json.getString("info"));

		call("updateNativeApp", "[\"update\"]");
		assertEquals("market://details?id=renvanix.app", shadowOf(activity).getNextStartedActivity().getDataString());

		call("updateNativeApp", "[\"optional\"]");
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void callAppLeavesMessageThatGetAppDataReadsOnce() throws Exception {
		plug(Robolectric.buildActivity(Init.class).setup().get());

		assertEquals(PluginResult.Status.OK, call("callApp", "[\"renvanix.app\",\"hello\"]").getStatus());
		assertEquals(Init.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		PluginResult first = call("getAppData", "[\"content://renvanix.app.wq/wq\"]");
		assertEquals(PluginResult.Status.OK + " hello", first.getStatus() + " " + first.getMessage());
		PluginResult second = call("getAppData", "[\"content://renvanix.app.wq/wq\"]");
		assertEquals(PluginResult.Status.ERROR + " Data is not exist.", second.getStatus() + " " + second.getMessage());
	}

	@Test
	public void startLaunchesComponentWithExtrasAndDataOrAction() throws Exception {
		plug(Robolectric.buildActivity(Init.class).setup().get());

		call("start", "[[\"com.example.app\",\"com.example.app.Main\"],[{\"k\":\"v\"},\"content://x/1\"]]");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.app.Main v content://x/1", started.getComponent().getClassName() + " "
				+ started.getStringExtra("k") + " " + started.getDataString());

		assertEquals(PluginResult.Status.OK, call("start", "[[\"action\",\"VIEW\"],[\"http://example.com\"]]").getStatus());
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com", started.getAction() + " " + started.getDataString());
	}
}
