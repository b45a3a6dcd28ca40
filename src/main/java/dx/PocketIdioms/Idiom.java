/*
 * Mutable idiom record: id, favorite flag, text, explanation and category.
 */
package dx.PocketIdioms;

public class Idiom {
	public int id;
	public boolean liked;
	public String idiom;
	public String explain;
	public String category;
	public int catID;
}
