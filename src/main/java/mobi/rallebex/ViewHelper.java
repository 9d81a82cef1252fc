/*
 * Shows and dismisses one shared progress dialog, shows alert dialogs, and sets TextView text.
 * Every dialog step goes through runOnMainThread, which runs it at once on the main thread or
 * posts it to the main looper from any other thread. The shared dialog field is therefore touched
 * only on the main thread.
 */
package mobi.rallebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog and view text helpers. The dialog helpers may be called from any thread; their UI work
 * runs on the main thread, in the order of the calls.
 */
public class ViewHelper {

	/**
	 * Only one progress dialog is shown at a time.
	 */
	private static ProgressDialog sProgressDialog;

	private static void runOnMainThread(Runnable task) {
		// On the main thread the task runs inline, so the caller sees the dialog change before the
		// call returns; posting it would delay it to a later turn of the loop.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	public static void showProgressDialog(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			public void run() {
				if (sProgressDialog != null) {
					// The previous dialog is dismissed before the field is replaced; otherwise it
					// would stay on screen with no reference left to dismiss it.
					sProgressDialog.dismiss();
				}
				sProgressDialog = ProgressDialog.show(context, null, message, true);
			}
		});
	}

	/**
	 * Does nothing when no progress dialog is shown.
	 */
	public static void dismissProgressDialog() {
		runOnMainThread(new Runnable() {
			public void run() {
				if (sProgressDialog != null) {
					sProgressDialog.dismiss();
					sProgressDialog = null;
				}
			}
		});
	}

	public static void showAlertDialog(final Context context, final String title, final String message,
			final String buttonLabel, final DialogInterface.OnClickListener listener) {
		runOnMainThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton(buttonLabel, listener).show();
			}
		});
	}

	public static void setViewText(int viewId, Activity activity, int resId) {
		setViewText(viewId, activity, activity.getString(resId));
	}

	/**
	 * The view must be a TextView or a subclass of it; any other type fails the cast.
	 */
	public static void setViewText(int viewId, Activity activity, String text) {
		((TextView) activity.findViewById(viewId)).setText(text);
	}

	public static void setViewText(int viewId, View parent, String text) {
		((TextView) parent.findViewById(viewId)).setText(text);
	}
}
