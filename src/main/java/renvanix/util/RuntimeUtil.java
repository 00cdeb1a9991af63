/*
 * Small path and text-file helpers: a path joiner plus whole-file UTF-8 read and write. The read
 * delegates the byte copying to StreamUtil.getBytes.
 */
package renvanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RuntimeUtil {

	/**
	 * Joins the two parts with exactly one '/'.
	 */
	public static String appendingPathComponent(String base, String path) {
		// Only one slash is trimmed from each side: base "a//" with path "/b" gives "a/" + "/" +
		// "b", that is "a//b".
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + "/" + path;
	}

	/**
	 * Returns the file's text, or "" when there is no file.
	 */
	public static String readFile(String path) throws IOException {
		File file = new File(path);
		// A missing path and a directory both give "", so a caller cannot tell them from an empty
		// file.
		if (!file.isFile()) {
			return "";
		}
		InputStream is = new FileInputStream(file);
		try {
			return new String(StreamUtil.getBytes(is), "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Writes the text to the file, creating missing folders.
	 */
	public static void writeFile(String path, String text) throws IOException {
		File file = new File(path);
		// getParentFile is null for a bare file name, so path must include a folder.
		file.getParentFile().mkdirs();
		// FileOutputStream truncates an existing file, so the text replaces the old content rather
		// than being appended to it.
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(text.getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}
}
