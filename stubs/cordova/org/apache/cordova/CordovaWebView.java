// Stand-in for Apache Cordova's CordovaWebView: a WebView that answers the CordovaChromeClient set on it.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	private CordovaChromeClient chromeClient;

	public CordovaWebView(Context context) {
		super(context);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// A client that is not a CordovaChromeClient throws ClassCastException here; WebView
		// accepts any.
		chromeClient = (CordovaChromeClient) client;
		super.setWebChromeClient(client);
	}

	@Override
	public CordovaChromeClient getWebChromeClient() {
		return chromeClient;
	}
}
