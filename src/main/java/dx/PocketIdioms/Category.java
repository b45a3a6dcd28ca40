/*
 * Plain holder pairing a category's numeric id with its display name.
 */
package dx.PocketIdioms;

public class Category {
	public int id;
	public String name;
}
