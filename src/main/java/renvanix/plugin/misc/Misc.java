/*
 * Exposes a Cordova plugin whose execute method dispatches on the action string to device,
 * app-launch, storage and download operations, each answering through the callback context with OK
 * or ERROR. Values from www/hybridConfig.xml are read lazily by parsing(), which fills the appID,
 * version, workingDirectory, storageType, sdPath and fullpath fields; actions test for an empty
 * field and call parsing() before using it. callApp writes a message into the local wq table
 * through DatabaseHelper before launching another package, while getAppData reads a wqData column
 * from a caller-given content URI and then deletes those rows. Remote requests and config lookups
 * go through ConfigManager's shared instance and its static client.
 */
package renvanix.plugin.misc;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import renvanix.util.RuntimeUtil;

/**
 * Misc - Cordova Plugin Class
 * 
 * */

public class Misc extends CordovaPlugin {
  	
	private static final String TAG = "Misc";
	/**
	 * Used both as a folder name under external storage and as the name passed to getDir when
	 * storageType is internal.
	 */
	public static final String hybridDir = "sdcard";
	JSONArray obj = null;
    /**
     * appID, workingDirectory, version, fullpath and storageType act as a cache filled by
     * parsing(); an empty string means not yet read, so a config lacking the tag is parsed again
     * on every request that needs it.
     */
    String appID = "";
    String workingDirectory = "";
    String version = "";
	/**
	 * Storage root chosen in parsing() from storageType; null until parsing() has run.
	 */
	File sdPath = null;
	/**
	 * Base folder for the app's files, built from sdPath, appID and workingDirectory with any
	 * trailing slash removed; stays empty unless both appid and workingDirectory were found.
	 */
	String fullpath = "";
	String storageType = "";
    
