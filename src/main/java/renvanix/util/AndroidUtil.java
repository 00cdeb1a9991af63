/*
 * Static helpers for an Android hybrid app: checking and creating cache directories, looking up
 * resources by name, and working out version strings. getCurrentAppVersion chooses between a
 * version file stored under a configured directory and the installed package's versionName,
 * comparing that directory's build date with the time given by getAppLastUpdateTime.
 * getMarketVersionName fetches a remote version response over HTTP. The version and market methods
 * return an empty string or 0 for the failures they catch rather than throwing.
 */
package renvanix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import renvanix.plugin.misc.ConfigManager;

public class AndroidUtil {
	
	/**
	 * Tests only that the "renvanix" entry exists under the internal cache directory, not that it
	 * is a directory.
	 */
	public static boolean checkInternalRenvaNixCacheDir(Context context) {
		File file = new File(context.getCacheDir(), "renvanix");
		if (file.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The mkdirs result is ignored, so callers can confirm success with
	 * checkInternalRenvaNixCacheDir.
	 */
	public static void makeInternalRenvaNixCacheDir(Context context) {
		File file = new File(context.getCacheDir(), "renvanix");
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	
	/**
	 * Tries two fixed paths under the external storage root, the second with an "external_sd"
	 * prefix, and returns false whenever storage is not mounted, even if a path exists.
	 */
	public static boolean checkExternalCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
			if (file.exists()) {
				return true;
			} else {
				file = new File(Environment.getExternalStorageDirectory(), "external_sd/Android/data/" + context.getPackageName() + "/cache");
				if (file.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void makeExternalCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir is called only to have the platform create the directory; the
			// returned File is discarded, and the call needs API level 8 or higher.
			if(Build.VERSION.SDK_INT > 7) {
				context.getExternalCacheDir();
			}
		}
	}
	
	/**
	 * getIdentifier returns 0 when nothing matches, and getString then throws
	 * Resources.NotFoundException.
	 */
	private static int getResourceID(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	public static String getResourceString(Context context, String defType, String name) {
		return context.getResources().getString(getResourceID(context, defType, name));
	}
	
	
	
	/**
	 * With noneSplit false, only the text before the first hyphen is kept, so "1.2.3-beta" becomes
	 * "1.2.3".
	 */
	public static String getCurrentAppVersion(Context context, boolean noneSplit) {

		String version = "";

		try {
			ConfigManager manager = ConfigManager.getInstance();
			JSONArray obj = manager.getHybridConfigArray();
			
			String fileVersion = "";
			long buildDate = 0l;
			
			// Entry 3 of the hybrid config array is used as a base directory, and META-INF files
			// are read from under it. Any failure here leaves fileVersion as "" and buildDate as
			// 0.
			try {
				String fullpath = obj.getString(3);
				
				String appVersion = RuntimeUtil.readFile(fullpath + "/META-INF/VERSION");
				if(appVersion != null && !appVersion.trim().equals("")) {
					if(noneSplit) {
						fileVersion = appVersion;
					} else {
						String[] v = appVersion.split("-");
						fileVersion = v[0];
					}
				}
				
				String localBuildDate = RuntimeUtil.readFile(fullpath + "/META-INF/BUILDDATE");
				if(localBuildDate != null && !localBuildDate.trim().equals("")) {
					// BUILDDATE is parsed untrimmed, so whitespace or non-digits throw
					// NumberFormatException, which the catch below absorbs, leaving buildDate 0
					// while keeping any version already read. It is compared directly with
					// lastUpdateTime, so it must be in milliseconds since the epoch.
					buildDate = new Long(localBuildDate);
				}
			} catch (Exception e) {}

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			
			String bundleVersion = packageInfo.versionName;
			
			long bundleDate = AndroidUtil.getAppLastUpdateTime(context);
			
			// the newer of the downloaded resources and the installed bundle wins
			if( buildDate >= bundleDate ) {
				version = fileVersion;
			}else {
				version = bundleVersion;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	/**
	 * Returns the raw response body decoded with the platform default charset, or "" after any
	 * failure or timeout; the caller parses it as JSON.
	 */
	public static String getMarketVersionName(Context context) {
		String marketVersion = "";
		HttpURLConnection ucon = null;

		try {
			String reqUrl = "https://androidquery.appspot.com/api/market?app="
					+ context.getPackageName();
			URL url = new URL(reqUrl);

			ucon = (HttpURLConnection) url.openConnection();
			ucon.setRequestMethod("GET");
			// the lookup runs at launch on the main thread: a slow market must not hold it
			ucon.setConnectTimeout(3000);
			ucon.setReadTimeout(3000);
			ucon.connect();

			InputStream is = ucon.getInputStream();
			
			byte[] ret = StreamUtil.getBytes(is);
			
			String retStr = new String(ret);

			marketVersion = retStr;

		} catch (Exception ev) {

		} finally {
			// Disconnects on both the success and failure paths.
			if (ucon != null)
				ucon.disconnect();
		}

		return marketVersion;

	}
	
	/**
	 * From API 9 on, PackageInfo.lastUpdateTime is used; older versions fall back to the APK
	 * file's modification time. Returning 0 on lookup failure means any build date wins in
	 * getCurrentAppVersion.
	 */
	public static long getAppLastUpdateTime(Context context) {
		try {
			if (Build.VERSION.SDK_INT > 8) {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return packageInfo.lastUpdateTime;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				return new File(sAppFile).lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

}
