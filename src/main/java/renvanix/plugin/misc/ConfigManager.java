/*
 * Reads hybrid-app settings from an XML stream into one shared instance, storing each recognised
 * tag's text at a fixed index of a JSONArray and a few values in public fields. hybridInit parses
 * the settings, derives the storage root (index 10), the app directory (index 3) and the start
 * page (index 25), then on its first successful pass creates the shared HTTP client and calls
 * parsingMessage. parsingMessage picks a localized message XML asset, from the app directory's
 * META-INF/LANG file or from the language map built by parsingCordovaConfig, and fills the message
 * string fields. hybridInit must run first, because parsingMessage reads index 3 of
 * hybridConfigObj.
 */
package renvanix.plugin.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import renvanix.util.RuntimeUtil;

public class ConfigManager {
	/**
	 * Declared volatile so that the double-checked locking in getInstance never hands another
	 * thread a partly constructed instance.
	 */
	private static volatile ConfigManager manager = null;

	private ConfigManager() {
	};

	/**
	 * The first null check skips locking once the instance exists; the second, inside the lock,
	 * stops two racing threads from each building one.
	 */
	public static ConfigManager getInstance() {
		if (manager == null) {
			synchronized (ConfigManager.class) {
				if (manager == null) {
					manager = new ConfigManager();
				}
			}
		}
		return manager;
	}

	private static final String TAG = "ConfigManager";

	/**
	 * Set only after a successful hybridInit, so later calls reparse the settings but never
	 * recreate the client or reload messages; only clear() resets it, by discarding the instance.
	 */
	private boolean configManagerInit = false;

	/**
	 * Used as the directory name both for Context.getDir (internal storage, where Android adds an
	 * "app_" prefix) and under external storage.
	 */
	final static String hybridDir = "sdcard";

	/**
	 * Filled by hybridInit with the tag text at fixed positions: 0 serverURL, 1 appid, 2
	 * workingDirectory, 3 derived app directory, 10 storage root, 25 start page, and further
	 * indices for the other tags.
	 */
	private JSONArray hybridConfigObj = null;

	/**
	 * Static, so it survives clear() and is shared by every instance; created lazily on the first
	 * successful hybridInit.
	 */
	public static DefaultHttpClient client = null;

	/**
	 * Keeps "text" unless a securityProgressType tag supplies another value.
	 */
	public String securityProgressType = "text";

	/**
	 * Filled from the NATIVE_UPDATE_UPDATE message tag.
	 */
	public String native_app_ok = "";

	/**
	 * Filled from the NATIVE_UPDATE_PASS message tag.
	 */
	public String native_app_cancle = "";

	/**
	 * This and the other upper-case message fields stay empty until parsingMessage finds a
	 * matching tag, and stay empty if the message file cannot be parsed.
	 */
	public String STATUS_INIT = "";

	public String STATUS_ENGINE_RESTORE = "";

	public String STATUS_ENGINE_UPDATE = "";

	public String STATUS_APP_RESTORE = "";

	public String STATUS_APP_UPDATE = "";

	public String STATUS_REFRESH = "";

	public String STATUS_LAUNCH = "";

	public String STATUS_BACKUP = "";

	public String STATUS_ENOSPC = "";

	public String PROGRESS_FILE_DOWN = "";

	public String PROGRESS_FILE_INSTALL = "";

	public String PROGRESS_PAGE_LOAD = "";

	public String NATIVE_UPDATE_UPDATE = "";

	public String NATIVE_UPDATE_PASS = "";

	public String JS_CONFIRM_YES = "";

	public String JS_CONFIRM_NO = "";

	public String JS_ALERT_TITLE = "";

	public String refreshUpdateType = "";

	/**
	 * Also kept at index 22 of the settings array.
	 */
	public String securityResourceURL = "";

