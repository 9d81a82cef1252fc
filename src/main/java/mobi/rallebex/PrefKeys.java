package mobi.rallebex;

/**
 * Preference key names. The stored strings persist on the device, so renaming one loses values
 * already saved under it; constant names need not match them, as KEY_USING_SMART_HOSTS shows.
 */
public class PrefKeys {
	public static final String DEFAULT_VALUE = "unknown";
	/**
	 * Boolean. Used to indicate current using hosts type(Original or
	 * RalleBex).<br/>
	 * Original: <b>false</b><br/>
	 * RalleBex: <b>true</b>
	 */
	public static final String KEY_USING_SMART_HOSTS = "key_current_hosts_type";
	/**
	 * Used to save user action of checking update.
	 */
	public static final String KEY_CHECK_UPDATE = "key_check_update";
	/**
	 * Used to indicate current update site.
	 */
	public static final String KEY_UPDATE_SITE = "key_update_site";
	/**
	 * Long. RW. Date of last update
	 */
	public static final String KEY_LAST_UPDATE_DATE = "key_last_update_date";
	/**
	 * String. RW. MD5 of last update
	 */
	public static final String KEY_LAST_UPDATE_MD5 = "key_last_update_md5";
	/**
	 * Boolean. For release note
	 */
	public static final String KEY_RELEASE_NOTE_SHOWED = "key_release_note_showed";
}
