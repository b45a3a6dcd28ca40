/*
 * Base class for the Robolectric tests. Before each test it empties the static lists that record
 * posts and valid tokens, and it resets the static singletons that a new process would not have.
 * start() then builds EnglishIdiomsActivity through its lifecycle to a visible state. The helpers
 * read the activity's views by id, drive the menu dialog and the idiom list, and pump the main
 * looper. Subclasses must call start() before any view helper, because each helper reads through
 * the activity field.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.easy.facebook.android.apicall.GraphApi;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.services.StatusesService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a fresh process would, and reads its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Kept so a test can pause, stop and destroy the activity, then call start() again as if after
	 * a restart.
	 */
	protected ActivityController<EnglishIdiomsActivity> controller;
	protected EnglishIdiomsActivity activity;

	@Before
	public void freshServers() {
		// These static lists outlive a single test, so without this step posts and tokens from an
		// earlier test would be counted in the next one.
		GraphApi.validTokens.clear();
		GraphApi.posted.clear();
		StatusesService.posted.clear();
	}

	/** What a new process of the app starts without; its files and preferences stay. */
	@Before
	public void freshProcess() throws Exception {
		// Only in-memory statics are reset. Database files and shared preferences on disk stay, so
		// a second start() in the same test sees them as a restarted app would.
		clearStatic(IdiomData.class, "dbHelper");
		clearStatic(TwitterCore.class, "instance");
		QuizEngine.mQuizEngine = null;
	}

	/**
	 * Writes null into a static field found by name; the null receiver works only for static
	 * fields. An unknown name throws NoSuchFieldException, and setAccessible lets the write reach
	 * a non-public field.
	 */
	static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected void start() {
		controller = Robolectric.buildActivity(EnglishIdiomsActivity.class).setup();
		activity = controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what waits on the main thread until the condition holds, for up to five seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms make the five-second limit, and the loop stops early once the
		// condition holds. A timeout does not fail the test; callers assert afterwards. The last
		// idle() runs work posted during the final sleep.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected int shownScreen() {
		return ((ViewAnimator) view(R.id.animator)).getDisplayedChild();
	}

	protected Dialog openMenu() {
		view(R.id.catButton).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	protected void pickLetter(String letter) {
		GridView grid = openMenu().findViewById(R.id.abcGrid);
		// The position is the letter's index in the alphabet, so "K" gives 10. The assertion
		// checks that the adapter's button at that position really carries that letter.
		View button = grid.getAdapter().getView("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter), null, grid);
		assertEquals(letter, ((Button) button).getText());
		button.performClick();
	}

	protected void tapIdiom(String idiom) {
		ListView list = view(R.id.idiomList);
		// Only rows the adapter has already loaded can be found. A missing idiom fails with its
		// own text as the message.
		int position = listed().indexOf(idiom);
		assertTrue(idiom, position >= 0);
		list.performItemClick(null, position, position);
	}

	/** The idioms that the list holds, in order. */
	protected List<String> listed() {
		ListView list = view(R.id.idiomList);
		List<String> idioms = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is cast to Idiom, so this breaks if the list ever holds another
			// type.
			idioms.add(((Idiom) list.getAdapter().getItem(i)).idiom);
		}
		return idioms;
	}
}
