/*
 * Tests of the main activity's start-up and navigation. The ViewAnimator shows the list at 0,
 * detail at 1, quiz at 2, sharing at 3 and About at 4. The tests cover the first start, which
 * copies the bundled database to data_v2 and loads 50 of 69 idioms, plus the About links, slide
 * directions, back-button dialogs and the ad banner. They also cover carrying favorites over from
 * data_v1, recovering from a failed copy, and keeping favorites across a restart.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class EnglishIdiomsActivityTest extends AppTestCase {

	@Test
	public void startCopiesTheDatabaseAndListsAllIdioms() {
		start();

		assertTrue(activity.getDatabasePath("data_v2").exists());
		assertEquals(0, shownScreen());
		assertEquals("All ", text(R.id.bread));
		// The page label reads loaded rows over total rows: the first page of 50 out of 69.
		assertEquals("50/69 ", text(R.id.page));
		assertEquals(50, listed().size());
		assertEquals("A little bird told me", listed().get(0));
	}

	@Test
	public void aboutShowsThreeWorkingLinks() {
		start();
		openMenu().findViewById(R.id.btnAbout).performClick();
		assertEquals(4, shownScreen());
		String[] urls = new String[3];
		int[] ids = {R.id.email, R.id.myapp, R.id.pp};
		for (int i = 0; i < 3; i++) {
			TextView link = view(ids[i]);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			// Takes the first URLSpan in each link's text. The LinkMovementMethod check matters
			// because without it the spans would not respond to taps.
			urls[i] = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL();
		}
		assertTrue(urls[0].startsWith("mailto:"));
		assertEquals(activity.getString(R.string.store_url), urls[1]);
		assertTrue(urls[2].startsWith("https://"));
	}

	/** Where the screen coming in starts, in widths of its parent. */
	private float slidesInFrom() {
		Animation in = ((ViewAnimator) view(R.id.animator)).getInAnimation();
		// The view is 10 by 10 inside a 100 by 100 parent. RELATIVE_TO_PARENT values scale by the
		// parent's width, so dividing the start translation by 100 gives back fromX: 1 for
		// in-from-right and -1 for in-from-left.
		in.initialize(10, 10, 100, 100);
		in.setStartTime(0);
		Transformation at = new Transformation();
		// Sampling at the start time gives zero progress, so the matrix holds the starting offset.
		in.getTransformation(0, at);
		float[] values = new float[9];
		at.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X] / 100;
	}

	private AlertDialog backAsks(String question) {
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(question, shadowOf(ask).getMessage().toString());
		return ask;
	}

	private void answer(AlertDialog ask, int button) {
		ask.getButton(button).performClick();
		idle();
	}

	@Test
	public void backStepsUpAndSlides() {
		start();
		tapIdiom("Cut corners");
		assertEquals(1, slidesInFrom(), 0.001);
		// This opens the sharing screen. Back then returns to the detail screen, which slides in
		// from the left this time.
		view(R.id.twitButton).performClick();
		activity.onBackPressed();
		assertEquals(1, shownScreen());
		assertEquals(-1, slidesInFrom(), 0.001);
		activity.onBackPressed();
		assertEquals(0, shownScreen());

		openMenu().findViewById(R.id.btnAbout).performClick();
		// From About, back goes straight to the list rather than asking.
		activity.onBackPressed();
		assertEquals(0, shownScreen());

		openMenu().findViewById(R.id.btnQuiz).performClick();
		// In "Stop the quiz?" the positive button keeps the quiz on screen 2 and the negative
		// button ends it. The exit dialog below follows the same pattern, where the negative
		// button finishes the activity.
		answer(backAsks("Stop the quiz?"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shownScreen());
		answer(backAsks("Stop the quiz?"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, shownScreen());
	}

	@Test
	public void backOnTheListAsksBeforeExiting() {
		start();
		answer(backAsks("Exit English Idioms?"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
		answer(backAsks("Exit English Idioms?"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBannerShowsOnlyOnceTheAdHasLoaded() {
		// Only create() is run, so the banner can be checked before the lifecycle continues. It is
		// expected to stay GONE until the looper runs after resume.
		controller = Robolectric.buildActivity(EnglishIdiomsActivity.class).create();
		activity = controller.get();
		assertEquals(View.GONE, view(R.id.adView).getVisibility());
		controller.start().resume().visible();
		idle();
		assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
	}

	@Test
	public void anUpgradeCarriesTheOldFavoritesOverByText() throws Exception {
		// Builds a version-1 database by hand whose favorites point at idiom ids. The test expects
		// favorites to be matched by idiom text: id 7 has no match in the new data and is dropped,
		// and id 8 was never a favorite.
		File old = RuntimeEnvironment.getApplication().getDatabasePath("data_v1");
		old.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(old, null);
		v1.execSQL("create table idiom (id integer, idiom text, explain text, category_id integer)");
		v1.execSQL("create table favorite (idiom_id integer, created text)");
		v1.execSQL("insert into idiom values (5, 'Don''t cry over spilt milk', '', 4), (6, 'Cut corners', '', 7), (7, 'Not in version 2', '', 2), (8, 'Go bananas', '', 4)");
		v1.execSQL("insert into favorite values (5, '2020-01-01'), (6, '2020-01-02'), (7, '2020-01-03')");
		v1.close();
		File unversioned = RuntimeEnvironment.getApplication().getDatabasePath("data");
		// An empty file under the unversioned name "data", which the start is expected to delete.
		new FileOutputStream(unversioned).close();

		start();
		openMenu().findViewById(R.id.btnFav).performClick();
		assertEquals(Arrays.asList("Cut corners", "Don't cry over spilt milk"), listed());
		assertFalse(unversioned.exists());
	}

	@Test
	public void aFailedCopyLeavesNoDatabaseSoTheNextStartCopiesAgain() {
		// An empty AssetManager means the bundled database cannot be read, so the copy fails. The
		// test expects no partial data_v2 file to be left, so the next real start copies again and
		// lists 50/69.
		Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return new AssetManager();
			}
		};
		IdiomData failed = new IdiomData(noAssets);
		failed.checkDatabase();
		assertFalse(noAssets.getDatabasePath("data_v2").exists());

		start();
		assertEquals("50/69 ", text(R.id.page));
	}

	@Test
	public void aStartWithTheCurrentDatabaseKeepsItsFavorites() throws Exception {
		start();
		IdiomData.instance(activity).insertFavorite(3);
		// Destroying the activity and clearing the statics stands for a process restart. The
		// data_v2 file stays, and so does its favorite.
		controller.pause().stop().destroy();
		freshProcess();

		start();
		assertEquals(1, IdiomData.instance(activity).countFavorites(null));
	}
}
