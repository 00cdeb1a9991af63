// Stand-in for Apache Cordova's CordovaInterface (no served Cordova has the members this app calls): only getActivity().
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
