/*
 * Home screen that manages the device hosts file through root shell commands. On creation it sets
 * one click listener on all buttons, draws labels from preferences, prepares the system, clean and
 * original hosts files, and shows the release note once per version. Applying runs
 * DownloadHostsTask in foreground mode; onDownloadCompleted compares the result with the stored
 * md5 and date and then either offers the no-update dialog or opens SectionsActivity with the
 * merged sections. Dialogs are built by id in onCreateDialog, and the shared SharedPreferences
 * carry state between them and drawViewComponents.
 */
package mobi.rallebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

public class HomeActivity extends Activity implements DownloadHostsTask.TaskHandler {
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_NO_UPDATE = 0;
	private static final int DIALOG_CHANGE_SITE  = 1;
	private static final int DIALOG_TOGGLE  = 2;
	private static final int DIALOG_ABOUT = 4;
	private static final int DIALOG_SELECT_EDIT = 5;
	
	/**
	 * Last download result, set only in onDownloadCompleted and kept so the no-update dialog's OK
	 * button can still open the sections afterwards.
	 */
	private Hosts[] mHostsArray;
	private Configuration mConf;
	private SharedPreferences mPref;
	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
         
        setContentView( R.layout.home );
        
        mPref = PreferenceManager.getDefaultSharedPreferences( this );
        mConf = Configuration.getInstance();
                
        findViewById( R.id.btn_applyRalleBex ).setOnClickListener( mClickListener );
        findViewById( R.id.btn_changeSite ).setOnClickListener( mClickListener );
        findViewById( R.id.btn_toggle ).setOnClickListener( mClickListener );
        findViewById( R.id.btn_editHosts ).setOnClickListener( mClickListener );
        findViewById( R.id.chk_checkUpdate ).setOnClickListener( mClickListener );
        
