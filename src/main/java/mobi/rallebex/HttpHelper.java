/*
 * Fetches a URL with a plain GET and returns the whole response body as bytes, turning every
 * failure into an unchecked RalleBexException.
 */
package mobi.rallebex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/**
	 * Returns the body of an HTTP GET. Any failure, a status other than 200 included, is a
	 * RalleBexException whose message says why.
	 */
	public static byte[] simpleHttpRequest(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int status = conn.getResponseCode();
			// Checked before the body is read, because for an error status getInputStream would
			// throw, and this way the message carries the status and reason. This exception is not
			// an IOException, so it passes the catch below unchanged, while finally still
			// disconnects.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RalleBexException("HTTP " + status + " " + conn.getResponseMessage() + " from " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the body.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RalleBexException(e.toString(), e);
		} finally {
			Utils.closeStream(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
