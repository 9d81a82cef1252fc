/*
 * Prints the home screen as text when run as a JUnit test. It prints the activity title, each text
 * view and check box of the layout in order, then the title and message of every alert dialog
 * shown. It does not extend AppTestBase, so no device layout is reset first and the screen
 * reflects whatever files are present.
 */
package mobi.rallebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the host does (the RalleBex application, then HomeActivity from the manifest)
 * and prints what the home screen shows. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Idling shows the dialogs posted during start-up, so the loop below sees them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                        + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
    }

    private static void print(View view) {
        // CompoundButton is tested before TextView because it is a TextView; in the other order,
        // check boxes would print without their [x] or [ ] mark.
        if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