	/**
	 * Normalized by hybridInit: "no", "none" or null give "none", "yes" gives "each", and any
	 * other text is kept verbatim.
	 */
	public String directResourcePolicy = "none";
	/**
	 * Only a case-insensitive "yes" sets this to true; no code here sets it back to false.
	 */
	public boolean renvanixSPAPolicy = false;

	/**
	 * Built once by parsingCordovaConfig as
	 * {"hybridMessage":{"en","ko"},"hybridNotice":{"en","ko"}}; stays null if that parse fails.
	 */
	public JSONObject cordovaConfigObj = null;

	/**
	 * These three rules are parsed as integers from their tags; blank text leaves the earlier
	 * value, and non-numeric text throws NumberFormatException out of hybridInit, which catches
	 * only XML, IO and JSON exceptions.
	 */
	public int localUpdateRule = 0;
	public int applicationUpdateRule = 0;
	public int refreshUpdateRule = 0;

	/**
	 * A missing or unreadable asset is swallowed here, so the other overload receives a null
	 * stream.
	 */
	public String hybridInit(Bundle savedInstanceState, Context context,
			String rawFileStr, Activity activity) {
		InputStream raw = null;
		try{
			raw = context.getAssets().open(rawFileStr);
		}catch(Exception ex){
			
		}
		return hybridInit(savedInstanceState, raw, context, activity);
	}

	public JSONArray getHybridConfigArray() {
		return hybridConfigObj;
	}
	
	/**
	 * The next getInstance builds a fresh instance with default fields, so hybridInit must be run
	 * again; the static client is kept.
	 */
	public static void clear() {
		manager = null;
	}

