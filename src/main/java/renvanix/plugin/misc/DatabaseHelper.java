/*
 * Opens the SQLite database named wq at schema version 1 and, on first creation, builds one table
 * wq with an autoincrement key and a single text column wqData.
 */
package renvanix.plugin.misc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;	
	private static final String DATABASE_NAME = "wq";

	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		
		String sql = "CREATE TABLE wq"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " wqData TEXT)";
		db.execSQL(sql);
		
	}

	
	/**
	 * No upgrade steps exist, so raising the version leaves the schema as it is.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
