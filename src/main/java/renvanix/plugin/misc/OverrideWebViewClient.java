/*
 * Serves as a single shared helper that a Cordova WebView host calls into. It rewrites file:
 * request URLs using values from the hybrid configuration, shows a delayed progress dialog while a
 * page loads, chooses the start page from the config assets, and builds a chrome client with a
 * file chooser and native alert and confirm dialogs. onPageStarted posts a show task and a hide
 * task to a main-looper Handler. onPageFinished cancels those tasks and hides the dialog, and
 * destroyProgressTask releases them. The dialog lives in a static field, so it survives clear().
 */
package renvanix.plugin.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TimerTask;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import renvanix.util.CustomProgressDialog;
import renvanix.util.RuntimeUtil;

public class OverrideWebViewClient {
    static final String hybridDir = "sdcard";
    private static final String TAG = "OverrideWebViewClient";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile OverrideWebViewClient webViewClient;
    JSONArray hybridConfigObj = null;
    private Handler progressHandler;
    private TimerTask showTimerTask, hideTimerTask;
    /**
     * Static and shared with the inner task classes, which create it lazily and show or hide it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Default start path, overwritten by every getStartPage call with the value returned from
     * hybridInit.
     */
    private static String startPage = "/index.html";
    /**
     * Entries are matched as "path," in shouldInterceptRequest, so each listed path must be
     * followed by a comma to be found.
     */
    private String assetList = "";

    /**
     * Set to true in onPageStarted and back to false in onPageFinished, so it is true only while a
     * load is in progress.
     */
    public boolean startPageLoad = false;

    private OverrideWebViewClient() {

    }

    /**
     * The first null check avoids locking once the instance exists; the second, under the lock,
     * stops two racing threads from each creating one.
     */
    public static OverrideWebViewClient getInstance() {

        if (webViewClient == null) {
            synchronized (OverrideWebViewClient.class) {
                if (webViewClient == null) {
                    webViewClient = new OverrideWebViewClient();
                }
            }
        }

        return webViewClient;
    }

    /**
     * The next getInstance builds a fresh instance, but the static dialog and startPage keep their
     * values.
     */
    public static void clear() {
        webViewClient = null;
    }

    public void setAssetList(String list) {
        this.assetList = list;
    }

    /**
     * Returns the URL the WebView should load; any URL not starting with file: is returned
     * unchanged.
     */
    public String shouldInterceptRequest(WebView view, String url) {

        if (url.startsWith("file:")) {
            ConfigManager manager = ConfigManager.getInstance();

            JSONArray config = manager.getHybridConfigArray();

            String fullPath = "", securityPolicy = "", directResourcePolicy = "", serverUrl = "";

            // Each config entry is read in its own try, so a missing or unreadable index leaves
            // only that value at its empty default.
            try {
                serverUrl = config.getString(0);
            } catch (JSONException e) {
            }
            try {
                fullPath = config.getString(3);
            } catch (JSONException e) {        //Full Path
            }
            try {
                securityPolicy = config.getString(14);
            } catch (JSONException e) {
            }
            try {
                directResourcePolicy = config.getString(24);
            } catch (JSONException e) {
                directResourcePolicy = "";
            }

            if (url.startsWith("file:")) {
                String resourceUrl = url.replace("file://", "");
                resourceUrl = resourceUrl.replace(fullPath, "");
                String restUrl = "";

                // Splits off the query so the extension tests and the assetList lookup see only
                // the path: "/page.jsp?a=1" becomes "/page.jsp" plus restUrl "?a=1".
                if (resourceUrl.indexOf("?") >= 0) {
                    restUrl = resourceUrl.substring(resourceUrl.indexOf("?"));
                    resourceUrl = resourceUrl.substring(0, resourceUrl.indexOf("?"));
                }

                // These extensions are forwarded to serverUrl with the query kept, so the example
                // becomes serverUrl + "/page.jsp?a=1". indexOf > 0 means an extension at position
                // 0 does not match.
                if (resourceUrl.indexOf(".jsp") > 0 || resourceUrl.indexOf(".wq") > 0 || resourceUrl.indexOf(".shinhan") > 0) {
                    url = serverUrl + resourceUrl + restUrl;
                } else if (url.indexOf(fullPath) < 0 && (resourceUrl.indexOf(".png") > 0 || resourceUrl.indexOf(".gif") > 0 || resourceUrl.indexOf(".jpg") > 0 || resourceUrl.indexOf(".css") > 0 || resourceUrl.indexOf(".html") > 0)) {
                    url = "file://" + fullPath + resourceUrl;
                } else if (securityPolicy.equals("YES") || directResourcePolicy.equals("YES")) {
                    // Files under the renvanix and plugins folders and the listed bridge scripts
                    // are exempt from the resource check. Only other paths that are missing from
                    // assetList are checked.
                    if ((url.indexOf(fullPath + "/renvanix/") < 0) && (url.indexOf(fullPath + "/plugins") < 0) && (url.indexOf(fullPath + "/cordova.js") < 0) && (url.indexOf(fullPath + "/cordova_plugins.js") < 0) && (url.indexOf(fullPath + "/iau.js") < 0) && (url.indexOf(fullPath + "/misc.js") < 0)) {
                        // Paths found in assetList are not checked; in every resource-check case
                        // the original URL is returned unchanged.
                        if (assetList.indexOf(resourceUrl + ",") < 0) {
                            // Missing files are passed to addResource and existing ones to
                            // checkResourceTime. Both are invoked by reflection on a fresh
                            // instance of a class looked up by name, so a lookup or invoke failure
                            // is only logged.
                            File file = new File(fullPath + resourceUrl);
                            if (!file.exists()) {
                                try {
                                    Log.d("OverrideWebViewClient", "Resource Check [not exists] = " + fullPath + resourceUrl);
                                    Class add = Class.forName("renvanix.plugin.iau.InAppUpdateImpl");
                                    Method addm = add.getMethod("addResource", String.class);
                                    addm.invoke(add.newInstance(), resourceUrl);

                                    add = null;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.d("OverrideWebViewClient", "Exception view.loadUrl START [" + url + "]");
                                }
                            } else {
                                try {
                                    Log.d("OverrideWebViewClient", "Resource Check [exists] = " + fullPath + resourceUrl);
                                    Class add = Class.forName("renvanix.plugin.iau.InAppUpdateImpl");
                                    Method addm = add.getMethod("checkResourceTime", String.class);
                                    addm.invoke(add.newInstance(), resourceUrl);

                                    add = null;

                                } catch (Exception ex) {
                                    Log.d("OverrideWebViewClient", "Exception view.loadUrl START [" + url + "]");
                                }
                            }
                        }
                    }
                }
            }
        }

        return url;
    }

