/*
 * Cordova launch activity that sets up the WebView: cookies, settings, a WebViewClient that routes
 * requests through OverrideWebViewClient, and a shared chrome client. It also watches connectivity
 * changes and picks the first page. In onCreate, the configured native update policy decides
 * whether to compare the installed version with a market-reported one. A mismatch stores the
 * market info in ConfigManager and loads a bundled NativeVersion.html; otherwise the start page
 * from OverrideWebViewClient loads. finish() tears down the receiver and the shared singletons, so
 * their state lasts as long as this activity.
 */
package renvanix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import renvanix.plugin.iau.ResourceSecurityHelper;
import renvanix.plugin.misc.ConfigManager;
import renvanix.plugin.misc.OverrideWebViewClient;

public class Init extends CordovaActivity {

	/**
	 * Default page, replaced in onCreate by getStartPage; startInitPage loads whatever value it
	 * holds at that time.
	 */
	String initStartPage = "/index.html";
	BroadcastReceiver connectionReceiver = null;
	/**
	 * Last known connectivity. It starts as true so that the first "no network" broadcast raises
	 * the alert.
	 */
	boolean networkStatus = true;

	/**
	 * A file chooser result goes to the callback pending in the chrome client; a cancelled or
	 * empty result delivers null, which still answers the page's chooser. Other request codes go
	 * to Cordova.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ValueCallback<Uri> mUploadMessage = appView.getWebChromeClient().getValueCallback();
		// file chooser result
		if (requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Init", "[onCreate] Start");

		// allow network access on the main thread
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
    		Log.w("Init", "[onCreate] Set Network On Main Thread!!!");
        }

		// The thread policy is set before anything else, so the market lookup made later in this
		// method runs under it.
		super.onCreate(savedInstanceState);
		final Activity activity = this;

		try {

			// init creates appView, which every step below uses.
			super.init();

			// A cookie setup failure is rethrown to the outer catch. That skips the client,
			// settings and chrome client below, but the receiver is still registered and a page
			// still loads.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Method method = Class.forName("android.webkit.CookieManager").getMethod("setAcceptFileSchemeCookies", boolean.class);
					method.invoke(Class.forName("android.webkit.CookieManager").getInterfaces(), true);
				}
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				CookieSyncManager.getInstance().startSync();
				cookieManager.setAcceptCookie(true);

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			CordovaWebViewClient cordovaWebViewClient = new CordovaWebViewClient(this, appView) {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					// OverrideWebViewClient maps each URL to a replacement, and an unchanged URL
					// keeps Cordova's default handling.
					OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
					String sUrl = webViewClient.shouldInterceptRequest(view, url);
					HttpURLConnection conn = null;

					if( sUrl.equals(url) ) {
						
					    return super.shouldInterceptRequest(view, url);
					}

					// Checks run in order, so a replacement containing both ".jsp" and ".png" goes
					// over HTTP. indexOf > 0 matches anywhere after the first character, including
					// a query string.
					if (sUrl.indexOf(".jsp") > 0
							|| sUrl.indexOf(".wq") > 0) {
						
						String contentType = "plain/text";
						String encoding = "utf-8";

						try {
							URL newUrl = new URL(sUrl);
							conn = (HttpURLConnection) newUrl.openConnection();
							conn.setRequestProperty("Content-Type", contentType);
							conn.setRequestMethod("POST");
							conn.setUseCaches(false);
							conn.setDefaultUseCaches(false);
						} catch (IOException e) {

							e.printStackTrace();

						}

						// Reading header fields sends the request. For example, "text/html;
						// charset=EUC-KR" gives content type "text/html" and encoding "euc-kr";
						// only utf-8 and euc-kr are recognised, and anything else stays "utf-8".
						Map<String, List<String>> map = conn.getHeaderFields();

						for (Map.Entry<String, List<String>> entry : map.entrySet()) {
							String key = entry.getKey();
							if (key != null && key.toLowerCase().equals("content-type")) {
								Object[] tKey = entry.getValue().toArray();
								String[] tKey2 = ((String) tKey[0]).split(";");
								contentType = tKey2[0];
								if (tKey2.length > 1) {

									if (tKey2[1].toLowerCase().indexOf("utf-8") >= 0) {
										encoding = "utf-8";
									} else if (tKey2[1].toLowerCase().indexOf("euc-kr") >= 0) {
										encoding = "euc-kr";
									}
								}
							}
						} // end header field traverse

						// If the body cannot be opened, the response is returned with a null
						// stream.
						InputStream is = null;
						try {
							is = conn.getInputStream();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return new WebResourceResponse(contentType, encoding, is);
						
					} else if( sUrl.indexOf(".png") > 0 
							|| sUrl.indexOf(".gif") > 0
							|| sUrl.indexOf(".jpg") > 0 ) {
						
						FileInputStream inputStream = null;
						
						try {
							sUrl = sUrl.replace("file://", "");
							inputStream = new FileInputStream(new File(sUrl));
						} catch (Exception e) {
							 System.out.println("file not found!! [" + sUrl + "]");
						}
						return new WebResourceResponse("image/*", "base64", inputStream);
					}else if( sUrl.indexOf(".css") > 0 ) {
						FileInputStream inputStream = null;
						
						try {
							// CSS replacements are read from local files in the same way and
							// served as UTF-8.
							sUrl = sUrl.replace("file://", "");
							inputStream = new FileInputStream(new File(sUrl));
						} catch (Exception e) {
							 System.out.println("file not found!! [" + sUrl + "]");
						}
						return new WebResourceResponse("text/css", "utf-8", inputStream);
					}
					// Any other replacement is loaded by Cordova in place of the original URL.
					return super.shouldInterceptRequest(view, sUrl);
				}


				// Page events reach OverrideWebViewClient after Cordova has handled them;
				// onPageStarted also passes the activity.
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
					webViewClient.onPageFinished(view, url);

				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					super.onPageStarted(view, url, favicon);
					OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
					webViewClient.onPageStarted(view, url, favicon, activity);
				}
				
			};

			appView.setWebViewClient(cordovaWebViewClient);

			appView.getSettings().setUseWideViewPort(true);
			appView.getSettings().setLoadWithOverviewMode(true);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.getSettings().setAllowFileAccess(true);

			appView.getSettings().setBuiltInZoomControls(true);
			
			appView.getSettings().setSupportZoom(true);

			OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
			
			// The chrome client comes from OverrideWebViewClient; onActivityResult later reads the
			// pending file callback from it.
			CordovaChromeClient baseChromeClient = webViewClient.getBaseChromeClient(this, appView);
			
			appView.setWebChromeClient(baseChromeClient);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The receiver is registered once per instance and unregistered in finish.
		if (connectionReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        connectionReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            
		        	try {
			        	if(intent.getAction() .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			                // A connection that is still being set up counts as available.
			                boolean isNetworkAvail = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();

			                checkNetworkStatus(context, isNetworkAvail);
			        	}
		        	} catch(Exception e) {

		        	}

		        }
	        };
	        
	        registerReceiver(connectionReceiver, intentFilter);
		}
		
		
		try {
			OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
			initStartPage = webViewClient.getStartPage(savedInstanceState, getApplicationContext(), activity);

			ConfigManager manager = ConfigManager.getInstance();

			JSONArray obj = manager.getHybridConfigArray();
			
			String nativePolicy = null;
			
			// If reading entry 28 or the reflective InAppUpdateImpl call fails, the policy becomes
			// null and the start page loads directly. A "server" policy is replaced with the value
			// from getNativeUpdate, which is also written back into the shared config array.
			try {
				nativePolicy = (String) obj.get(28); // native update policy
				
				if (nativePolicy.equals("server")) {
					try {
						Class inAppUpdate = Class.forName("renvanix.plugin.iau.InAppUpdateImpl");
						Method method = inAppUpdate.getMethod("getNativeUpdate", new Class[] {});
						nativePolicy = (String) method.invoke(inAppUpdate.newInstance());
						obj.put(28, nativePolicy);
					} catch (Exception e) {
						nativePolicy = null;
					}
				}
			} catch (Exception e) {
				nativePolicy = null;
			}
			
			// A null, empty or "none" policy skips the market check entirely.
			if (nativePolicy == null || nativePolicy.equals("") || nativePolicy.equals("none")) {
				super.loadUrl(initStartPage);
			} else {
				// Because the split form is used, "1.2.0-rc" compares equal to a market "1.2.0";
				// both sides are trimmed.
				String currversion = AndroidUtil.getCurrentAppVersion(getApplicationContext(), false);
				String marketResponse = AndroidUtil.getMarketVersionName(getApplicationContext());
				JSONObject marketInfo = null;
				
				// An empty response, which getMarketVersionName returns on any failure or timeout,
				// leaves marketInfo null so the start page loads.
				if (!marketResponse.equals("")) {
					marketInfo = (JSONObject) JSONValue.parse(marketResponse);
				}

				String marketversion = null;
				if (marketInfo != null) {
					marketversion = (String) marketInfo.get("version");
				}
				// A missing "version" key also loads the start page; only a differing version
				// leads to NativeVersion.html.
				if (marketversion == null || currversion.trim().equals(marketversion.trim())) {
					super.loadUrl(initStartPage);
				} else {
					// The market info is stored in ConfigManager before NativeVersion.html is
					// loaded.
					manager.setMarketInfo(marketInfo);
					super.loadUrl(RuntimeUtil.appendingPathComponent("file:///android_asset/www", "/NativeVersion.html"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on every stop, not only on exit. It calls removeResourceAll on a fresh InAppUpdateImpl
	 * by reflection and ignores every failure, including an absent class.
	 */
	protected void onStop() {
		super.onStop();
		try {
			Class inAppUpdate = Class.forName("renvanix.plugin.iau.InAppUpdateImpl");
			Method method = inAppUpdate.getMethod("removeResourceAll", new Class[] {});
			method.invoke(inAppUpdate.newInstance());
		} catch (Exception e) {
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * The singletons are cleared before super.finish, so the next launch rebuilds ConfigManager,
	 * OverrideWebViewClient and ResourceSecurityHelper state.
	 */
	public void finish() {
		unregisterReceiver(connectionReceiver);
		OverrideWebViewClient.getInstance().destroyProgressTask();
		
		ConfigManager.clear();
		OverrideWebViewClient.clear();
		ResourceSecurityHelper.clear();
		
		super.finish();
	}

	public void startInitPage() {
		super.loadUrl(initStartPage);
	}
	
	public static String appendingPathComponent(String startURL, String endURL) {
		return RuntimeUtil.appendingPathComponent(startURL, endURL);
	}
	
	/**
	 * Acts only on transitions: true to false shows the alert and false to true reloads. For
	 * example, broadcasts false, false, true give one alert, then nothing, then one reload.
	 */
	public void checkNetworkStatus(Context context, boolean isNetworkAvail) {
		if (networkStatus && !isNetworkAvail) {
			onNetworkDisabled(context);
		} else if (!networkStatus && isNetworkAvail) {
			restartNetwork(context);
		}
		networkStatus = isNetworkAvail;
    }
    
    public void onNetworkDisabled(Context context) {

		// Loading is stopped before the alert appears; the OK button only dismisses it.
		appView.stopLoading();

        AlertDialog.Builder networkAlert = new AlertDialog.Builder(this);

		networkAlert.setMessage("Please check network connection");
		
		networkAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		
			public void onClick(DialogInterface dialog, int which) {
    			
				
    		}
    	});
		
		networkAlert.show();
    }  
	
    public void restartNetwork(Context context) {
    	appView.reload();
    }

}
