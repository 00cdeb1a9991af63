/*
 * Runs under Robolectric, so the activity lifecycle, the web view and the printed URL all come
 * from Robolectric's shadows and no device is involved. A fresh Misc plugin is bound to the
 * launched activity and its web view before the first call, the same binding Cordova performs.
 */
package renvanix;

import android.view.ViewGroup;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import renvanix.plugin.misc.Misc;
import renvanix.util.Init;

/**
 * Starts the app as Android would: launches Init and prints the URL its web view loaded. With
 * -Dcalls='[["action",[args]],...]' it also does Cordova's part for the misc plugin, running each
 * call in order and printing the result's status and message.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Init activity = Robolectric.buildActivity(Init.class).setup().get();
		// Takes the web view as the first child of the content frame, which is where Init places
		// it.
		CordovaWebView webView = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());

		// The default "[]" makes the loop run zero times, so without the property only the loaded
		// URL is printed.
		JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
		Misc misc = new Misc();
		misc.initialize(activity, webView);
		for (int i = 0; i < calls.length(); i++) {
			String action = calls.getJSONArray(i).getString(0);
			// Each call is an array whose element 0 is the action and element 1 its argument
			// array. The callback prints every result the action sends, so an action that sends
			// none prints nothing under its name.
			misc.execute(action, calls.getJSONArray(i).getJSONArray(1), new CallbackContext(result ->
					System.out.println(action + ": " + result.getStatus() + " " + result.getMessage())));
		}
	}
}
