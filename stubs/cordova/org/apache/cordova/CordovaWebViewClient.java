// Stand-in for Apache Cordova's CordovaWebViewClient: a plain WebViewClient built for a Cordova web view.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

	/**
	 * Ignores both arguments, unlike Cordova's.
	 */
	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
