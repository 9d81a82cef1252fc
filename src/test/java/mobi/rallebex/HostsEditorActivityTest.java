/*
 * Tests the hosts editor reached from the home screen's edit button: which file each choice opens,
 * a save that keeps shell characters as typed, revert, cancel, and the error shown when the saved
 * file cannot be read back.
 */
package mobi.rallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HostsEditorActivityTest extends AppTestBase {

    private HostsEditorActivity edit(Intent intent, String text) {
        HostsEditorActivity editor = Robolectric.buildActivity(HostsEditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.view_editor)).setText(text);
        // The save goes through the confirmation dialog: the first idle shows it, Yes runs
        // saveFile, and the second idle shows any error dialog that follows.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return editor;
    }

    @Test
    public void editDialogOpensEachFileToLoadSaveAndRevert() throws Exception {
        write(Configuration.HOSTS_SYSTEM, "#RalleBex_Android\n");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btn_editHosts).performClick();
        // Item 1 opens hosts_orig and item 0 opens the system hosts; each choice starts the editor
        // with the path in the file_path extra.
        latestAlert().clickOnItem(1);
        assertEquals(Configuration.HOSTS_ORIGINAL.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("file_path"));
        home.findViewById(R.id.btn_editHosts).performClick();
        latestAlert().clickOnItem(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Configuration.HOSTS_SYSTEM.getPath(), intent.getStringExtra("file_path"));

        // Quotes, a dollar sign and backticks must reach the file as typed rather than be expanded
        // by the root shell.
        HostsEditorActivity editor = edit(intent, "#RalleBex_Android\n10.0.0.1 \"$x\" `y`\n");
        EditText view = (EditText) editor.findViewById(R.id.view_editor);
        assertEquals("#RalleBex_Android\n10.0.0.1 \"$x\" `y`\n", read(Configuration.HOSTS_SYSTEM));
        view.setText("unsaved");
        shadowOf(editor).clickMenuItem(R.id.menu_revert);
        assertEquals("#RalleBex_Android\n10.0.0.1 \"$x\" `y`\n", view.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_cancel);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveThatDoesNotLandShowsAnError() {
        // The folder does not exist, so the write fails and the read-back gives null, which
        // saveFile reports as an error.
        Intent intent = new Intent().putExtra("file_path", "/system/etc/missing/hosts");
        edit(intent, "127.0.0.1 localhost\n");
        assertEquals(app.getString(R.string.error_cannotSaveEdit), latestAlert().getMessage());
    }
}