    /**
     * The flag is reset before the index.html check, so it also clears when that page finishes.
     */
    public void onPageFinished(WebView view, String url) {
        startPageLoad = false;

        if (url.indexOf("/index.html") > 0) {
            return;
        }

        if (progressHandler != null) {
            try {
                // Removing both pending tasks means a load that ends within the first second never
                // shows the dialog.
                progressHandler.removeCallbacks(showTimerTask);
            } catch (Exception e) {
            }
            try {
                progressHandler.removeCallbacks(hideTimerTask);
            } catch (Exception e) {
            }
        }

        if ((progressDialog != null && progressDialog.isShowing())) {
            // Uses hide rather than dismiss so ShowProgressTask can reuse the same dialog on the
            // next load.
            progressDialog.hide();
        }
    }

    /**
     * Pages whose URL contains "/index.html" after the first character get no progress dialog, and
     * neither does a progress type of "none".
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon, Activity activity) {
        startPageLoad = true;

        if (url.indexOf("/index.html") > 0) {
            return;
        }

        ConfigManager manager = ConfigManager.getInstance();

        if (activity.isFinishing() || manager.securityProgressType.equals("none")) {
            return;
        }

        // The tasks are built once and reused, so the activity and progress settings captured here
        // stay in effect until destroyProgressTask clears them.
        if (showTimerTask == null) {
            showTimerTask = new ShowProgressTask(activity, manager.securityProgressType, manager.PROGRESS_PAGE_LOAD);
        }
        if (hideTimerTask == null) {
            hideTimerTask = new HideProgressTask();
        }
        if (progressHandler == null) {
            progressHandler = new Handler(Looper.getMainLooper());
        }

        // The dialog appears 1000 ms after the start and is hidden at 3000 ms even if the page is
        // still loading, unless onPageFinished cancels both first.
        progressHandler.postDelayed(showTimerTask, 1000);
        progressHandler.postDelayed(hideTimerTask, 3000);
    }

    /**
     * Loads the main config and reads the mode at index 9. It then collects the other asset files
     * in www whose names begin with hybridConfig and picks the start page from how many there are.
     * Throws after showing an alert if mode R finds any extra config.
     */
    public String getStartPage(Bundle savedInstanceState, Context context, Activity activity) throws Exception {

        ConfigManager manager = ConfigManager.getInstance();

        startPage = manager.hybridInit(savedInstanceState, context, "www/hybridConfig.xml", activity);

        JSONArray obj = manager.getHybridConfigArray();

        String dtr = "";
        try {
            dtr = obj.getString(9);
        } catch (JSONException e) {        //현재 모드 D,T,R
        }

        ArrayList configStr = new ArrayList();
        String[] children = context.getAssets().list("www");

        for (int i = 0; i < children.length; i++) {
            if (!(children[i].equals("hybridConfig.xml")) && children[i].indexOf("hybridConfig") == 0) {
                configStr.add(children[i]);
            }
        }

        InputStream raw = null;
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited. Names that cannot be opened as files, such as directories, are dropped.
        for (int i = configStr.size(); i > 0; i--) {
            try {
                raw = context.getAssets().open("www/" + configStr.get(i - 1));
                raw.close();
            } catch (Exception e) {
                configStr.remove(i - 1);
            }
        }

        if (dtr.toLowerCase().equals("r")) {
            if (configStr.size() > 0) {
                // startPage is cleared before the alert and exception, so no earlier value is left
                // behind. In mode R with no extra config files, the page from the first hybridInit
                // is kept.
                startPage = "";
                Log.e(TAG, "App is Real Mode. hybridConfig.xml Check!!");

                AlertDialog.Builder LDialog = new AlertDialog.Builder(activity);
                LDialog.setTitle("RenvaNix HybridConfig");
                LDialog.setMessage("App is in Real Mode.\nYou have to Check hybridConfig File List!!");
                LDialog.show();
                throw new Exception("App is Real Mode. hybridConfig.xml Check!!");

            }

        } else if (configStr.size() == 1) {
            String configUrl = (String) configStr.get(0);

            // The single extra file is loaded only if its name contains "_" plus the lowercased
            // mode plus ".xml". For example, mode "T" matches "hybridConfig_t.xml", and that
            // second hybridInit replaces startPage.
            if (configUrl.indexOf("_" + dtr.toLowerCase() + ".xml") > 0) {
                startPage = manager.hybridInit(savedInstanceState, context, "www/" + configUrl, activity);
            }
        } else if (configStr.size() > 1) {
            // Two or more extra config files send the user to a selection page instead of loading
            // any of them.
            startPage = "/selectServer.html";
        }

        return RuntimeUtil.appendingPathComponent("file:///android_asset/www", startPage);
    }

