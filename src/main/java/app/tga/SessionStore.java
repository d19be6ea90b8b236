package app.tga;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored Facebook sign-in session, kept in its own SharedPreferences file.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";

	/**
	 * Removes everything stored for the session; called on logout.
	 */
	public static void clear(Context c) {
		SharedPreferences.Editor editor = c.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
