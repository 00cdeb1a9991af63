// Stand-in for Apache Cordova's CallbackContext: each result goes to the receiver given by whoever made it.
package org.apache.cordova;

import java.util.function.Consumer;

public class CallbackContext {

	private final Consumer<PluginResult> receiver;

	public CallbackContext(Consumer<PluginResult> receiver) {
		this.receiver = receiver;
	}

	public void sendPluginResult(PluginResult result) {
		// Forwards every result, even after a final one, which Cordova ignores.
		receiver.accept(result);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