	/**
	 * Executes the request and returns PluginResult.
	 *
	 * @param action        action name is mapped as javascript function name. 
	 * 						ex) cordova.exec(successFunc,errorFunc,"misc","photoMMS",[uri, number, msg]) 
	 * 						==> execute("photoMMS",[uri, number, msg]);
	 * @param args          JSONArray
	 * @param callbackContext The callback context used when calling back into JavaScript.
	 * @return              true when the action was handled,
	 * 						false on error or when the action name is invalid
	 *  
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "[execute] Start");
		
	   //MMS-메시지전송
       if (action.equals("photoMMS")) { 
    	   try {
    		   Log.d(TAG, "[execute]-photoMMS Start");
    		   
    		   // Arguments are positional: image URI string, recipient number, message body; a
    		   // missing index makes getString throw and the request ends with ERROR.
    		   String imgUri = args.getString(0);
	 		   String number = args.getString(1);
	 		   String msg = args.getString(2);
	 			
	 			Intent sendIntent = new Intent(Intent.ACTION_SEND);
	 			sendIntent.setType("image/*");
	 			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
	 			// address, exit_on_sent and sms_body are plain string extras for the receiving
	 			// messaging app; the image itself travels as EXTRA_STREAM.
	 			sendIntent.putExtra("address", number);
	 			sendIntent.putExtra("exit_on_sent", true);
	 			sendIntent.putExtra("sms_body", msg);
	 			Uri uri = Uri.parse(imgUri);
	 			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
	 			this.cordova.getActivity().startActivity(sendIntent);
	 			
	 			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            
        	} catch(Exception e) {
				Log.w(TAG, "photoMMS Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
        	}
			return true;
    	   
       } else if (action.equals("getMacAddress")) {

    	   Log.d(TAG, "[execute]-getMacAddress Start");
    	   
    	   try {
    		   	WifiManager wifiManager = (WifiManager) cordova.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    		    
    		    // When wifi is already on the MAC is read directly; otherwise wifi is switched on
    		    // just long enough to read it and then switched off again.
    		    if(wifiManager.isWifiEnabled()){
    		    	WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
    		        String macAddress = wifiInfo.getMacAddress();
    		        
    		        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, macAddress));
    		    }else{
    		        // If the enable request returns false the wait loop is skipped; otherwise it
    		        // polls up to 50 times at 100 ms, so the thread blocks at most about 5 seconds
    		        // before reading the MAC.
    		        boolean enabling = wifiManager.setWifiEnabled(true);
    		        // wifi comes up asynchronously: the MAC is read once it is on
    		        for (int i = 0; enabling && i < 50 && !wifiManager.isWifiEnabled(); i++) {
    		        	Thread.sleep(100);
    		        }
    		        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
    		        String macAddress = wifiInfo.getMacAddress();
    		        // Wifi is turned off again here because this branch is the one that turned it
    		        // on.
    		        wifiManager.setWifiEnabled(false);
    		        
    		        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, macAddress));
    		    }
				return true;
			} catch(Exception e) {
				Log.w(TAG, "getMacAddress Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("getAppId")) {
    	   Log.d(TAG, "[execute]-getAppId Start");
    	   
    	   try {
    		   // appID doubles as the parsed flag: parsing() runs only while it is still empty.
    		   if(appID.equals("")){
    			   parsing();
    			}
    			
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, appID));
    			
				return true;
			} catch(Exception e) {
				Log.w(TAG, "getAppId Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("getVersion")) {
    	   Log.d(TAG, "[execute]-getVersion Start");
    	   
    	   try {
    		   // Same lazy pattern as getAppId, keyed on version; parsing() fills both fields in
    		   // one pass.
    		   if(version.equals("")){
    			   parsing();
    			}
    			
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, version));
    	
				return true;
			} catch(Exception e) {
				Log.w(TAG, "getVersion Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("exit")) {
    	   
    	   try {
    		   android.os.Process.killProcess(android.os.Process.myPid());
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				return true;
			} catch(Exception e) {
				Log.w(TAG, "exit Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("callApp")) {
    	   try {
    	        // The String casts throw ClassCastException for non-string arguments, which lands
    	        // in the catch and answers ERROR.
    	        String packageName = (String) args.get(0);
    	        String msg = (String) args.get(1);
    	        
    	        ContentValues values = new ContentValues();
    			values.put("wqData", msg);
    			
    			DatabaseHelper helper = new DatabaseHelper((Context) this.cordova);
    			SQLiteDatabase db = helper.getWritableDatabase();
    			
    			// Deleting all rows before the insert keeps at most one message in the wq table.
    			db.delete("wq", null, null);
    	    	if (-1 != db.insert("wq", null, values)) {
    			}
    	    	db.close();
    	        
    	        PackageManager manager = cordova.getActivity().getApplicationContext().getPackageManager();
    	        
    	        // getLaunchIntentForPackage returns null when the package is absent or has no
    	        // launcher activity; startActivity then throws and the action answers ERROR.
    	        Intent intent = manager.getLaunchIntentForPackage(packageName);
    	        cordova.getActivity().startActivity(intent);
    	        
    	        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				return true;
			} catch(Exception e) {
				Log.w(TAG, "callApp Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("getAppData")) {
			try {
				String result = "";
				ContentResolver cr = cordova.getActivity().getContentResolver();
				// args[0] is a content URI string; only the wqData column is requested from it.
				String uri = (String) args.get(0);
				Log.d(TAG, "[execute]-getAppData uri["+uri+"]");
				
				String[] projection = { "wqData" };
						
				Uri wq = Uri.parse(uri);
						
				Cursor c = cr.query(wq, projection, null, null, null);
				
				ArrayList<String> al = new ArrayList<String>();
				ArrayAdapter<String> aa = new ArrayAdapter<String>((Context) cordova, android.R.layout.simple_list_item_1,al);
				// The loop walks every row and logs each value, but result keeps only the last
				// row's wqData, so rows 'a' then 'b' answer 'b'.
				Boolean result_yn = c.moveToFirst();
					
				if (result_yn) {
					while (!c.isAfterLast()) {
						result = c.getString(0);
						al.add(result);

						Log.d(TAG, "[execute]-getAppData result["+result+"]");
									
						c.moveToNext();
					}	
					aa.notifyDataSetChanged();
				}
				c.close();
				// An empty result covers both no rows and a last row holding an empty string;
				// either way nothing is deleted and ERROR is returned.
				if(result.equals("")){
					Log.w(TAG, "Data is not exist.");
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Data is not exist."));
					return false;
				}
				
				// Rows at the URI are deleted only after a non-empty value was found, so each
				// stored message is handed out once.
				cr.delete(wq, null, null);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
				return true;
			} catch(Exception e) {
				Log.w(TAG, "getAppData Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("setLanguage")) {
       
			try {
				// fullpath comes from parsing(), which must run first to resolve the storage root,
				// appid and workingDirectory.
				if(fullpath.equals("")){
					parsing();
				}
				
				String language = (String) args.get(0);
				
				// The language string is the whole content of META-INF/LANG under the app folder;
				// getLanguage reads the same file back.
				RuntimeUtil.writeFile(fullpath + "/META-INF/LANG", language);
				
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				return true;
				
			} catch(Exception e) {
				Log.w(TAG, "setLanguage Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}
       }
       else if (action.equals("getLanguage")) {
    	   
           try {
        	   if(fullpath.equals("")){
					parsing();
				}
        	   
			   String lang = RuntimeUtil.readFile(fullpath + "/META-INF/LANG");
				
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, lang));
				return true;
			   
			} catch(Exception e) {
				Log.w(TAG, "getLanguage Exception.", e);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
				return false;
			}        	   
       }
       else if (action.equals("getServerList")) {
    	   ArrayList configStr = new ArrayList();
     	   String[] children;
     	   
		   try {
		         // Lists the www asset folder; hybridConfig.xml itself is skipped and every other
		         // name starting with hybridConfig is offered, so hybridConfig_dev.xml is kept
		         // while myhybridConfig.xml is not.
		         children = this.cordova.getActivity().getApplicationContext().getAssets().list("www");
		         
		         for(int i=0; i<children.length; i++) {
		        	 
		        	 if(children[i].equals("hybridConfig.xml")){
		        		 continue;
		        	 }
		        	 
		        	 if(children[i].indexOf("hybridConfig") == 0){
		        		 configStr.add(children[i]);
		        	 }
		         }
		      } catch (IOException e) {
		         e.printStackTrace();
		      }
     	   
     	   StringBuffer sb = new StringBuffer();
     	   
     	   for(int i=0; i<configStr.size(); i++) {
     		   // Each config name becomes one radio input sharing the name and id serverList, with
     		   // value and label both set to the file name.
     		   sb.append("<input type='radio' name='serverList' id='serverList' value='"+configStr.get(i)+"'> "+configStr.get(i)+"</input><br/>");
 		   }
     	   
     	  callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sb.toString()));
		  return true;
       
       }
       else if (action.equals("getStartPage")) {
    	   
    	   String startPage = "";
    	   String configUrl = "";
           try {
        	   configUrl = args.getString(0);
        	   
        	   ConfigManager manager = ConfigManager.getInstance();
        	   
        	   Context context = this.cordova.getActivity().getApplicationContext();
       		
        	   // configUrl is relative to www in the APK assets, such as a name offered by
        	   // getServerList.
        	   InputStream raw = context.getAssets().open("www/"+configUrl);
        	   
        	   // hybridInit receives the config stream and returns the start page path, which is
        	   // joined onto the bundled www asset URL and loaded into the web view before OK is
        	   // sent with that path.
        	   startPage = manager.hybridInit(null, raw, context, this.cordova.getActivity());
			   
        	   this.webView.loadUrl(RuntimeUtil.appendingPathComponent("file:///android_asset/www", startPage));
        	   
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, startPage));
			   
				return true;
			   
			} catch(Exception e) {
			   // Any failure, including a missing asset, reports the config name rather than the
			   // exception text.
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error Read config [" + configUrl + "]"));
			   return false;
			}
			
       }
       else if (action.equals("getNativeAppInfo")) {
    	   
    	   try {
    	    	ConfigManager config = ConfigManager.getInstance();
    	    	// name, version and published from the market info are copied into title, version
    	    	// and date of the answer.
    	    	JSONObject marketInfo = config.getMarketInfo();
    			JSONObject result = new JSONObject();
    			
    			result.put("title", marketInfo.get("name"));
    			result.put("version", marketInfo.get("version"));
    			result.put("date", marketInfo.get("published"));
    			
    			JSONArray obj = config.getHybridConfigArray();
    			String nativePolicy = null;
    			try{
    				// type is the string at index 28 of the config array; a missing index or
    				// non-string value leaves it null instead of failing the action.
    				nativePolicy = (String) obj.get(28);
    			}catch(Exception e){
    				nativePolicy = null;
    			}
    			
    			result.put("type", nativePolicy);
    			
    			// A missing dialog object or wbody entry throws here and the whole action answers
    			// ERROR.
    			JSONObject dialog = (JSONObject) marketInfo.get("dialog");
    			String wbody = (String) dialog.get("wbody");
    			result.put("info", wbody);
    			
    			// toJSONString is the json-simple serialization, so the result reaches JavaScript
    			// as a JSON text string.
    			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONString()));
    	   
				return true;
			} catch(Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error NativeApp Update!!"));
				return false;
			}
       }
       else if (action.equals("updateNativeApp")) {
    	   try {

    		   String type = args.getString(0);
    		   
    		   // For update, OK is sent before leaving the app; the market: scheme is tried first
    		   // and the https store page is the fallback when no activity handles market links.
    		   if(type != null && type.equals("update")){
    			   String appPackageName = cordova.getActivity().getApplicationContext().getPackageName();
    			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,""));
    			   try {
    				   this.cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    			   } catch (ActivityNotFoundException anfe) {
    				   this.cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    			   }
    		   }else{
    			   // Any other type reloads the start page that OverrideWebViewClient computes
    			   // from the activity's launch extras.
    			   OverrideWebViewClient webViewClient = OverrideWebViewClient.getInstance();
    			   String initStartPage = webViewClient.getStartPage(this.cordova.getActivity().getIntent().getExtras(), this.cordova.getActivity().getApplicationContext(), this.cordova.getActivity());
        		   this.webView.loadUrl(initStartPage);
    		   }
    		   
    		   return true;
			} catch(Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error NativeApp Update!!"));
				return false;
			}
       
       } else if (action.equals("check")) {
    	   
			PackageManager pm = this.cordova.getActivity().
							  getApplicationContext().getPackageManager();
			
    	   try {
    		   // getPackageInfo throws NameNotFoundException when the package named in args[0] is
    		   // not installed, which becomes ERROR; success means it is present.
    		   pm.getPackageInfo(args.getString(0), PackageManager.GET_ACTIVITIES);
    		   callbackContext.success();
    		   
    		   return true;
    		   
			} catch(Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error NativeApp Update!!"));
				return false;
			}
       }else if (action.equals("start")) {
    	   String com_name = null;
    	   String activity = null;
    	   Intent LaunchIntent = null;
    	   try{
    		    // args[0] is either a package name string or a two-element array holding a package
    		    // name or 'action', then an activity class or action name.
    		    if(args.get(0) instanceof JSONArray ){
    		    	com_name = args.getJSONArray(0).getString(0);
    		    	activity = args.getJSONArray(0).getString(1);
    		    }else{
    		    	com_name = args.getString(0);
    		    }
    		    
    		    if(activity != null){
    		    	// With 'action' first, the second element is an intent action: a name with a
    		    	// dot after its first character is used as is, otherwise it is prefixed, so
    		    	// 'VIEW' becomes android.intent.action.VIEW.
    		    	if(com_name.equals("action")){
    		    		if(activity.indexOf(".")>0){
    		    			LaunchIntent = new Intent(activity);
    		    		}else{
    		    			LaunchIntent = new Intent("android.intent.action."+activity);
    		    		}
    		    	}else{
    		    		// Otherwise package and class name select an explicit component.
    		    		LaunchIntent = new Intent();
    		    		LaunchIntent.setComponent(new ComponentName(com_name, activity));
    		    	}
        		}else{
        			// A bare package name uses that package's launcher intent.
        			LaunchIntent = this.cordova.getActivity().getPackageManager().getLaunchIntentForPackage(com_name);
        		}
        		
        		// Optional args[1] is an array: object entries add each key as a string extra,
        		// other entries are parsed as a data URI, and a later URI replaces an earlier one.
        		if (args.length() > 1) {
        			JSONArray params = args.getJSONArray(1);
        			
        			for(int i=0;i<params.length();i++){
        				if(params.get(i) instanceof org.json.JSONObject){
	        				Iterator<String> iter = params.getJSONObject(i).keys();
	        				while (iter.hasNext()) {
	        	                String key = iter.next();
	        	    			String value;
	        	                try {
	        	                	// getString turns non-string values into text; a failure is
	        	                	// reported through error and the loop moves on to the next
	        	                	// key.
	        	                	value = params.getJSONObject(i).getString(key);
	        	                	LaunchIntent.putExtra(key, value);
	        	                } catch (JSONException e) {
	        	                	// Something went wrong!
	        	                	callbackContext.error("json params: "+e.toString());
	        	                }
	        	            }
        				}else{
        					LaunchIntent.setData(Uri.parse(params.getString(i)));
        				}
        			}
        		}
        		
       			this.cordova.getActivity().startActivity(LaunchIntent);
       			callbackContext.success();
				
				return true;
			} catch(Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error NativeApp Update!!"));
				return false;
			}
       
       }else if (action.equals("getDocument")) {
			InputStream is = null;
			OutputStream outputStream = null;
			try
			{
				// url is args[1] and the body text is args[2]; args[0] is not read by this action.
				String url  = args.getString(1);
				String data = args.getString(2);
				
				HttpPost getRequest = new HttpPost(url);

		   		getRequest.setHeader("Content-Type", "application/octet-stream");
		   		// The body is sent as xmlValue= followed by the raw data, encoded as UTF-8 and
		   		// labelled octet-stream.
		   		StringEntity entity = new StringEntity("xmlValue="+data,"UTF-8");
		   		entity.setContentType("application/octet-stream");
		   		getRequest.setEntity(entity);

		   		// getInstance is called before the static client is used; ConfigManager.client
		   		// issues the request.
		   		ConfigManager.getInstance();
		   		HttpResponse response = ConfigManager.client.execute(getRequest);
		    	
		    	is = response.getEntity().getContent();
		    	
				// The file name is the text after filename= up to the next semicolon, trimmed,
				// with surrounding quotes removed: attachment; filename="report.pdf"; size=9 gives
				// report.pdf. A missing header throws and ends in the generic download error.
				String filename = response.getFirstHeader("Content-Disposition").getValue();

				filename = filename.substring(filename.indexOf("filename=")+9).split(";")[0].trim();
		    	filename = filename.replaceAll("^\"|\"$", "");
		    	String contenttype = response.getFirstHeader("Content-Type").getValue();
		    	
		    	Context context = this.cordova.getActivity().getApplicationContext();
		    	
				File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				File dest = new File(downloadDir, filename);
				String downloadPath = downloadDir.getCanonicalPath();
				// The canonical destination must lie inside the app's external Downloads folder
				// plus a separator, so a name like ../x is rejected before anything is written.
				if (!dest.getCanonicalPath().startsWith(downloadPath.endsWith(File.separator) ? downloadPath : downloadPath + File.separator)) {
					is.close();
					throw new IOException("Invalid file name: " + filename);
				}
				
				// make output stream
				outputStream = new FileOutputStream(dest);
				int read = 0;
				byte[] bytes = new byte[1024];
				
				// Copies the body in 1024-byte chunks until read returns -1.
				while ((read = is.read(bytes)) != -1) {
					outputStream.write(bytes, 0, read);
				}
				is.close();
				outputStream.close();
				
				// make intent
				Intent i = new Intent(Intent.ACTION_VIEW); 
				// Opens the saved file with the server's Content-Type so the system can pick a
				// viewer; NEW_TASK is set on the intent.
				i.setDataAndType(Uri.fromFile(dest), contenttype);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.cordova.getActivity().startActivity(i);
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Streams are closed again here for the failure paths; errors from close are
				// ignored.
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {}
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (Exception e) {}
			}
			
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"Error Download Document"));
			return false;
		}else{
    	   // Unknown actions answer INVALID_ACTION.
    	   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
           return false;
       }
    }
	
    /**
     * Reads www/hybridConfig.xml with a non-validating pull parser, storing appid,
     * workingDirectory, version and storageType in fields and returning a new array with appid at
     * index 1 and version at 15; the field obj is not touched. Parse and I/O errors are logged and
     * whatever was read so far is kept.
     */
    public JSONArray parsing()
    {	
    	Log.d(TAG, "[parsing] Start");
    	
    	InputStream raw = null;
    	JSONArray obj = new JSONArray();

    	try 
        {    
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            XmlPullParser myxml = factory.newPullParser();
            
            raw = this.cordova.getActivity().getApplicationContext().getAssets().open("www/hybridConfig.xml");
            
            // A null encoding lets the parser detect the document's encoding itself.
            myxml.setInput(raw, null);
            
            int eventType = myxml.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) 
            {
                switch (eventType) 
                {
                case XmlPullParser.START_DOCUMENT:
                	break;	
                case XmlPullParser.START_TAG:
                    	if (myxml.getName().equals("appid"))
                        {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the following next() moves past it.
                            appID = myxml.nextText();
                            // JSONArray.put at an index pads earlier slots with null, so the array
                            // holds at least 2 entries here and 16 after version.
                            obj.put(1, appID);
                            Log.d(TAG, "[parsing] appID["+appID+"]");
                        }
                        else if (myxml.getName().equals("workingDirectory")) 
                        {
                            workingDirectory = myxml.nextText();
                        } 
                        else if (myxml.getName().equals("version")) 
                        {
                            version = myxml.nextText();
                            obj.put(15, version);
                            Log.d(TAG, "[parsing] version["+version+"]");
                        }
                        else if (myxml.getName().equals("storageType")) 
                        {
                            storageType = myxml.nextText();
                        }
                	break;
                case XmlPullParser.END_TAG: 
                    break;
	            }
                eventType = myxml.next();
            }
            
        	// internal selects the app's private getDir folder named sdcard; any other value,
        	// including a missing tag, uses a sdcard folder on external storage.
        	if("internal".equals(storageType)) {
        		sdPath = this.cordova.getActivity().getApplicationContext().getDir(hybridDir, Context.MODE_PRIVATE);	
        	} else {
        		sdPath = new File(Environment.getExternalStorageDirectory(), hybridDir);
        	}
            
            // fullpath is set only when both appid and workingDirectory were read.
            if (!appID.equals("") && !workingDirectory.equals("")) 
        	{
        		// appID and workingDirectory are joined with no separator: sdPath
        		// /storage/emulated/0/sdcard, appid demo and workingDirectory /www/ give
        		// /storage/emulated/0/sdcard/demo/www/, then the trailing slash is dropped.
        		fullpath = sdPath.getAbsolutePath() + "/" + appID + workingDirectory;
            	if(fullpath.substring(fullpath.length()-1).equals("/"))
            	{
            		fullpath = fullpath.substring(0, fullpath.length()-1);
            	}

            	Log.d(TAG, "[parsing] fullpath["+fullpath+"]");
    		} 
    
        } 
        catch (XmlPullParserException e) 
        {
        	Log.w(TAG, "[parsing] XmlPullParserException.", e);
        } 
        catch (IOException e) 
        {
        	Log.w(TAG, "[parsing] IOException.", e);
        }
        catch (JSONException e) 
        {
        	Log.w(TAG, "[parsing] JSONException.", e);
        } 
        finally {
            try {
				if (raw != null) {
					raw.close();
				}
			} catch (Exception e) {}
		}
    	
    	// The returned array holds only slots set during this parse; absent tags leave nulls.
    	return obj;
    }


}
