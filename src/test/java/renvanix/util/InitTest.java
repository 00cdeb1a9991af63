package renvanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebViewClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renvanix.plugin.misc.ConfigManager;
import renvanix.plugin.misc.OverrideWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	static WebView webView(Init activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void reset() {
		ConfigManager.clear();
		OverrideWebViewClient.clear();
	}

	@Test
	public void launchSetsUpWebViewAndLoadsStartPage() {
		Init activity = Robolectric.buildActivity(Init.class).setup().get();
		WebView webView = webView(activity);

		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof CordovaWebViewClient);
		assertTrue(webView.getWebChromeClient() instanceof CordovaChromeClient);
		assertEquals("Notice", ConfigManager.getInstance().JS_ALERT_TITLE);
	}
}
