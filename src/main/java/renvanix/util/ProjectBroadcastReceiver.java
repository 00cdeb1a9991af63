/*
 * Restarts the app after it is updated. On ACTION_PACKAGE_REPLACED for the app's own package, it
 * starts the launch intent in a new task brought to the front. Any exception, such as a missing
 * data URI or launch intent, is logged and swallowed.
 */
package renvanix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class ProjectBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			ApplicationInfo app = context.getApplicationInfo();

			Log.d("TEST", "TEST intent.getAction = " + intent.getAction());
			
			// 이 이벤트를 받았으며 애플리케이션 기동
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
					
					// The data URI has the form "package:<name>"; stripping the scheme leaves the
					// name, so replacements of other packages are ignored.
					String data = intent.getData().toString().replace("package:", "");
					Log.d("TEST", "TEST data = " + data +"     app.packageName = "+app.packageName);
					Log.d("TEST", "TEST context = " + context.getPackageName());
					if (data.equals(app.packageName)) {
						Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a receiver context rather than an activity.
						LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						context.startActivity(LaunchIntent);
					}
			}
		} catch (Exception e) {
			Log.w("ProjectBroadcastReceiver", "[onReceive] Exception.", e);
		}
	}

}
