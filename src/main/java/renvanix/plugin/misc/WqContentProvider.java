/*
 * Serves the SQLite table wq through the ContentProvider interface. query and delete hand the
 * caller's projection, selection and arguments straight to the database. insert, update and
 * getType do nothing, so rows can only be added by code that writes the database directly.
 */
package renvanix.plugin.misc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Exposes the wq table (the message that callApp leaves) to the app it opens, which reads it once
 * through getAppData with this provider's content URI.
 */
public class WqContentProvider extends ContentProvider {

	/**
	 * Set in onCreate, so query and delete work only after the system has created the provider.
	 */
	private DatabaseHelper helper;

	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is ignored, so every query reads wq whatever path it names; a null projection
		// returns all columns.
		return helper.getReadableDatabase().query("wq", projection, selection, selectionArgs, null, null, sortOrder);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed; a null selection removes every row in wq.
		return helper.getWritableDatabase().delete("wq", selection, selectionArgs);
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	public String getType(Uri uri) {
		return null;
	}
}
