/*
 * Sends app log messages to android.util.Log under one fixed tag, dropping any call whose level is
 * below the shared static LEVEL. Each level has a plain overload and one that also passes a
 * Throwable; warn also has a Throwable-only form. Arguments go through String.format only when
 * present, so a message logged without arguments reaches the log unchanged even if it contains a
 * '%'.
 */
package mobi.rallebex;

public class Log {

	private static final String TAG = "RalleBex";

	/**
	 * Public and mutable, so any code can change the threshold at runtime. Android's level
	 * constants ascend from VERBOSE to ERROR, so setting this to WARN makes v, d and i return
	 * without logging.
	 */
	public static int LEVEL = android.util.Log.VERBOSE;

	public static void v(String msg, Object... args) {
		if (LEVEL <= android.util.Log.VERBOSE)
			android.util.Log.v(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args));
	}

	/**
	 * A call such as v(msg, ex) with a Throwable second argument binds here rather than treating
	 * the exception as a format argument.
	 */
	public static void v(String msg, Throwable e, Object... args) {
		if (LEVEL <= android.util.Log.VERBOSE)
			android.util.Log.v(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args),
					e);
	}

	public static void d(String msg, Object... args) {
		if (LEVEL <= android.util.Log.DEBUG)
			android.util.Log.d(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args));
	}

	public static void d(String msg, Throwable e, Object... args) {
		if (LEVEL <= android.util.Log.DEBUG)
			android.util.Log.d(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args),
					e);
	}

	public static void i(String msg, Object... args) {
		if (LEVEL <= android.util.Log.INFO)
			android.util.Log.i(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args));
	}

	public static void i(String msg, Throwable e, Object... args) {
		if (LEVEL <= android.util.Log.INFO)
			android.util.Log.i(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args),
					e);
	}

	public static void w(String msg, Object... args) {
		if (LEVEL <= android.util.Log.WARN)
			android.util.Log.w(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args));
	}

	/**
	 * Only the throwable is logged; no message text is added.
	 */
	public static void w(Throwable e) {
		if (LEVEL <= android.util.Log.WARN)
			android.util.Log.w(TAG, e);
	}

	public static void w(String msg, Throwable e, Object... args) {
		if (LEVEL <= android.util.Log.WARN)
			android.util.Log.w(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args),
					e);
	}

	public static void e(String msg, Object... args) {
		if (LEVEL <= android.util.Log.ERROR)
			android.util.Log.e(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args));
	}

	public static void e(String msg, Throwable e, Object... args) {
		if (LEVEL <= android.util.Log.ERROR)
			android.util.Log.e(
					TAG,
					Utils.isEmptyArray(args) ? msg : String.format(msg, args),
					e);
	}
}
