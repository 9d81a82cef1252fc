/*
 * Fetches the hosts file from the configured update site on a background thread, wraps it in a
 * one-element Hosts array and passes it to the creating Context, which must implement TaskHandler
 * or the constructor's cast throws ClassCastException. In foreground mode it shows a progress
 * dialog and always downloads; in background mode it runs only when the check-update preference is
 * on.
 */
package mobi.rallebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public class DownloadHostsTask extends AsyncTask<Void, Integer, Hosts[]> {
	
	public interface TaskHandler {
		
		void onDownloadCompleted( Hosts[] hostsArray );
	}
	
	private TaskHandler mHandler;	
	private Context mContext;
	private Configuration mConf;
	private SharedPreferences mPref;
	private boolean mForeground;

	public DownloadHostsTask() {
		super();
	}

	public DownloadHostsTask( Context context, boolean foreground ) {
		super();
		this.mContext = context;
		this.mHandler = (TaskHandler) context;
		this.mForeground = foreground;
		this.mConf = Configuration.getInstance( context );
		this.mPref = PreferenceManager.getDefaultSharedPreferences( context );
	}

	@Override
	protected Hosts[] doInBackground( Void... params ) {
		
		// Returning null still lets onPostExecute run, so the handler receives null and must read
		// it as nothing downloaded.
		if( ! mForeground && ! mPref.getBoolean( PrefKeys.KEY_CHECK_UPDATE , false ) ) {
			return null;
		}
		
		if( mForeground ) {
			ViewHelper.showProgressDialog( mContext, mContext.getString( R.string.msg_checkingUpdate ) );
		}
		Hosts[] hostsArray;
		try {
			hostsArray = new Hosts[1];
			Log.d( "Downloading hosts file from URL: %s" , mConf.getUpdateSiteUrl( mContext ) );
			byte[] rawData = HttpHelper.simpleHttpRequest( mConf.getUpdateSiteUrl( mContext ) );
			hostsArray[0] = new Hosts( mContext.getString( R.string.app_name ) , new String( rawData ) );
			Log.d( "Download hosts file successed with md5 %s, size %s" , hostsArray[0].md5 , rawData.length );
			
		} catch (RalleBexException e) {
			Log.e( "Download hosts failed." , e );
			// A failed download yields null, the same value the handler gets when background
			// checking is switched off.
			hostsArray = null;
			if( mForeground ) {
				ViewHelper.dismissProgressDialog();
				ViewHelper.showAlertDialog( mContext , mContext.getString( R.string.title_error ) 
					, mContext.getString( R.string.error_downloadFailed, e.getMessage() ) 
					, mContext.getString( R.string.label_cancel ) , null );
			}
		}
		return hostsArray;
	}
	
	@Override
	protected void onPostExecute( Hosts[] hostsArray ) {
		// Dismissed on every path, including success, where doInBackground leaves the dialog open.
		ViewHelper.dismissProgressDialog();
		mHandler.onDownloadCompleted( hostsArray );
	}
}
