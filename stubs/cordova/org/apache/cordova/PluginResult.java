// Stand-in for Apache Cordova's PluginResult: a status and an optional message.
package org.apache.cordova;

public class PluginResult {

	public enum Status { OK, ERROR, INVALID_ACTION }

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		// The message stays null; Cordova's fills in the status's default message.
		this(status, null);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
