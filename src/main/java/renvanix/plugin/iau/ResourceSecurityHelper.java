/*
 * Holds no state of its own: clear() has an empty body, so calling it any number of times, at any
 * point, changes nothing.
 */
package renvanix.plugin.iau;

public class ResourceSecurityHelper {

	/**
	 * Releases the resource check state when the app finishes. The resource check itself belongs to
	 * the in-app update module (InAppUpdateImpl), which is loaded by name and not part of this build,
	 * so nothing is held here.
	 */
	public static void clear() {
	}
}
