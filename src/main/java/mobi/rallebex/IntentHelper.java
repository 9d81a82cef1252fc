/*
 * Builds the intents the app hands to other apps: a view intent that opens a URL, and a send
 * intent for a mail with files attached.
 */
package mobi.rallebex;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class IntentHelper {

	public static Intent getBrowserIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static Intent getEmailIntent(String subject, String body, String[] to, File... attachments) {
		// SEND_MULTIPLE takes a list of stream URIs, so any number of files, none included, can be
		// attached; the rfc822 type targets mail apps.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File attachment : attachments) {
			uris.add(Uri.fromFile(attachment));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		return intent;
	}
}
