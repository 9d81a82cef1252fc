/*
 * Process-wide settings holder. init loads a Configuration class named after the running package
 * by reflection, fills version strings from the package info and resources, and creates the home,
 * cache and temp folders on external storage. It also checks for a separate key package to set the
 * donated flag. getInstance(Context) creates the shared instance lazily, while getInstance() only
 * returns it and throws until init has run, so code without a Context depends on an earlier
 * initialising call. The update site is read from and stored in default preferences.
 */
package mobi.rallebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class Configuration {
    public static final String TAG = "RalleBex";
    public static final String URL_MVPS_ADS_BLOCKING_HOSTS = "http://www.mvps.org/winhelp2002/hosts.txt";
    public static final String URL_SMART_HOSTS_ADFREE_HOSTS = "http://adlist.example/android_adfree_hosts";
    public static final String CONTACT_SUPPORT = "contact@mail.example";

    public static final File HOSTS_SYSTEM = new File("/system/etc/hosts");
    public static final File HOSTS_ORIGINAL = new File("/system/etc/hosts_orig");
    public static final File HOSTS_CLEAN = new File("/system/etc/hosts_clean");
    public static final File HOSTS_BAK = new File("/system/etc/hosts_bak");

    public static final String KEY_PACKAGE = "mobi.rallebex.adfree.plugin";
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "rallebex.db";

    /**
     * Shared instance set by init; each call to init replaces it with a new object.
     */
    private static Configuration instance;

    protected String mPackageName;
    protected String mMainVersion;
    protected String mVersionName;
    protected String mBuildNum;
    protected String mBuildDate;
    protected File mHomeDir;
    protected File mCacheDir;
    protected File mTempDir;
    private boolean mDebuggable;
    private boolean mIsDonatedVersion;
    private String mUpdateSiteUrl;
    private String mAppName;

    protected Configuration() {
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getMainVersion() {
        return mMainVersion;
    }

    public String getBuildNum() {
        return mBuildNum;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getBuildDate() {
        return mBuildDate;
    }

    public File getHomeDir() {
        return mHomeDir;
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public File getTempDir() {
        return mTempDir;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    /**
     * The class loaded is the package name plus ".Configuration", so "mobi.rallebex" yields
     * "mobi.rallebex.Configuration". Any failure, including a missing class or package lookup
     * error, is wrapped in RalleBexException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Configuration> T init(Context context) {
        try {
            String packageName = context.getPackageName();
            // Instantiates the Configuration class of the running package.
            Class<? extends Configuration> confClass = (Class<? extends Configuration>) Class.forName(packageName
                    + "." + Configuration.class.getSimpleName());
            instance = confClass.newInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            instance.mVersionName = packageInfo.versionName;
            instance.mBuildNum = context.getString(R.string.build_num);
            instance.mMainVersion = context.getString(R.string.build_version);
            instance.mBuildDate = context.getString(R.string.build_date);
            instance.mPackageName = packageName;

            instance.mHomeDir = Environment.getExternalStoragePublicDirectory("RalleBex");
            if (!instance.mHomeDir.exists()) {
                instance.mHomeDir.mkdirs();
            }
            // An empty ".nomedia" file tells Android media scanners to skip the files in this
            // folder.
            File nomediaIndicator = new File(instance.mHomeDir, ".nomedia");
            if (!nomediaIndicator.exists()) {
                nomediaIndicator.createNewFile();
            }
            instance.mCacheDir = new File(instance.mHomeDir, ".caches");
            if (!instance.mCacheDir.exists()) {
                instance.mCacheDir.mkdirs();
            }
            instance.mTempDir = new File(instance.mHomeDir, ".tmp");
            if (!instance.mTempDir.exists()) {
                instance.mTempDir.mkdirs();
            } else {
                // An existing temp folder is cleared through clearTempFolder, so leftovers from an
                // earlier run are discarded.
                instance.clearTempFolder();
            }

            // The debuggable flag is read from the installed application's flags at run time.
            instance.mDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            // The donated version is unlocked by an installed key package.
            try {
                PackageInfo keyAppInfo = context.getPackageManager().getPackageInfo(KEY_PACKAGE,
                        PackageManager.GET_META_DATA);
                // Looking up an absent package throws NameNotFoundException, which is handled
                // next; only the presence of the key package is tested.
                instance.mIsDonatedVersion = (keyAppInfo != null);
            } catch (PackageManager.NameNotFoundException e) {
                instance.mIsDonatedVersion = false;
            }
        } catch (Exception e) {
            throw new RalleBexException("Initial Configuration Failed.", e);
        }
        return (T) instance;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Configuration> T getInstance(Context context) {
        if (instance == null) {
            // Creates the instance on first use; later calls ignore the context.
            init(context);
        }
        return (T) instance;
    }

    /**
     * The unchecked cast to T fails with a ClassCastException at the caller if T is not the class
     * that init loaded.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Configuration> T getInstance() {
        if (instance == null) {
            throw new RalleBexException("Configuration is not initialized.");
        }
        return (T) instance;
    }

    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * The name is built once and cached: app_name "X" with main version "1.2" gives "X 1.2", plus
     * " Donated Version" when the key package was found. Later changes are not reflected.
     */
    public String getAppName(final Context context) {
        if (mAppName == null) {
            mAppName = context.getString(R.string.app_name) + " " + getMainVersion();
            if (mIsDonatedVersion) {
                mAppName += " Donated Version";
            }
        }
        return mAppName;
    }

    /**
     * Returns whatever getUpdateSiteUrl last stored in this instance, so it is null until that
     * method has run.
     */
    public String getServerUrl() {
        return mUpdateSiteUrl;
    }

    public String getUpdateSiteUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mUpdateSiteUrl = pref.getString(PrefKeys.KEY_UPDATE_SITE, null);
        // An empty or missing preference falls back to the first configured site, which is then
        // saved so later calls read it from preferences.
        if (Utils.isEmptyString(mUpdateSiteUrl)) {
            String[] sites = context.getResources().getStringArray(R.array.value_updateSites);
            mUpdateSiteUrl = sites[0];

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PrefKeys.KEY_UPDATE_SITE, mUpdateSiteUrl);
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            editor.commit();
        }
        return mUpdateSiteUrl;
    }

    public void clearTempFolder() {
        Log.d("Recycle temporary folder.");
        Utils.deleteFolder(getTempDir());
    }

    public void clearCacheFolder() {
        Log.d("Recycle cache folder.");
        Utils.deleteFolder(getCacheDir());
    }

    public boolean isFirstTimeRunning(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String lastUpdateMD5 = pref.getString(PrefKeys.KEY_LAST_UPDATE_MD5, null);
        // A first run is recognised by the absence of a stored hosts MD5, the same key the update
        // check compares against.
        return (lastUpdateMD5 == null);
    }
}
