package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnglishIdiomsActivityTest extends AppTestCase {

	@Test
	public void startCopiesTheDatabaseAndListsAllIdioms() {
		start();

		assertTrue(activity.getDatabasePath("data_v2").exists());
		assertEquals(0, shownScreen());
		assertEquals("All ", text(R.id.bread));
		assertEquals("50/69 ", text(R.id.page));
		assertEquals(50, listed().size());
		assertEquals("A little bird told me", listed().get(0));
	}
}
