/*
 * Checks AndroidUtil's cache-folder checks, resource-string lookup, install-time read and
 * market-version read. It also checks how getCurrentAppVersion chooses between the bundled
 * versionName and the VERSION file in META-INF under the resources folder. Runs against
 * Robolectric's application, and reset clears the config and client singletons after each test.
 */
package renvanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import renvanix.plugin.misc.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

	Context context = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		new InitTest().reset();
	}

	@Test
	public void cacheFoldersResourceStringsUpdateTimeAndMarketVersion() {
		// The internal cache folder does not exist until makeInternalRenvaNixCacheDir creates it.
		assertFalse(AndroidUtil.checkInternalRenvaNixCacheDir(context));
		AndroidUtil.makeInternalRenvaNixCacheDir(context);
		assertTrue(AndroidUtil.checkInternalRenvaNixCacheDir(context));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(AndroidUtil.checkExternalCacheDir(context));
		// Robolectric keeps the external cache elsewhere: make the second place the check looks in
		new File(Environment.getExternalStorageDirectory(), "external_sd/Android/data/renvanix.app/cache").mkdirs();
		assertTrue(AndroidUtil.checkExternalCacheDir(context));

		assertEquals("RenvaNix", AndroidUtil.getResourceString(context, "string", "app_name"));
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = 1000;
		assertEquals(1000, AndroidUtil.getAppLastUpdateTime(context));
		// No market server is running here, so the market version read gives an empty string.
		assertEquals("", AndroidUtil.getMarketVersionName(context));
	}

	@Test
	public void newerDownloadedResourcesVersionWinsOverBundle() throws Exception {
		InitTest.launch();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime = 1000;
		// META-INF sits under element 3 of the config array, the resources folder that the launch
		// set up.
		String metaInf = ConfigManager.getInstance().getHybridConfigArray().getString(3) + "/META-INF/";
		RuntimeUtil.writeFile(metaInf + "VERSION", "2.0.0-7");
		RuntimeUtil.writeFile(metaInf + "BUILDDATE", "1000");
		// BUILDDATE 1000 is not earlier than lastUpdateTime 1000, so the file's VERSION wins.
		// false drops the part after '-' and gives 2.0.0, while true keeps 2.0.0-7.
		assertEquals("2.0.0", AndroidUtil.getCurrentAppVersion(context, false));
		assertEquals("2.0.0-7", AndroidUtil.getCurrentAppVersion(context, true));
		// With 999 the download is older than the install, so the bundled versionName 1.0.0 is
		// reported.
		RuntimeUtil.writeFile(metaInf + "BUILDDATE", "999");
		assertEquals("1.0.0", AndroidUtil.getCurrentAppVersion(context, false));
	}
}
