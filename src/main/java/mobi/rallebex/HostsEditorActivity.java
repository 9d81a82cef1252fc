/*
 * Shows a hosts file in an editable text box and writes it back through the root shell. The path
 * is read from the intent when the screen is created. Saving runs only after the user confirms,
 * then reads the file back to check that the write landed, and shows an error dialog if it did
 * not.
 */
package mobi.rallebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Edits the hosts file named by the "file_path" extra through the root shell.
 */
public class HostsEditorActivity extends Activity {

	private String mFilePath;
	private EditText mEditor;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.editor );
		// Read once here and used by every later load and save.
		mFilePath = getIntent().getStringExtra( "file_path" );
		mEditor = (EditText) findViewById( R.id.view_editor );
		loadFile();
	}

	private void loadFile() {
		mEditor.setText( ShellExecutor.rootReadFile( mFilePath ) );
	}

	/**
	 * The file holds the text when reading it back gives the text, but for the line ends
	 * rootWriteFile and rootReadFile add or drop at the end.
	 */
	private void saveFile() {
		String text = mEditor.getText().toString();
		ShellExecutor.rootWriteFile( mFilePath, text, false );
		String saved = ShellExecutor.rootReadFile( mFilePath );
		// Trimming both sides absorbs the trailing newline that the write adds, so text saved as
		// "a" that reads back as "a\n" still counts as saved. A null read, as for a path in a
		// missing folder, counts as failed.
		if( saved == null || ! saved.trim().equals( text.trim() ) ) {
			ViewHelper.showAlertDialog( this
					, getString( R.string.title_error )
					, getString( R.string.error_cannotSaveEdit )
					, getString( R.string.label_ok ) , null );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.editor_options_menu , menu );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case R.id.menu_save:
			new AlertDialog.Builder( this )
				.setMessage( R.string.msg_saveConfirmation )
				.setPositiveButton( R.string.label_yes , new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog , int id ) {
						saveFile();
					}
				} )
				.setNegativeButton( R.string.label_no , null )
				.show();
			break;
		case R.id.menu_revert:
			// Reloads from the file, dropping any unsaved edits in the box.
			loadFile();
			break;
		case R.id.menu_cancel:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected( item );
	}
}
