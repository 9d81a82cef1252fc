/*
 * Shows the hosts sections handed over by the calling Intent as a checklist, with every row
 * checked at start. Save builds a new system hosts file from the checked sections, then records
 * the update date and MD5 in default preferences. The "Original" row is special: its content comes
 * from the HOSTS_ORIGINAL file through a root append rather than from the section map. Cancel
 * closes the screen without writing anything.
 */
package mobi.rallebex;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;

public class SectionsActivity extends ListActivity {

	/**
	 * Intent extras the caller must supply: a HashMap from section name to hosts text, the names
	 * in display order, a Date and an MD5 string.
	 */
	public static final String EXTRA_SECTIONS = "extra_sections";
	public static final String EXTRA_SECTION_NAMES = "extra_section_names";
	public static final String EXTRA_LAST_UPDATE_DATE = "extra_last_update_date";
	public static final String EXTRA_LAST_UPDATE_MD5 = "extra_last_update_md5";
	private SharedPreferences mPref;
	private String[] mSectionNames;
	private HashMap<String, String> mSections;
	/**
	 * Set during composition when the localized Original label is among the checked rows, so
	 * HOSTS_ORIGINAL is appended after the other sections are written.
	 */
	private boolean mNeedAppendOriginal;
	private Date mLastUpdateDate;
	private String mLastUpdateMD5;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Save closes the screen only if composition succeeded; when nothing is checked, the
			// alert stays up over this screen. Cancel falls straight through to finish().
			if (v.getId() == R.id.btn_save && !compositeHostsFile(false)) {
				return;
			}
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sections);
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Unchecked cast of the serialized map; each name in mSectionNames is used as a key into
		// it.
		mSections = (HashMap<String, String>) getIntent().getSerializableExtra(
				EXTRA_SECTIONS);
		mSectionNames = getIntent().getStringArrayExtra(EXTRA_SECTION_NAMES);
		mLastUpdateDate = (Date) getIntent().getSerializableExtra(
				EXTRA_LAST_UPDATE_DATE);
		mLastUpdateMD5 = getIntent().getStringExtra(EXTRA_LAST_UPDATE_MD5);

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, mSectionNames));
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Every row starts checked, so by default saving writes all sections.
		for (int i = 0; i < getListView().getCount(); i++) {
			getListView().setItemChecked(i, true);
		}

		findViewById(R.id.btn_save).setOnClickListener(mClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
		// The title is suffixed with the update date, for example "Sections -- " plus the
		// formatted date.
		setTitle(getTitle() + " -- " + Utils.formatDateTime(mLastUpdateDate));
	}

	/**
	 * Builds the hosts text from checked sections in list order, writes it to HOSTS_SYSTEM, then
	 * copies the result to HOSTS_BAK and records the update in preferences. Returns false, after an
	 * alert, when nothing is checked.
	 */
	private boolean compositeHostsFile(boolean verify) {
		// Starting with the header string lets the later length check detect whether any section
		// text was appended.
		StringBuilder sb = new StringBuilder(Hosts.META_KEY_RALLEBEX_ANDROID);
		SparseBooleanArray checkedItems = getListView()
				.getCheckedItemPositions();
		for (int i = 0; i < mSectionNames.length; i++) {
			if (checkedItems.get(i)) {
				Log.d("Appding Hosts section %s", mSectionNames[i]);
				// Original is matched by its display label, so this depends on the localized
				// string matching the name sent by the caller.
				if (mSectionNames[i].equals(getString(R.string.label_original))) {
					mNeedAppendOriginal = true;
				} else {
					// Each section is wrapped in newlines; with sections A and B checked the text
					// becomes header + "\nA\n" + "\nB\n".
					sb.append("\n").append(mSections.get(mSectionNames[i]))
							.append("\n");
				}
			}
		}
		// Unchanged length with Original unchecked means nothing was chosen, so nothing is written.
		if (sb.length() == Hosts.META_KEY_RALLEBEX_ANDROID.length() && !mNeedAppendOriginal) {
			ViewHelper.showAlertDialog(this, getString(R.string.title_default),
					getString(R.string.msg_noSectionSelected),
					getString(R.string.label_ok), null);
			return false;
		} else {
			ShellExecutor.rootWriteFile(
					Configuration.HOSTS_SYSTEM.getAbsolutePath(), sb.toString(),
					false);
			if (mNeedAppendOriginal) {
				// Runs after the write, so the original entries always come after the selected
				// sections.
				ShellExecutor.rootAppendFile(
						Configuration.HOSTS_SYSTEM.getAbsolutePath(),
						Configuration.HOSTS_ORIGINAL.getAbsolutePath());
			}
			// The finished system file is copied to HOSTS_BAK.
			ShellExecutor.rootCopyFile(Configuration.HOSTS_SYSTEM,
					Configuration.HOSTS_BAK);
			SharedPreferences.Editor editor = mPref.edit();
			// The date is stored only when one was passed, so an earlier stored date survives a
			// null extra.
			if (mLastUpdateDate != null) {
				editor.putLong(PrefKeys.KEY_LAST_UPDATE_DATE,
						mLastUpdateDate.getTime());
			}
			editor.putString(PrefKeys.KEY_LAST_UPDATE_MD5, mLastUpdateMD5);
			editor.putBoolean(PrefKeys.KEY_USING_SMART_HOSTS, true);
			// commit() writes synchronously before the toast and finish().
			editor.commit();

			Toast.makeText(this, R.string.msg_reboot, Toast.LENGTH_SHORT)
					.show();
		}
		return true;
	}
}