        // Labels are drawn before initializeEnv may clear the smart-hosts flag; onResume, which
        // runs after onCreate, draws them again.
        drawViewComponents();
        initializeEnv();
        showReleaseNote();        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws so preference changes made while this activity was hidden are shown.
		drawViewComponents();
	}
	
	/**
	 * Each failing check only shows an alert and carries on. The first line of the system hosts
	 * file decides the case: empty means first run (needInit), a line starting with neither app
	 * marker means a foreign file to back up (needBackup), and both cases clear the smart-hosts
	 * flag.
	 */
	private void initializeEnv() {		
        if( ! ShellExecutor.isRootedDevice() ) {       
        	ViewHelper.showAlertDialog( this 
        			, getString( R.string.title_default )
        			, getString( R.string.msg_noRoot )
        			, getString( R.string.label_ok ) , null );
        } else {
        	
        	if( ! ShellExecutor.mountSystemFolder() ) {
        		ViewHelper.showAlertDialog( this 
            			, getString( R.string.title_default )
            			, getString( R.string.msg_noMount )
            			, getString( R.string.label_ok ) , null );
        	}
        	
        	String res = ShellExecutor.executeRootCommand( "chmod 666 " + Configuration.HOSTS_SYSTEM.getAbsolutePath() );
        	
        	// Any output from chmod is taken as a failure.
        	if( ! Utils.isEmptyString( res ) ) {
        		ViewHelper.showAlertDialog( this 
        				, getString( R.string.title_error )
        				, getString( R.string.msg_permissionError )
        				, getString( R.string.label_ok ) , null );
        	}
        	
        	boolean needInit = false;
        	boolean needBackup = false;
        	
        	// Only the first line is read, because files written by this app start with one of the
        	// marker keys.
        	String hostsHeader = ShellExecutor.executeRootCommand( "head -1 " + Configuration.HOSTS_SYSTEM );
        	if( Utils.isEmptyString( hostsHeader ) ) {
        		needInit = true;
        		SharedPreferences.Editor editor = mPref.edit();
        		editor.putBoolean( PrefKeys.KEY_USING_SMART_HOSTS, false );
        		editor.commit();
        	} else if( ! hostsHeader.startsWith( Hosts.META_KEY_RALLEBEX_ANDROID )
        			&& ! hostsHeader.startsWith( Hosts.META_KEY_LEGACY_EARMARK ) ) {
        		needBackup = true;
            	SharedPreferences.Editor editor = mPref.edit();
        		editor.putBoolean( PrefKeys.KEY_USING_SMART_HOSTS, false );
        		editor.commit();
        	}

        	// The clean file holds only the app marker and the clean-hosts meta line; it is
        	// created once and later copied into place by the toggle dialog.
        	if( ! Utils.isExistedFile( Configuration.HOSTS_CLEAN ) ) {
				Log.i( "Clean hosts file is not existed, create a new one" );
				ShellExecutor.rootWriteFile( Configuration.HOSTS_CLEAN.getAbsolutePath() 
						, Hosts.META_KEY_RALLEBEX_ANDROID + "\n" + Hosts.META_KEY_CLEAN_HOSTS , false );
        	}
        	
			// First init, create a new backup.
        	if( needInit && ! Utils.isExistedFile( Configuration.HOSTS_ORIGINAL ) ) {
        		Log.i( "Making new hosts file backup." );
        		ShellExecutor.rootWriteFile( Configuration.HOSTS_ORIGINAL.getAbsolutePath() 
						, Hosts.META_KEY_RALLEBEX_ANDROID + "\n" + getString( R.string.msg_originalHostsReadMe ), false );
        	}
        	
			// A exiting hosts is found, backup it to original file
        	if( needBackup ) {
        		Log.i( "Found hosts file needed backup to %s." , Configuration.HOSTS_ORIGINAL );
        		ViewHelper.showAlertDialog( this 
        				, getString( R.string.title_alert )
        				, getString( R.string.msg_backupToOriginal )
        				, getString( R.string.label_ok ) , null );
        	
	    		// After the copy, a second command rewrites the original file as the read-me text
	    		// followed by the system file's contents, then makes it world-writable like the
	    		// system file.
	    		ShellExecutor.rootCopyFile( Configuration.HOSTS_SYSTEM, Configuration.HOSTS_ORIGINAL );
	    		ShellExecutor.executeRootCommand( "echo \"" + getString( R.string.msg_originalHostsReadMe )
	    				+ "\" | cat - " + Configuration.HOSTS_SYSTEM + " > " + Configuration.HOSTS_ORIGINAL
	    				, "chmod 666 " + Configuration.HOSTS_ORIGINAL + "\n" );
        	}
        }
	}
	
	/**
	 * Shows the note once per version: the stored name is compared with the current one, so the
	 * first launch (null stored) and every version change trigger it, and the current name is
	 * saved afterwards.
	 */
	private void showReleaseNote() {
		if( ! mConf.getVersionName().equals( mPref.getString( PrefKeys.KEY_RELEASE_NOTE_SHOWED, null ) ) ) {
        	ViewHelper.showAlertDialog( this 
        			, getString( R.string.title_releaseNote )
        			, getString( R.string.release_note )
        			, getString( R.string.label_ok ) , null );
        	SharedPreferences.Editor editor = mPref.edit();
			editor.putString( PrefKeys.KEY_RELEASE_NOTE_SHOWED, mConf.getVersionName() );
			editor.commit();
		}		
	}
    
    /**
     * Rebuilds all home-screen state from preferences; called from onResume and after each dialog
     * that changes a preference.
     */
    private void drawViewComponents() {
    	( (CheckBox) findViewById( R.id.chk_checkUpdate ) ).setChecked( mPref.getBoolean( PrefKeys.KEY_CHECK_UPDATE, false ) );

    	// While the app's hosts are in use, the apply button is labelled as an update check.
    	if( mPref.getBoolean( PrefKeys.KEY_USING_SMART_HOSTS, false ) ) {
    		ViewHelper.setViewText( R.id.btn_applyRalleBex, this, R.string.label_checkUpdate );
    	} else {
    		ViewHelper.setViewText( R.id.btn_applyRalleBex, this, R.string.label_applyRalleBex );
    	}
    	
    	// 0 is the default and means never updated, shown with the never-update message.
    	long lastUpdateDateLong = mPref.getLong( PrefKeys.KEY_LAST_UPDATE_DATE , 0l );
    	Date lastUpdateDate = null;
    	if( lastUpdateDateLong != 0 ) {
    		lastUpdateDate = new Date( lastUpdateDateLong );
    	}
		ViewHelper.setViewText( R.id.text_lastUpdate, this, lastUpdateDate != null ? Utils.formatDateTime( lastUpdateDate ) 
				: getString( R.string.msg_neverUpdate ) );
		
        // Maps the stored site URL back to its display label through the parallel label and value
        // arrays; an unmatched URL shows an empty string.
        ViewHelper.setViewText( R.id.text_updateSite, this, getLabelByValueFromArray( 
        		getResources().getStringArray( R.array.label_updateSites )
        		, getResources().getStringArray( R.array.value_updateSites )
        		, mConf.getUpdateSiteUrl( this ) ) );        
    }
    
    /**
     * Managed dialogs are created once per id and then reused by showDialog, so values captured
     * here, such as currentIndex, reflect the state at first display.
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
    	Dialog dialog;
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );
        switch( id ) {
        case DIALOG_NO_UPDATE:
        	builder.setIcon( android.R.drawable.ic_dialog_info )
        		.setMessage( R.string.msg_noUpdate )
               	.setPositiveButton( R.string.label_ok , new DialogInterface.OnClickListener() {
	        		public void onClick( DialogInterface dialog , int id ) {
	        			// OK still opens the sections with the kept mHostsArray, so unchanged
	        			// hosts can be applied again.
	        			startSectionActivity();
	        		}
        		} )
        		.setNegativeButton( R.string.label_cancel , new DialogInterface.OnClickListener() {
	        		public void onClick( DialogInterface dialog , int id ) {
	        		    dialog.dismiss();
	        		}
        		} );
            dialog = builder.create();
            break;
            
        case DIALOG_CHANGE_SITE:
            // Labels and values are parallel arrays: index i of one belongs to index i of the
            // other.
            final String[] updateSiteLabels = getResources().getStringArray( R.array.label_updateSites );
        	final String[] updateSites = getResources().getStringArray( R.array.value_updateSites );    	
            // The site list is not sorted, so look the current site up linearly
            int currentIndex = Arrays.asList( updateSites ).indexOf( mConf.getUpdateSiteUrl( this ) );
            
        	// currentIndex is -1 when the configured URL is not in the list, leaving no item
        	// checked.
        	builder.setIcon( android.R.drawable.ic_dialog_info )
        		.setSingleChoiceItems( updateSiteLabels, currentIndex , new DialogInterface.OnClickListener() {
	        		public void onClick( DialogInterface dialog , int optIdx ) {
	        			SharedPreferences.Editor editor = mPref.edit();
	        			// The URL is stored, not the label; drawViewComponents maps it back for
	        			// display.
	        			editor.putString( PrefKeys.KEY_UPDATE_SITE, updateSites[optIdx] );
	        			editor.commit();
	        			dialog.dismiss();
	        			drawViewComponents();
	        		}
        		} );
        	dialog = builder.create();
            break;
        case DIALOG_TOGGLE:
        	final ArrayList<String> options = new ArrayList<String>();
        	options.add( getString( R.string.label_toggleRalleBex ) );
        	options.add( getString( R.string.label_toggleOriginal ) );
        	options.add( getString( R.string.label_toggleClean ) );
        	
        	builder.setIcon( android.R.drawable.ic_dialog_info )
        		.setSingleChoiceItems( options.toArray( new String[]{} ), -1 , new DialogInterface.OnClickListener() {
	        		public void onClick( DialogInterface dialog , int optIdx ) {
	        			boolean usingStatus;
	        			// Options are matched by label text rather than by index, so the list
	        			// order does not change the outcome.
	        			if( options.get( optIdx ).equals( getString( R.string.label_toggleRalleBex ) ) ) {
	        				// Only this option marks the app's hosts as in use, restoring
	        				// HOSTS_BAK; the other two restore the original or clean copy and
	        				// clear the flag.
	        				usingStatus = true;
	        				ShellExecutor.rootCopyFile( Configuration.HOSTS_BAK, Configuration.HOSTS_SYSTEM );
	        			} else if( options.get( optIdx ).equals( getString( R.string.label_toggleOriginal ) ) ) {
	        				usingStatus = false;
	        				ShellExecutor.rootCopyFile( Configuration.HOSTS_ORIGINAL, Configuration.HOSTS_SYSTEM );
	        			} else if( options.get( optIdx ).equals( getString( R.string.label_toggleClean ) ) ) {
	        				usingStatus = false;
	        				ShellExecutor.rootCopyFile( Configuration.HOSTS_CLEAN, Configuration.HOSTS_SYSTEM );
	        			} else {
	        				throw new RalleBexException( "Unknow toggle option" );
	        			}
	        			SharedPreferences.Editor editor = mPref.edit();
	        			editor.putBoolean( PrefKeys.KEY_USING_SMART_HOSTS, usingStatus );
	        			editor.commit();
	        			dialog.dismiss();
	        			Toast.makeText( HomeActivity.this, R.string.msg_reboot, Toast.LENGTH_SHORT ).show();
	        			// Redraws so the apply button label follows the new smart-hosts flag.
	        			drawViewComponents();
	        		}
        		} );
            dialog = builder.create();
            break;
		case DIALOG_ABOUT:
			View layout = LayoutInflater.from( this ).inflate( R.layout.about_dialog, null );
			// Version name and build date fill the about text's format arguments.
			ViewHelper.setViewText( R.id.text, layout, getString( R.string.msg_about, mConf.getVersionName(), mConf.getBuildDate() ) );
		    ( (TextView) layout.findViewById( R.id.text ) ).setGravity( Gravity.LEFT );
        	
        	builder.setTitle( R.string.label_about ).setView( layout )
        		.setIcon( android.R.drawable.ic_dialog_info )
    	    	.setCancelable( true )
    	    	.setPositiveButton( R.string.label_ok , new DialogInterface.OnClickListener() {
    	    		public void onClick( DialogInterface dialog , int id ) {
    	    			dialog.dismiss();
    	    		}
    	    	} );
    		dialog = builder.create();
            break;
        case DIALOG_SELECT_EDIT:
        	final ArrayList<String> editOptions = new ArrayList<String>();
        	editOptions.add( getString( R.string.label_editSystemHosts ) );
        	editOptions.add( getString( R.string.label_editOriginalHosts ) );
        	
        	builder.setIcon( android.R.drawable.ic_dialog_info )
        		.setSingleChoiceItems( editOptions.toArray( new String[]{} ), -1 , new DialogInterface.OnClickListener() {
	        		public void onClick( DialogInterface dialog , int optIdx ) {
	        			String hostsPath;
	        			if( editOptions.get( optIdx ).equals( getString( R.string.label_editSystemHosts ) ) ) {
	        				hostsPath = Configuration.HOSTS_SYSTEM.getAbsolutePath();
	        			} else if( editOptions.get( optIdx ).equals( getString( R.string.label_editOriginalHosts ) ) ) {
	        				hostsPath = Configuration.HOSTS_ORIGINAL.getAbsolutePath();
	        			} else {
	        				throw new RalleBexException( "Unknow edit option" );
	        			}
						Intent intent = new Intent( HomeActivity.this, HostsEditorActivity.class );
						// The editor is given the chosen path in the file_path extra.
						intent.putExtra( "file_path", hostsPath );
						startActivity( intent );
	        			dialog.dismiss();
	        		}
        		} );
            dialog = builder.create();
            break;
        default:
            // Unknown ids fall back to Activity, which returns null.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.home_options_menu , menu );
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case R.id.menu_about:
			showDialog( DIALOG_ABOUT );
			break;
		case R.id.menu_help:
			startActivity( IntentHelper.getBrowserIntent( getString( R.string.msg_help_url ) ) );
			break;
		case R.id.menu_feedback:
			// Logs the hosts line count, then builds a feedback email with the app name and
			// version as subject, debug information in the body and dump files attached.
			Log.i( "hosts line count: %s" , ShellExecutor.executeRootCommand( "wc -l /etc/hosts" ) );
			Intent intent = IntentHelper.getEmailIntent( mConf.getAppName( this ) + " v" + mConf.getVersionName(),
					getString( R.string.email_reportProblem_body ) + DeviceHelper.generateDebugString( this )
					, new String[]{ "feedback@rallebex.example" }, DeviceHelper.getDumpFiles( this ) );
			startActivity( intent );
	    	break;
		default:
			break;
		}
		// Every item, handled or not, is passed on to the superclass.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onDownloadCompleted( Hosts[] hostsArray ) {
		// Null (failed or skipped download) and empty arrays are ignored.
		if( ! Utils.isEmptyArray( hostsArray ) ) {
			
			final Date lastUpdateDate;
			// A missing update date becomes now, which will not equal the stored date, so in that
			// case only the md5 can report no update.
			if( hostsArray[0].updateDate == null ) {
				hostsArray[0].updateDate = new Date();
			}
			mHostsArray = hostsArray;

			final String lastUpdateMd5 = mPref.getString( PrefKeys.KEY_LAST_UPDATE_MD5, null );
	    	long lastUpdateDateLong = mPref.getLong( PrefKeys.KEY_LAST_UPDATE_DATE , 0l );
	    	if( lastUpdateDateLong != 0 ) {
	    		lastUpdateDate = new Date( lastUpdateDateLong );
	    	} else {
	    		lastUpdateDate = null;
	    	}
	    	
			// Either match counts as no update; for example, the same md5 with a new date is still
			// treated as unchanged.
			final boolean noUpdate = ( lastUpdateMd5 != null && hostsArray[0].md5.equals( lastUpdateMd5 ) )
				|| ( lastUpdateDate != null && hostsArray[0].updateDate.equals( lastUpdateDate ) );
	    	if( noUpdate ) {
				showDialog( DIALOG_NO_UPDATE );
	    	} else {
	    		startSectionActivity();
	    	}
		}
	}
	
	/**
	 * Merges sections from every non-null Hosts into one insertion-ordered map, where later
	 * entries with the same name overwrite earlier ones. The original-hosts entry is added last,
	 * or replaces the value in place if that label already exists.
	 */
	private void startSectionActivity() {
		if( ! Utils.isEmptyArray( mHostsArray ) ) {
			final LinkedHashMap<String, String> sections = new LinkedHashMap<String, String>();
			for( Hosts hosts : mHostsArray ) {
				if( hosts != null && ! Utils.isEmptyMap( hosts.sections ) ) {
					sections.putAll( hosts.sections );
				}
			}
			sections.put( getString( R.string.label_original ), Configuration.HOSTS_ORIGINAL.getAbsolutePath() );
			
			Intent intent = new Intent( this , SectionsActivity.class );
			intent.putExtra( SectionsActivity.EXTRA_SECTIONS, sections );
			// An array of the names in insertion order is sent with the map, so the receiver has
			// the section order.
			intent.putExtra( SectionsActivity.EXTRA_SECTION_NAMES, sections.keySet().toArray( new String[]{} ) );
			// Date and md5 of the first download are passed under the last-update extras.
			intent.putExtra( SectionsActivity.EXTRA_LAST_UPDATE_DATE, mHostsArray[0].updateDate );
			intent.putExtra( SectionsActivity.EXTRA_LAST_UPDATE_MD5, mHostsArray[0].md5 );
			startActivity( intent );
		} else {
			Log.w( "mSection is empty" );
		}
	}

	/**
	 * One listener for all home buttons, dispatched by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
    	public void onClick( View v ) {
    		if( v.getId() == R.id.btn_applyRalleBex ) {
    			// Foreground mode shows progress and downloads whatever the check-update
    			// preference says; the result comes back through onDownloadCompleted.
    			DownloadHostsTask task = new DownloadHostsTask( HomeActivity.this, true );
    			task.execute();
    		} else if( v.getId() == R.id.btn_changeSite ) {
    			showDialog( DIALOG_CHANGE_SITE );
    		} else if( v.getId() == R.id.btn_toggle ) {
    			showDialog( DIALOG_TOGGLE );
    		} else if( v.getId() == R.id.btn_editHosts ) {
    			showDialog( DIALOG_SELECT_EDIT );
    		} else if( v.getId() == R.id.chk_checkUpdate ) {
    			CheckBox checkbox = (CheckBox) v;
    			SharedPreferences.Editor editor = mPref.edit();
    			// The checkbox has already toggled when onClick runs, so isChecked is the new
    			// state.
    			editor.putBoolean( PrefKeys.KEY_CHECK_UPDATE, checkbox.isChecked() );
    			editor.commit();
    		}
    	}
    };
    
    /**
     * Returns the label at the index of the first value equal to value, null if any argument is
     * null, and an empty string if nothing matches. labelsArray must be at least as long as
     * valuesArray. For example, values {a, b}, labels {A, B} and value b return B.
     */
    public static String getLabelByValueFromArray( String[] labelsArray, String[] valuesArray, String value ) {
    	
    	if( labelsArray == null || valuesArray == null || value == null ) {
    		return null;
    	}
    	
    	for( int i = 0; i < valuesArray.length; i ++ ) {
    		if( value.equals( valuesArray[i] ) ) {
    			return labelsArray[i];
    		}
    	}
    	
    	return "";
    }
}
