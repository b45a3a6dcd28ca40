/*
 * Tests of the detail screen (screen 1) that a row tap opens. They cover the HTML explanation
 * loaded into the WebView, the favorite star and its effect on the favorites list, the favorite
 * writes in IdiomData, the share chooser built by Utils.shareExcludingApp, and
 * Utils.splitNonEmpty.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestCase {

	private String explanationShown() {
		// Reads the data passed to the WebView's most recent loadData call, so it reflects the
		// idiom shown last.
		return shadowOf((WebView) view(R.id.detail_explain)).getLastLoadData().data;
	}

	private int star() {
		// Compares backgrounds by the drawable resource id they were built from, for example
		// R.drawable.star_gold after a favorite is added.
		return shadowOf(view(R.id.favButton).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aRowsTapShowsTheIdiomItsCategoryAndTheFormattedExplanation() {
		start();
		tapIdiom("Break a leg");
		assertEquals(1, shownScreen());
		assertEquals("Break a leg", text(R.id.detail_idiom));
		assertEquals("Body", text(R.id.detail_category));
		assertEquals(R.drawable.star_gray, star());
		String html = explanationShown();
		// The expected HTML has the meaning in bold ending with <br />. It is followed by Example
		// and Notes headings, each marked with a diamond and a non-breaking space, whose bodies
		// sit in light-gray divs. Only the start of the Notes text is checked.
		assertTrue(html, html.contains("<b>good luck (said to someone before a performance).<br /></b></div>"
				+ "<b>\u2666&nbsp;Example:</b><div style='color:#d3d3d3'>Break a leg tonight!<br /></div>"
				+ "<b>\u2666&nbsp;Notes:</b><div style='color:#d3d3d3'>Actors think"));
	}

	@Test
	public void eachMeaningIsBoldAndPlainTextStaysAsItIs() {
		start();
		pickLetter("T");
		tapIdiom("Take off");
		String html = explanationShown();
		assertTrue(html, html.contains("<b>(of a plane) to leave the ground and begin to fly.<br /></b>"));
		assertTrue(html, html.contains("<b>to become successful very quickly.<br /></b>"));
		// The "Meaning:" labels are stripped and each meaning becomes its own bold block.
		assertFalse(html, html.contains("Meaning:"));

		activity.onBackPressed();
		pickLetter("N");
		tapIdiom("Nest egg");
		// An explanation with no labels is expected as plain text inside a white-styled div.
		assertTrue(explanationShown().contains("color:white;'>An amount of money that someone has saved for the future.</div>"));
	}

	@Test
	public void theStarTogglesAFavoriteAndAChangeRefreshesTheFavoritesList() {
		start();
		IdiomData data = IdiomData.instance(activity);
		tapIdiom("Cut corners");
		// The first click adds the favorite, and the second click on the same idiom below removes
		// it.
		view(R.id.favButton).performClick();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_gold, star());
		assertEquals(1, data.countFavorites(null));

		activity.onBackPressed();
		openMenu().findViewById(R.id.btnFav).performClick();
		assertEquals("Favorites ", text(R.id.bread));
		assertEquals(Arrays.asList("Cut corners"), listed());

		tapIdiom("Cut corners");
		assertEquals(R.drawable.star_gold, star());
		view(R.id.favButton).performClick();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_gray, star());
		assertEquals(0, data.countFavorites(null));
		// Removing a favorite while viewing the favorites list is expected to refresh that list at
		// once, leaving it empty with the page reading "0/0 ".
		assertEquals(0, listed().size());
		assertEquals("0/0 ", text(R.id.page));
	}

	@Test
	public void aFavoriteIsWrittenOncePerIdiom() {
		start();
		IdiomData data = IdiomData.instance(activity);
		// The first insert returns a positive row id and the duplicate returns -1, as SQLite
		// inserts do on failure. removeFavorite returns the number of rows deleted, so it gives 1
		// and then 0.
		assertTrue(data.insertFavorite(7) > 0);
		assertEquals(-1, data.insertFavorite(7));
		assertEquals(1, data.countFavorites(null));
		assertEquals(1, data.removeFavorite(7));
		assertEquals(0, data.removeFavorite(7));
	}

	/**
	 * The activity name is the package plus ".Send", which is exactly the ComponentName expected
	 * in the exclusion list.
	 */
	private static ResolveInfo sender(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		return info;
	}

	@Test
	public void shareOffersTheTextToOtherAppsButTwitters() {
		start();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Two apps take the text/plain send intent, but only com.twitter.android matches the
		// excluded prefix.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sender("com.twitter.android"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sender("org.example.mail"));
		tapIdiom("In a nutshell");
		view(R.id.shareButton).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("text/plain", shared.getType());
		assertEquals("Idiom: In a nutshell\nMeaning: in a few words; briefly.\nExample: In a nutshell, we need more time.",
				shared.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new Object[] {new ComponentName("com.twitter.android", "com.twitter.android.Send")},
				chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
	}

	@Test
	public void splitNonEmptyTakesTheSeparatorLiterallyAndDropsEmptyParts() {
		// "..a....b.." splits on the literal ".." into "", "a", "", "b" (String.split drops
		// trailing empties), and dropping the empty parts leaves [a, b]. Splitting "" yields [""],
		// which is dropped, giving an empty array.
		assertArrayEquals(new String[] {"a", "b"}, Utils.splitNonEmpty("..a....b..", ".."));
		assertArrayEquals(new String[] {"a "}, Utils.splitNonEmpty("Meaning: a Meaning: ", "Meaning: "));
		assertArrayEquals(new String[0], Utils.splitNonEmpty("", "x"));
	}
}
