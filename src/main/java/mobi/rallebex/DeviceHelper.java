/*
 * Builds the two parts of a problem report: a block of app and device facts, and a zip of
 * whichever hosts files exist. getDumpFiles copies each hosts file into a fresh dump folder under
 * the temp folder, then zips that folder into the cache folder under a timestamp name.
 */
package mobi.rallebex;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class DeviceHelper {

	/**
	 * The device and app facts appended to a problem report.
	 */
	public static String generateDebugString(Context context) {
		// The order of these arguments must match the placeholders of the email_debug string.
		Configuration conf = Configuration.getInstance(context);
		return context.getString(R.string.email_debug, conf.getVersionName(), conf.getBuildNum(),
				Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
				ShellExecutor.isRootedDevice());
	}

	/**
	 * Packs the hosts files that exist into one zip in the cache folder and returns it.
	 */
	public static File getDumpFiles(Context context) {
		Configuration conf = Configuration.getInstance(context);
		File dumpDir = new File(conf.getTempDir(), "dump");
		// Cleared first so that a file from an earlier dump that no longer exists on the device is
		// not zipped again.
		Utils.deleteFolder(dumpDir);
		dumpDir.mkdirs();
		for (File hosts : new File[] { Configuration.HOSTS_SYSTEM, Configuration.HOSTS_ORIGINAL,
				Configuration.HOSTS_CLEAN, Configuration.HOSTS_BAK }) {
			if (Utils.isExistedFile(hosts)) {
				Utils.bytesToFile(Utils.fileToBytes(hosts), new File(dumpDir, hosts.getName()));
			}
		}
		File zipFile = new File(conf.getCacheDir(), CompressionHelper.getTimestamp() + CompressionHelper.ZIP_EXTENSION);
		return CompressionHelper.packageFolders(new String[] { dumpDir.getAbsolutePath() }, zipFile.getAbsolutePath());
	}
}
