/*
 * A progress dialog whose content is a layout resource instead of ProgressDialog's usual spinner
 * and message.
 */
package renvanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import renvanix.app.R;

/**
 * Page progress dialog for securityProgressType "image": shows an image instead of text.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so this layout replaces the content the base class set up.
		setContentView(R.layout.custom_progress_dialog);
	}
}
