/*
 * Tests of the idiom list screen and the menu dialog that picks its mode: search text, a letter, a
 * category, phrasal verbs, all idioms or favorites. They also cover paging in steps of 50 rows and
 * the IdiomData count and fetch queries behind each mode.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class IdiomListTest extends AppTestCase {

	/**
	 * Setting the text fires the search box's listeners. The filtered list only appears after
	 * later main-looper work, which is why the tests call await.
	 */
	private void type(String text) {
		((EditText) view(R.id.searchBox)).setText(text);
	}

	@Test
	public void searchRerunsTheCurrentModeAfterThePauseAndClearBringsItBack() throws Exception {
		start();
		pickLetter("B");
		type("the");
		assertEquals(View.VISIBLE, view(R.id.btnClear).getVisibility());
		// Just after typing, the list still holds all 9 B idioms because the search has not run
		// yet.
		assertEquals(9, listed().size());

		// Search combines with the current letter: 5 of the 9 B idioms contain "the", and the
		// breadcrumb keeps "Start with B ".
		await(() -> listed().size() == 5);
		assertEquals(Arrays.asList("Back to the drawing board", "Break the bank", "Break the ice",
				"Bring home the bacon", "Burn the midnight oil"), listed());
		assertEquals("Start with B ", text(R.id.bread));
		assertEquals("5/5 ", text(R.id.page));

		view(R.id.btnClear).performClick();
		assertEquals("", text(R.id.searchBox));
		assertEquals(View.GONE, view(R.id.btnClear).getVisibility());
		await(() -> listed().size() == 9);
		assertEquals("9/9 ", text(R.id.page));
	}

	@Test
	public void searchFindsTextWithAnApostropheAndTakesBlankTextAsNoSearch() throws Exception {
		start();
		// Text with an apostrophe must search without error and is expected to match 4 idioms.
		type("someone's");
		await(() -> listed().size() == 4);
		assertEquals("Pull someone's leg", listed().get(0));

		// Whitespace-only text counts as no search, so the clear button stays hidden and the full
		// first page comes back.
		type("   ");
		assertEquals(View.GONE, view(R.id.btnClear).getVisibility());
		await(() -> listed().size() == 50);
		assertEquals("50/69 ", text(R.id.page));
	}

	@Test
	public void aLetterListsTheIdiomsThatStartWithIt() {
		start();
		pickLetter("K");
		assertEquals(Arrays.asList("Keep an eye on", "Kill two birds with one stone"), listed());
		assertEquals("Start with K ", text(R.id.bread));
		assertEquals("2/2 ", text(R.id.page));

		GridView grid = openMenu().findViewById(R.id.abcGrid);
		// Passes the view built for position 0 as the recycled view for position 24. This checks
		// that both the text and the click handler are rebound to "Y" instead of keeping "A".
		Button recycled = (Button) grid.getAdapter().getView(24, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("Y", recycled.getText());
		recycled.performClick();
		assertEquals("Start with Y ", text(R.id.bread));
		assertEquals("1/1 ", text(R.id.page));
	}

	@Test
	public void theCategoryTabListsCategoriesButPhrasalVerbsAndATapListsOne() {
		start();
		Dialog menu = openMenu();
		ListView categories = menu.findViewById(R.id.catList);
		GridView letters = menu.findViewById(R.id.abcGrid);
		assertEquals(View.VISIBLE, categories.getVisibility());
		// Six categories are expected, and phrasal verbs are absent because they have their own
		// menu button.
		assertEquals(6, categories.getAdapter().getCount());
		assertEquals("Animals", ((Category) categories.getAdapter().getItem(0)).name);

		menu.findViewById(R.id.selectAlphaButton).performClick();
		assertEquals(View.VISIBLE, letters.getVisibility());
		// The two tabs swap between VISIBLE and INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, categories.getVisibility());
		menu.findViewById(R.id.selectCatButton).performClick();
		assertEquals(View.INVISIBLE, letters.getVisibility());
		assertEquals(View.VISIBLE, categories.getVisibility());

		// Row 2 is expected to be Food, with 10 idioms. Picking it also dismisses the menu.
		categories.performItemClick(null, 2, 2);
		assertEquals("Food ", text(R.id.bread));
		assertEquals(10, listed().size());
		assertEquals("A piece of cake", listed().get(0));
		assertFalse(menu.isShowing());
	}

	@Test
	public void phrasalVerbsListsCategoryOne() {
		start();
		openMenu().findViewById(R.id.btnPVerbs).performClick();
		assertEquals("Phrasal verbs ", text(R.id.bread));
		assertEquals("10/10 ", text(R.id.page));
		assertEquals("Break down", listed().get(0));
	}

	@Test
	public void allListsEveryIdiom() {
		start();
		pickLetter("K");
		openMenu().findViewById(R.id.btnAll).performClick();
		assertEquals("All ", text(R.id.bread));
		assertEquals("50/69 ", text(R.id.page));
		assertEquals(50, listed().size());
	}

	@Test
	public void reachingTheEndAppendsTheNextPage() {
		start();
		ListView list = view(R.id.idiomList);
		// Selecting row 49, the last of the first page, and laying out the list is expected to
		// append the remaining 19 rows, giving 69. The second layout at row 68 finds no further
		// page, so the count stays at 69.
		list.setSelection(49);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(69, listed().size());
		assertEquals("69/69 ", text(R.id.page));
		assertEquals("Your guess is as good as mine", listed().get(68));

		list.setSelection(68);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(69, listed().size());
	}

	@Test
	public void idiomDataCombinesTextWithLetterOrCategoryAndAnswersNullForNoRows() {
		start();
		IdiomData data = IdiomData.instance(activity);
		// Each count and fetch takes optional search text plus a letter or category id. The last
		// argument is a row offset, so getIdioms(null, 50) returns 69 - 50 = 19 rows.
		assertEquals(5, data.countIdiomsByLetter("the", "B"));
		assertEquals(3, data.countIdiomsByCategory("ball", 7));
		assertEquals(3, data.getIdiomsByCategory("ball", 7, 0).size());
		assertEquals(7, data.countIdioms("'"));
		assertEquals(7, data.getIdioms("'", 0).size());
		assertEquals(19, data.getIdioms(null, 50).size());

		// An empty result comes back as null, not as an empty list.
		assertNull(data.getIdioms("no such idiom", 0));
		assertNull(data.getIdiomsByLetter(null, "Q", 0));
		assertNull(data.getFavoriteIdioms(null, 0));
		assertEquals(0, data.countFavorites(null));
	}
}
