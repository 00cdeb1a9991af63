// Stand-in for Apache Cordova's CordovaChromeClient: keeps the file chooser's callback for the activity's result.
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

	public static final int FILECHOOSER_RESULTCODE = 5173;

	protected ValueCallback<Uri> mUploadMessage;

	/**
	 * Ignores both arguments, which Cordova's CordovaChromeClient keeps.
	 */
	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
	}

	public ValueCallback<Uri> getValueCallback() {
		return mUploadMessage;
	}
}
