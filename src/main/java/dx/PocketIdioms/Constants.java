/*
 * Preference file name and keys used across the app, plus two reserved category id values, 0 and
 * -1, named for favorites and all.
 */
package dx.PocketIdioms;

public class Constants {
	public static final String PREFS_NAME = "pocketPreferences";
	public static final String KEY_QUIZ_IDIOM = "quizIdiom";
	public static final String KEY_TWITTER_SESSION = "key_twitter_session";
	
	public static final int CAT_ID_FAVORITE = 0;
	public static final int CAT_ID_ALL = -1;
}
