/*
 * Static helpers for null-or-empty checks, whole-file reads and writes, date parsing and
 * formatting, stream closing and recursive folder deletion. The file helpers close their streams
 * in finally, so a failure leaves no handle open.
 */
package mobi.rallebex;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Static helpers for empty checks, files and dates. IOExceptions are logged and rethrown as
 * RalleBexException.
 */
public class Utils {

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmptyMap(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isExistedFile(File file) {
		return file != null && file.exists();
	}

	public static boolean isEmptyFile(File file) {
		// A null or missing file counts as empty, as does a file of zero bytes.
		return !isExistedFile(file) || file.length() == 0;
	}

	public static byte[] fileToBytes(File file) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// The array is sized from the file length, and readFully either fills it completely or
			// throws, so a short read is a failure, not a partial result.
			byte[] bytes = new byte[(int) file.length()];
			in.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			Log.e("Read file %s failed.", e, file);
			throw new RalleBexException(e);
		} finally {
			closeStream(in);
		}
	}

	public static void bytesToFile(byte[] bytes, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
		} catch (IOException e) {
			Log.e("Write file %s failed.", e, file);
			throw new RalleBexException(e);
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Returns null when the text does not match the format.
	 */
	public static Date parseDate(String text, String format) {
		try {
			// A new SimpleDateFormat is made on each call because its instances hold mutable state
			// and are not meant to be shared between threads.
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			Log.w("Parse date %s failed.", e, text);
			return null;
		}
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.w(e);
			}
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteFolder(File folder) {
		// listFiles gives null for a plain file or a missing path, so recursion stops there and
		// delete removes the file itself. Children go first because a folder must be empty before
		// it can be deleted.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFolder(file);
			}
		}
		folder.delete();
	}

	public static String getFileNameWithoutExt(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole: "pack.zip" gives "pack", ".bak" stays
		// ".bak", and "a.b.txt" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
