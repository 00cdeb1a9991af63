// Stand-in for Apache Cordova's CordovaActivity: an activity showing one CordovaWebView.
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity implements CordovaInterface {

	protected CordovaWebView appView;

	public void init() {
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		// Needs init() first; Cordova's loadUrl calls init() itself.
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}
}
