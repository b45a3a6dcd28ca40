/*
 * Tests of the sharing screen (screen 3) for Facebook and Twitter: the preview text, the message
 * limits, the connection check, sign-in and re-sign-in, posting and error toasts. They also cover
 * how a Twitter session is saved in preferences and restored after a restart. Posts are read back
 * from the static lists on GraphApi and StatusesService, which AppTestCase empties before each
 * test.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.easy.facebook.android.apicall.GraphApi;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.services.StatusesService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SharingTest extends AppTestCase {
	/**
	 * The stored explanation of "Once in a blue moon", with its labels kept, as it appears in both
	 * the preview and the posted text.
	 */
	private static final String EXPLAIN = "Meaning: very rarely.\nExample: We only eat out once in a blue moon.";

	private void shareOn(int button) {
		tapIdiom("Once in a blue moon");
		view(button).performClick();
		assertEquals(3, shownScreen());
	}

	private void post(String message) {
		((EditText) view(R.id.sharing_message)).setText(message);
		view(R.id.sharing_post).performClick();
	}

	/**
	 * Polls until the toast appears, then asserts, so a timeout fails with the expected text in
	 * the message.
	 */
	private void awaitToast(String toast) throws InterruptedException {
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static SharedPreferences appPreferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void facebookSignsInThenPostsAndASecondPostNeedsNoSignIn() throws Exception {
		start();
		shareOn(R.id.faceButton);
		assertEquals("Post to Facebook", text(R.id.sharing_title));
		// The Facebook preview is the quoted idiom, a dashed line and the explanation, and the
		// character note stays hidden.
		assertEquals("\"Once in a blue moon\"\n-----------------\n" + EXPLAIN, text(R.id.sharing_content));
		assertEquals(View.GONE, view(R.id.sharing_note).getVisibility());

		post("So true");
		awaitToast("Posted to Facebook");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The posted text is the user's message, the dashed line, an "Idiom: " line and the
		// explanation. The progress dialog must be dismissed by the time the toast shows.
		assertEquals(Arrays.asList("So true\n-----------------\nIdiom: Once in a blue moon\n" + EXPLAIN), GraphApi.posted);

		post("");
		await(() -> GraphApi.posted.size() == 2);
		// With an empty message only the idiom block is posted, with no separator. The single
		// token means no second sign-in took place.
		assertEquals("Idiom: Once in a blue moon\n" + EXPLAIN, GraphApi.posted.get(1));
		assertEquals(1, GraphApi.validTokens.size());
	}

	@Test
	public void withNoConnectionPostOnlyTellsSo() {
		start();
		shareOn(R.id.faceButton);
		// With no active network, Utils.hasConnection returns false, and the post is expected to
		// stop at a toast with no sign-in.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		post("So true");
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(GraphApi.posted.isEmpty());
		assertTrue(GraphApi.validTokens.isEmpty());
	}

	@Test
	public void aRefusedTokenSignsInAgainAndPostsThePendingMessageButOtherErrorsAreShown() throws Exception {
		start();
		shareOn(R.id.faceButton);
		post("First");
		awaitToast("Posted to Facebook");
		// Clearing the valid tokens makes the saved token be refused. The next post is expected to
		// sign in again and then send the pending "Second" message.
		GraphApi.validTokens.clear();
		ShadowToast.reset();

		post("Second");
		awaitToast("Posted to Facebook");
		assertEquals(2, GraphApi.posted.size());
		assertTrue(GraphApi.posted.get(1).startsWith("Second\n"));
		assertEquals(1, GraphApi.validTokens.size());

		// An empty status sent directly is expected to surface the server's error, code 100, as a
		// toast without signing in again.
		activity.facebook.postStatusUpdate("");
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("code\":100"));
		assertEquals(1, GraphApi.validTokens.size());
		assertEquals(2, GraphApi.posted.size());
	}

	@Test
	public void activityResultsGoToTwitterByRequestCodeAndOtherwiseToFacebook() {
		start();
		// A result carrying the Twitter auth client's request code goes to Twitter, and any other
		// code, such as 64206 here, goes to Facebook, which then holds a token.
		activity.onActivityResult(new com.twitter.sdk.android.core.identity.TwitterAuthClient().getRequestCode(), Activity.RESULT_OK, null);
		assertTrue(GraphApi.validTokens.isEmpty());
		activity.onActivityResult(64206, Activity.RESULT_OK, null);
		assertEquals(1, GraphApi.validTokens.size());
	}

	@Test
	public void twitterSignsInSavesTheSessionTweetsAndANewStartRestoresIt() throws Exception {
		start();
		shareOn(R.id.twitButton);
		assertEquals("Post to Twitter", text(R.id.sharing_title));
		assertEquals("\"Once in a blue moon\"", text(R.id.sharing_content));
		// The quoted idiom plus the suffix is 51 characters, and 23 more are set aside for the
		// link, so room = 140 - 74 = 66.
		int room = 140 - ("\"Once in a blue moon\" – learn it in English Idioms ".length() + 23);
		assertEquals(View.VISIBLE, view(R.id.sharing_note).getVisibility());
		assertEquals("You can add up to " + room + " characters.", text(R.id.sharing_note));
		EditText message = view(R.id.sharing_message);
		message.setText("x".repeat(200));
		// An input filter cuts the 200 typed characters down to the room.
		assertEquals(room, message.length());

		post("Love it");
		awaitToast("Tweet posted");
		String url = activity.getString(R.string.store_url);
		// The tweet is the message, a newline, the unquoted idiom with the suffix, and the store
		// URL.
		assertEquals(Arrays.asList("Love it\nOnce in a blue moon – learn it in English Idioms " + url), StatusesService.posted);
		String saved = appPreferences().getString(Constants.KEY_TWITTER_SESSION, null);
		// The session is saved as Gson JSON under KEY_TWITTER_SESSION.
		assertTrue(new Gson().fromJson(saved, TwitterSession.class).getAuthToken().token.length() > 0);

		controller.pause().stop().destroy();
		freshProcess();
		ShadowToast.reset();
		start();
		shareOn(R.id.twitButton);
		// After the simulated restart, the session is expected back from preferences, so the tweet
		// needs no sign-in and the saved string stays the same.
		assertTrue(TwitterCore.getInstance().getSessionManager().getActiveSession() != null);
		post("Again");
		awaitToast("Tweet posted");
		assertEquals(2, StatusesService.posted.size());
		assertEquals(saved, appPreferences().getString(Constants.KEY_TWITTER_SESSION, null));
	}

	@Test
	public void aTweetsFailureShowsTheServersMessage() throws Exception {
		start();
		shareOn(R.id.twitButton);
		EditText message = view(R.id.sharing_message);
		// Removing the filters lets 100 characters through, so the tweet passes 140 and the toast
		// shows the server's message.
		message.setFilters(new InputFilter[0]);
		post("x".repeat(100));
		awaitToast("Status is over 140 characters.");
		assertTrue(StatusesService.posted.isEmpty());
	}

	@Test
	public void aSavedSessionThatCannotBeParsedSignsInAgain() throws Exception {
		// A saved value that cannot be parsed as a session must lead to a fresh sign-in, which
		// overwrites it.
		appPreferences().edit().putString(Constants.KEY_TWITTER_SESSION, "not a session").commit();
		start();
		shareOn(R.id.twitButton);
		post("Hello");
		awaitToast("Tweet posted");
		assertNotEquals("not a session", appPreferences().getString(Constants.KEY_TWITTER_SESSION, null));
	}
}