	/**
	 * Returns the start page, "/index.html" unless a non-blank StartPage tag overrides it, even
	 * when parsing fails partway.
	 */
	public String hybridInit(Bundle savedInstanceState, InputStream raw,
			Context context, Activity activity) {
		Log.d(TAG, "[hybridInit] Start");
		// A put at an index beyond the end pads the gap, so the array's length depends on the
		// highest index any tag reached.
		JSONArray configObj = new JSONArray();
		String startPage = "/index.html";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser myxml = factory.newPullParser();
			// A null encoding lets the parser work out the encoding itself.
			myxml.setInput(raw, null);
			int eventType = myxml.getEventType();

			String appID = "";
			String workingDirectory = "";
			String fullpath = "";
			String serverURL = "";
			String wqStartPage = "";
			String storageType = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = myxml.getName();
					// serverURL, appid, workingDirectory and wqStartPage are also copied to
					// locals, because all four must be non-empty before the app directory is
					// derived.
					if (tag.equals("serverURL")) {
						configObj.put(0, myxml.nextText());
						serverURL = (String) configObj.get(0);
						Log.d(TAG, "[hybridInit] serverURL[" + configObj.get(0)
								+ "]");
					} else if (tag.equals("appid")) {
						configObj.put(1, myxml.nextText());
						appID = (String) configObj.get(1);
						Log.d(TAG, "[hybridInit] appID[" + configObj.get(1)
								+ "]");
					} else if (tag.equals("workingDirectory")) {
						configObj.put(2, myxml.nextText());
						workingDirectory = (String) configObj.get(2);
						Log.d(TAG,
								"[hybridInit] workingDirectory["
										+ configObj.get(2) + "]");
					} 
					else if (tag.equals("engineUpdatePolicy")) {
						configObj.put(4, myxml.nextText());
						Log.d(TAG,
								"[hybridInit] engineUpdatePolicy["
										+ configObj.get(4) + "]");
					} else if (tag.equals("applicationUpdatePolicy")) {
						configObj.put(5, myxml.nextText());
						Log.d(TAG,
								"[hybridInit] applicationUpdatePolicy["
										+ configObj.get(5) + "]");
					} else if (tag.equals("refreshUpdatePolicy")) {
						configObj.put(6, myxml.nextText());
						Log.d(TAG, "[hybridInit] refreshUpdatePolicy["
								+ configObj.get(6) + "]");
					} else if (tag.equals("backupDirectory")) {
						configObj.put(7, myxml.nextText());
						Log.d(TAG, "[hybridInit] backupDirectory["
								+ configObj.get(7) + "]");
					} else if (tag.equals("wqDirectory")) {
						configObj.put(8, myxml.nextText());
						Log.d(TAG, "[hybridInit] wqDirectory["
								+ configObj.get(8) + "]");
					} else if (tag.equals("DTR")) {
						configObj.put(9, myxml.nextText());
						Log.d(TAG, "[hybridInit] DTR[" + configObj.get(9) + "]");
					} else if (tag.equals("resourceURL")) {
						configObj.put(11, myxml.nextText());
						Log.d(TAG, "[hybridInit] resourceURL["
								+ configObj.get(11) + "]");
					} else if (tag.equals("refreshURL")) {
						configObj.put(12, myxml.nextText());
						Log.d(TAG, "[hybridInit] refreshURL["
								+ configObj.get(12) + "]");
					} else if (tag.equals("securityURL")) {
						configObj.put(13, myxml.nextText());
						Log.d(TAG, "[hybridInit] securityURL["
								+ configObj.get(13) + "]");
					} else if (tag.equals("securityPolicy")) {
						configObj.put(14, myxml.nextText());
						Log.d(TAG, "[hybridInit] securityPolicy["
								+ configObj.get(14) + "]");
					} else if (tag.equals("customResourceURL")) {
						configObj.put(15, myxml.nextText());
						Log.d(TAG, "[hybridInit] customResourceURL["
								+ configObj.get(15) + "]");
					} else if (tag.equals("customResourcePolicy")) {
						configObj.put(16, myxml.nextText());
						Log.d(TAG, "[hybridInit] customResourcePolicy["
								+ configObj.get(16) + "]");
					} else if (tag.equals("iauRetryCount")) {
						configObj.put(17, myxml.nextText());
						Log.d(TAG, "[hybridInit] iauRetryCount["
								+ configObj.get(17) + "]");
					} else if (tag.equals("initialPatchNumber")) {
						configObj.put(18, myxml.nextText());
						Log.d(TAG, "[hybridInit] initialPatchNumber["
								+ configObj.get(18) + "]");
					} else if (tag.equals("deleteSdPathPolicy")) {
						configObj.put(19, myxml.nextText());
						Log.d(TAG, "[hybridInit] deleteSdPathPolicy["
								+ configObj.get(19) + "]");
					} else if (tag.equals("storageType")) {
						configObj.put(20, myxml.nextText());
						storageType = configObj.getString(20);
						Log.d(TAG,
								"[hybridInit] storageType["+ configObj.get(20) +"]");
					} else if (tag.equals("wqStartPage")) {
						configObj.put(21, myxml.nextText());
						wqStartPage = (String)configObj.get(21);
						Log.d(TAG,
								"[hybridInit] wqStartPage[" + configObj.get(21)
										+ "]");
					}else if (tag.equals("securityResourceURL")) {
						configObj.put(22, myxml.nextText());
						securityResourceURL = configObj.getString(22);
						Log.d(TAG,
								"[hybridInit] securityResourceURL[" + configObj.get(22)
										+ "]");
					}
					else if (tag.equals("securityResourceTimer")) {
						configObj.put(23, myxml.nextText());
						Log.d(TAG,
								"[hybridInit] securityResourceTimer[" + configObj.get(23) + "]");
					}
					else if (tag.equals("directResourcePolicy")) {
						// Example: "Yes" stores "each" and "YES"; "daily" stores "daily" and
						// "YES"; "none" stores "none" and "NO".
						String temp = myxml.nextText();
						if(temp == null || temp.toLowerCase().equals("no") || temp.toLowerCase().equals("none")){
							directResourcePolicy = "none";
							configObj.put(24, "NO");
						}else if(temp.toLowerCase().equals("yes")){
							directResourcePolicy = "each";
							configObj.put(24, "YES");									
						}else{
							directResourcePolicy = temp;
							configObj.put(24, "YES");
						}
						Log.d(TAG,
								"[hybridInit] directResourcePolicy[" + directResourcePolicy + "]");
					}
					else if (tag.equals("copyMode")) {
						configObj.put(26, myxml.nextText());
						Log.d(TAG, "[hybridInit] copyMode[" + configObj.get(26)
								+ "]");
					}
					else if (tag.equals("securityHashURL")) {
						configObj.put(27, myxml.nextText());
						Log.d(TAG, "[hybridInit] securityHashURL[" + configObj.get(27)
								+ "]");
					}
					else if (tag.equals("StartPage")) {
					    // Held in a local and stored at index 25 only after the loop, with a blank
					    // value replaced by the default.
					    startPage = myxml.nextText();
					    Log.d(TAG, "[hybridInit] StartPage[" + startPage + "]");
					}
					else if (tag.equals("nativeUpdatePolicy")) {
						configObj.put(28, myxml.nextText());
						Log.d(TAG, "[hybridInit] nativeUpdatePolicy[" + configObj.get(28)
								+ "]");
					}
					else if (tag.equals("securityProgressType")) {
						this.securityProgressType = myxml.nextText();
						Log.d(TAG, "[hybridInit] securityProgressType["
								+ this.securityProgressType + "]");
					}
					else if (tag.equals("refreshUpdateType")) {
						this.refreshUpdateType = myxml.nextText();
					}
					else if (tag.equals("renvanixSPAPolicy")) {
						String tmp = myxml.nextText();
						// Any text other than "yes", such as "true", leaves the flag unchanged.
						if(tmp.toLowerCase().equals("yes")) this.renvanixSPAPolicy = true;
					}
					else if(tag.equals("localUpdateRule")) {
						String tmp = myxml.nextText();
						// Example: " 3 " is trimmed and parsed to 3.
						if (!tmp.trim().equals(""))
							this.localUpdateRule = Integer.parseInt(tmp.trim());
					}
					else if(tag.equals("applicationUpdateRule")) {
						String tmp = myxml.nextText();
						if (!tmp.trim().equals(""))
							this.applicationUpdateRule = Integer.parseInt(tmp.trim());
					}
					else if(tag.equals("refreshUpdateRule")) {
						String tmp = myxml.nextText();
						if (!tmp.trim().equals(""))	
							this.refreshUpdateRule = Integer.parseInt(tmp.trim());
					}
				}
				// nextText leaves the parser on the element's end tag, so this call moves on to
				// the next element.
				eventType = myxml.next();
			}
			File sdPath = null;
			// The "internal" storage type needs a context; otherwise, including a null context,
			// the directory under external storage is used.
			if("internal".equals(storageType)&& context != null){
				sdPath = context.getDir(hybridDir, Context.MODE_PRIVATE);
			}else{
				sdPath = new File(Environment.getExternalStorageDirectory(),
						hybridDir);
			}
			// When any of the four values is missing, index 3 stays unset and no directory is
			// created.
			if (fullpath.equals("") && !appID.equals("") && !workingDirectory.equals("")
					&& !serverURL.equals("") && !wqStartPage.equals("")) {
				// Example: root "/storage/emulated/0/sdcard", appid "app1" and workingDirectory
				// "/www/" give ".../sdcard/app1/www" once the trailing slash is cut;
				// workingDirectory is joined without a separator, so it needs its own leading
				// slash.
				fullpath = (sdPath.getAbsolutePath() + "/" + appID
						+ workingDirectory);
				if (fullpath.substring(fullpath.length() - 1).equals("/")) {
					fullpath = fullpath.substring(0, fullpath.length() - 1);
				}

				File dir = new File(fullpath);
				Log.d(TAG, "[hybridInit] fullpath[" + fullpath + "]");
				configObj.put(3, fullpath);

				if (!dir.exists()) {
					Log.d(TAG, "[hybridInit] Make App Directory.");
					// The result of mkdirs is not checked, so a failed creation still leaves the
					// path at index 3.
					dir.mkdirs();
				}
			}
			// Stored on every successful pass, even when index 3 was not derived.
			configObj.put(10, sdPath.getAbsolutePath());
			if (startPage.trim().equals(""))
				startPage = "/index.html";
			configObj.put(25, startPage);

			// Replaces any earlier settings only after the whole stream parsed without an
			// exception.
			hybridConfigObj = configObj;
			if (!configManagerInit) {
				if(ConfigManager.client == null) {
					ConfigManager.client = new DefaultHttpClient();
				}	
				// Called after hybridConfigObj is assigned, because parsingMessage reads the app
				// directory from it.
				parsingMessage(activity);
				configManagerInit = true;
			}
		} catch (XmlPullParserException e) {
			Log.w(TAG, "[hybridInit] XmlPullParserException.", e);
		} catch (IOException e) {
			Log.w(TAG, "[hybridInit] IOException.", e);
		} catch (JSONException e) {
			Log.w(TAG, "[hybridInit] JSONException.", e);
		} finally {
			try {
				if (raw != null)
					raw.close();
			} catch (Exception e) {

			}
		}
		return startPage;
	}

	/**
	 * Loads the message texts from a localized asset, falling back to www/hybridMessage.xml when
	 * the chosen file cannot be opened; any failure is logged and leaves unread fields as they
	 * were.
	 */
	public void parsingMessage(Activity activity) {
		Log.d(TAG, "[parsingMessage] Start");
		InputStream raw = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser myxml = factory.newPullParser();

			String defaultHybridMessageFileName = "www/hybridMessage.xml";
			String hybridMessageFileName = defaultHybridMessageFileName;
			// If index 3 was never derived this is empty, and the LANG file is looked up at
			// "/META-INF/LANG".
			String fullpath = hybridConfigObj.optString(3);
			String lang =  RuntimeUtil.readFile(fullpath + "/META-INF/LANG");
			if (lang.length() != 0) {
				// Example: LANG containing "ko" selects "www/hybridMessage_ko.xml".
				hybridMessageFileName = "www/hybridMessage_" + lang + ".xml";
			} else {
				parsingCordovaConfig(activity);
				// The device locale, such as "ko_KR", is cut to "ko" and looked up in the
				// hybridMessage map; a language missing from the map gives null and keeps the
				// default file. A null cordovaConfigObj throws here and ends in the generic catch.
				String tmpHybridMessageFileName = (String) ((JSONObject)(cordovaConfigObj.get("hybridMessage"))).get(activity.getResources().getConfiguration().locale.toString().split("_")[0]);
				if((tmpHybridMessageFileName != null) && (tmpHybridMessageFileName.length() != 0))
					hybridMessageFileName = "www/" + tmpHybridMessageFileName + ".xml";
			}
			try{
				raw = activity.getApplicationContext().getAssets().open(hybridMessageFileName);
			}catch(Exception e){
				// If this default asset is also missing, the IOException ends parsing and the
				// message fields stay empty.
				raw = activity.getApplicationContext().getAssets().open(defaultHybridMessageFileName);
			}
			myxml.setInput(raw, null);
			int eventType = myxml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (myxml.getName().equals("STATUS_INIT")) {
						this.STATUS_INIT = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_INIT["
								+ this.STATUS_INIT + "]");
					} else if (myxml.getName().equals("STATUS_ENGINE_RESTORE")) {
						this.STATUS_ENGINE_RESTORE = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_ENGINE_RESTORE["
								+ this.STATUS_ENGINE_RESTORE + "]");
					} else if (myxml.getName().equals("STATUS_ENGINE_UPDATE")) {
						this.STATUS_ENGINE_UPDATE = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_ENGINE_UPDATE["
								+ this.STATUS_ENGINE_UPDATE + "]");
					} else if (myxml.getName().equals("STATUS_APP_RESTORE")) {
						this.STATUS_APP_RESTORE = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_APP_RESTORE["
								+ this.STATUS_APP_RESTORE + "]");
					} else if (myxml.getName().equals("STATUS_APP_UPDATE")) {
						this.STATUS_APP_UPDATE = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_APP_UPDATE["
								+ this.STATUS_APP_UPDATE + "]");
					} else if (myxml.getName().equals("STATUS_REFRESH")) {
						this.STATUS_REFRESH = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_REFRESH["
								+ this.STATUS_REFRESH + "]");
					} else if (myxml.getName().equals("PROGRESS_FILE_DOWN")) {
						this.PROGRESS_FILE_DOWN = myxml.nextText();
						Log.d(TAG, "[parsingMessage] PROGRESS_FILE_DOWN["
								+ this.PROGRESS_FILE_DOWN + "]");
					} else if (myxml.getName().equals("PROGRESS_FILE_INSTALL")) {
						this.PROGRESS_FILE_INSTALL = myxml.nextText();
						Log.d(TAG, "[parsingMessage] PROGRESS_FILE_INSTALL["
								+ this.PROGRESS_FILE_INSTALL + "]");
					} else if (myxml.getName().equals("STATUS_LAUNCH")) {
						this.STATUS_LAUNCH = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_LAUNCH["
								+ this.STATUS_LAUNCH + "]");
					} else if (myxml.getName().equals("STATUS_BACKUP")) {
						this.STATUS_BACKUP = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_BACKUP["
								+ this.STATUS_BACKUP + "]");
					} else if (myxml.getName().equals("STATUS_ENOSPC")) {
						this.STATUS_ENOSPC = myxml.nextText();
						Log.d(TAG, "[parsingMessage] STATUS_ENOSPC["
								+ this.STATUS_ENOSPC + "]");
					} else if (myxml.getName().equals("NATIVE_UPDATE_UPDATE")) {
						this.native_app_ok = myxml.nextText();
						Log.d(TAG, "[parsingMessage] NATIVE_UPDATE_UPDATE["
								+ this.native_app_ok + "]");
					} else if (myxml.getName().equals("NATIVE_UPDATE_PASS")) {
						this.native_app_cancle = myxml.nextText();
						Log.d(TAG, "[parsingMessage] NATIVE_UPDATE_PASS["
								+ this.native_app_cancle + "]");
					} else if (myxml.getName().equals("PROGRESS_PAGE_LOAD")) {
						this.PROGRESS_PAGE_LOAD = myxml.nextText();
					} else if (myxml.getName().equals("JS_CONFIRM_YES")) {
						this.JS_CONFIRM_YES = myxml.nextText();
					} else if (myxml.getName().equals("JS_CONFIRM_NO")) {
						this.JS_CONFIRM_NO = myxml.nextText();
					} else if (myxml.getName().equals("JS_ALERT_TITLE")) {
						this.JS_ALERT_TITLE = myxml.nextText();
					}
				}
				eventType = myxml.next();
			}
		} catch (XmlPullParserException e) {
			Log.w(TAG, "[parsing] XmlPullParserException.", e);
		} catch (IOException e) {
			Log.w(TAG, "[parsing] IOException.", e);
		} catch (Exception e) {
			Log.w(TAG, "[parsing] Exception.", e);
		}finally{
			try {
				if (raw != null)
					raw.close();
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Builds cordovaConfigObj once from the en and ko attributes of the w2h_hybridMessage and
	 * w2h_hybridNotice tags in the app's res/xml/config resource; later calls do nothing.
	 */
	private void parsingCordovaConfig(Activity activity) {
		if(cordovaConfigObj == null) {
			String hybridMessage_en = "";
			String hybridMessage_ko = "";
			String hybridNotice_en = "";
			String hybridNotice_ko = "";
			XmlResourceParser xml = null;
			if (Log.isLoggable(TAG, Log.INFO)) {
				Log.i(TAG, "Start Parsing Cordova config.xml");
			}
			try {
				// getIdentifier returns 0 when no such resource exists, and getXml then throws,
				// which lands in the generic catch and leaves cordovaConfigObj null.
				int id = activity.getResources().getIdentifier(
						"config",
						"xml",
						activity.getApplicationContext().getPackageName());
				
				xml = activity.getResources().getXml(id);
				// Starting at -1 makes the first pass call next(), which yields the first real
				// parser event.
				int eventType= -1;
				
				while (eventType != XmlPullParser.END_DOCUMENT){
					if (eventType == XmlPullParser.START_TAG) {
						String strNode = xml.getName();

						if(strNode.equals("w2h_hybridMessage")){
							String en = xml.getAttributeValue(null, "en");
							// Empty or absent attributes are skipped, and a later tag of the same
							// name overwrites an earlier value.
							if(en != null && en.length() > 0) hybridMessage_en = en;
							String ko = xml.getAttributeValue(null, "ko");
							if(ko != null && ko.length() > 0) hybridMessage_ko = ko;
						}else if(strNode.equals("w2h_hybridNotice")){
							String en = xml.getAttributeValue(null, "en");
							if(en != null && en.length() > 0) hybridNotice_en = en;
							String ko = xml.getAttributeValue(null, "ko");
							if(ko != null && ko.length() > 0) hybridNotice_ko = ko;
						}
					}
					eventType = xml.next();
				}
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.i(TAG, "Cordova config.xml language setting {" + "\"hybridMessage\":{\"en\":\"" + hybridMessage_en + "\",\"ko\":\"" + hybridMessage_ko + "\"}," + "\"hybridNotice\":{\"en\":\"" + hybridNotice_en + "\",\"ko\":\"" + hybridNotice_ko + "\"}}");
				}
				// The attribute values are inserted into the JSON text as they are, so the map
				// holds whatever the resource supplied, with "" for missing languages.
				cordovaConfigObj = (JSONObject) JSONValue.parse("{" + "\"hybridMessage\":{\"en\":\"" + hybridMessage_en + "\",\"ko\":\"" + hybridMessage_ko + "\"}," + "\"hybridNotice\":{\"en\":\"" + hybridNotice_en + "\",\"ko\":\"" + hybridNotice_ko + "\"}}");
				Log.w(TAG, "[parsingCordovaConfig] CordovaConfig \n" + cordovaConfigObj);
			} catch (XmlPullParserException e) {
				Log.e(TAG, "[Parsing Cordova config.xml] XmlPullParserException.", e);
			} catch (IOException e) {
				Log.e(TAG, "[Parsing Cordova config.xml] IOException.", e);
			} catch (Exception e) {
				Log.e(TAG, "[Parsing Cordova config.xml] Exception.", e);
			} finally {
				if (xml != null)
					xml.close();
			}
		}		
	}

	/**
	 * Registers an "https" scheme on port 443 in the given client's own scheme registry and
	 * returns a new client sharing its connection manager and parameters, so the client passed in
	 * is changed too; any exception returns null.
	 */
	public static DefaultHttpClient getHttpsClient(DefaultHttpClient client) {
		try {

			SSLContext sslContext = SSLContext.getInstance("TLS");

			// Null arguments make the TLS context use the platform's default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);

			SSLSocketFactory sslSocketFactory = new ExSSLSocketFactory(sslContext);

			sslSocketFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			ClientConnectionManager clientConnectionManager = client
					.getConnectionManager();

			SchemeRegistry schemeRegistry = clientConnectionManager
					.getSchemeRegistry();

			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			return new DefaultHttpClient(clientConnectionManager,
					client.getParams());

		} catch (Exception ex) {

			return null;

		}
	}

	/**
	 * Stored and returned as given; nothing in this class reads or fills it.
	 */
	private JSONObject marketInfo = null;
	
	public JSONObject getMarketInfo() {
		return marketInfo;
	}
	public void setMarketInfo(JSONObject marketInfo) {
		this.marketInfo = marketInfo;
	}

}