    /**
     * Returns an anonymous CordovaChromeClient. Each openFileChooser overload ignores acceptType
     * and capture, stores the callback in mUploadMessage, and opens a chooser for any file type
     * under FILECHOOSER_RESULTCODE. getValueCallback hands that stored callback back so the chosen
     * file can be delivered.
     */
    public CordovaChromeClient getBaseChromeClient(final CordovaActivity activity, final CordovaWebView view) {
        CordovaChromeClient baseChromeClient = new CordovaChromeClient(activity, view) {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("*/*");
                activity.getActivity().startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.getActivity().startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public ValueCallback<Uri> getValueCallback()
            {
                return mUploadMessage;
            }

            // Returning true tells the WebView the alert is handled here. The dialog cannot be
            // cancelled, so the page stays blocked until OK calls result.confirm().
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                ConfigManager manager = ConfigManager.getInstance();

                new AlertDialog.Builder(view.getContext())
                        .setTitle(manager.JS_ALERT_TITLE)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // Yes confirms and No cancels; because the dialog cannot be cancelled, one of the two
            // buttons always settles the JsResult.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                ConfigManager manager = ConfigManager.getInstance();
                new AlertDialog.Builder(view.getContext())
                        .setTitle(manager.JS_ALERT_TITLE)
                        .setMessage(message)
                        .setPositiveButton(manager.JS_CONFIRM_YES,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(manager.JS_CONFIRM_NO,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        };

        return baseChromeClient;
    }

    /**
     * Dismisses and drops the dialog and nulls the handler and tasks, so the next onPageStarted
     * rebuilds them with a new activity.
     */
    public void destroyProgressTask() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressHandler = null;
        showTimerTask = null;
        hideTimerTask = null;
    }


    //내부 클래스
    class ShowProgressTask extends TimerTask {

        Activity activity;
        String securityProgressType, progressPageLoad;

        public ShowProgressTask(Activity activity, String securityProgressType, String progressPageLoad) {
            this.activity = activity;
            this.securityProgressType = securityProgressType;
            this.progressPageLoad = progressPageLoad;
        }

        /**
         * Runs on the main looper through the Handler. The dialog is created only when none
         * exists: image type gets the custom dialog, any other type a message dialog. An existing
         * dialog is reused whatever type it is.
         */
        public void run() {

            if (this.securityProgressType.equals("image") && progressDialog == null) {
                progressDialog = new CustomProgressDialog(activity);
            } else if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(this.progressPageLoad);
            }

            progressDialog.show();
        }
    }

    class HideProgressTask extends TimerTask {

        /**
         * Hides without dismissing so the dialog instance stays available for the next page load.
         */
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }
    }
}
