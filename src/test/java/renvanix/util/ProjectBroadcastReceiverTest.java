/*
 * Checks under Robolectric that the manifest's ACTION_PACKAGE_REPLACED receiver starts Init only
 * for the app's own package, reading each started activity back from the application's shadow.
 */
package renvanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectBroadcastReceiverTest {

	/** Delivers the broadcast as Android does: to the receivers the manifest registers for it. */
	static void deliver(Application app, Intent intent) throws Exception {
		// Exactly one manifest receiver must match; it is built through its no-argument
		// constructor and then called directly.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	@Test
	public void ownPackageReplacedRelaunchesAppOtherPackageDoesNot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		deliver(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		// Null means the broadcast for the other package started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		deliver(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Init.class.getName(), launch.getComponent().getClassName());
		// The flags are compared as one exact value, so adding or dropping any flag fails the
		// test.
		assertEquals(272760832, launch.getFlags());
	}
}
