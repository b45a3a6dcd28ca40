/*
 * Wraps the idiom SQLite database that ships zipped in the app's assets. instance builds one
 * shared object, makes sure the versioned file exists by unzipping it and carrying favorites over
 * from the previous version, then creates the helper that every query uses. Each query method
 * opens the database through that helper, builds its SQL by string concatenation, maps cursor rows
 * into Idiom or Category objects, and closes the helper before returning. List methods page with
 * an offset plus idiomPerPage and return null, not an empty list, when no row matches. A session
 * string is also kept in shared preferences.
 */
package dx.PocketIdioms;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

public class IdiomData {
	
	private final static String TAG = "IdiomData";
	
	/**
	 * Static singleton; the Context passed on the first instance call is the one kept from then
	 * on.
	 */
	private static IdiomData dbHelper;

	private Context context;
	/**
	 * Shared connection field, set at the start of each query method and set back to null right
	 * after the helper is closed.
	 */
	private SQLiteDatabase db;
	/**
	 * Null until initDatabase runs; createDatabase assigns it briefly and leaves it null.
	 */
	private DataHelper dataHelper;
	
	private final String DBName = "data";
	/**
	 * Only picks the file name (data_v2); the SQLiteOpenHelper version passed everywhere stays 1,
	 * so onUpgrade is never reached through this number.
	 */
	private final int DBVersion = 2;
	/**
	 * Page size for the paged list queries, which IdiomView's page text also uses;
	 * getIdiomsWithRange takes its own count.
	 */
	static final int idiomPerPage = 50;
	
	private final String FIELD_CREATED = "created";
	private final String FIELD_ID = "id";
	private final String FIELD_IDIOM = "idiom";
	private final String FIELD_EXPLAIN = "explain";
	private final String FIELD_CAT_ID = "category_id";
	private final String FIELD_NAME = "name";
	private final String FIELD_IDIOM_ID = "idiom_id";
	
	private final String TABLE_IDIOM = "idiom";
	private final String TABLE_CATEGORY = "category";
	private final String TABLE_FAVORITE = "favorite";
	
	// constructor
	public IdiomData(Context ctx)
	{
		context = ctx;
	}
	
	/**
	 * checkDatabase must run before initDatabase, because createDatabase sets dataHelper to null
	 * when it finishes and initDatabase has to assign it last.
	 */
	public static IdiomData instance(Context ctx)
	{
		if (dbHelper == null)
		{
			dbHelper = new IdiomData(ctx);
			dbHelper.checkDatabase();
			dbHelper.initDatabase();
		}
		
		return dbHelper;
	}
	
	/**
	 * Qualifies a column, e.g. tableField("idiom", "id") gives "idiom.id".
	 */
	public String tableField(String tableName, String tableColumn)
	{
		return tableName + "." + tableColumn;
	}
	
	public String tableFieldWithAlias(String tableName, String tableColumn, String alias)
	{
		return tableField(tableName, tableColumn) + " AS " + alias;
	}
	
	/**
	 * Example: innerJoinTables("idiom", "category", "category_id", "id") yields "idiom INNER JOIN
	 * category ON (idiom.category_id=category.id)".
	 */
	public String innerJoinTables(String table1, String table2, String field1, String field2)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(table1)
		.append(" INNER JOIN ").append(table2)
		.append(" ON (").append(tableField(table1, field1))
		.append("=").append(tableField(table2, field2)).append(")");
		
		return sb.toString();
	}
	
	/**
	 * A null filter leaves the selection empty, so every idiom row is counted. Quotes in the
	 * filter are doubled, so O'Neil becomes O''Neil inside the SQL literal.
	 */
	public int countIdioms(String filter)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = TABLE_IDIOM;
		qb.setTables(tables);
		
		String[] fields = new String[] 
							{
								"count(*)"
							};
		
		StringBuilder selectBuilder = new StringBuilder();
		if (filter != null)
		{
			// The left side is the bare name "idiom", which SQLite resolves to the idiom column of
			// the idiom table.
			selectBuilder.append(TABLE_IDIOM).append(" LIKE '%").append(filter.replace("'", "''")).append("%'");
		}
		
		Cursor c = qb.query(db, fields, selectBuilder.toString(), null, null, null, null);
		int count = 0;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				// count(*) returns a single row, so the loop ends holding that one value.
				while (c.moveToNext())
				{
					count = c.getInt(0);
				}
			}
			c.close();
		}
		dataHelper.close(); db = null;
		
		return count;
	}
	
	/**
	 * Counts idioms whose text starts with letter, e.g. "A" appends idiom.idiom LIKE 'A%', which
	 * SQLite matches case-insensitively for ASCII. A non-null filter is ANDed in front of it.
	 */
	public int countIdiomsByLetter(String filter, String letter)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = TABLE_IDIOM;
		qb.setTables(tables);
		
		String[] fields = new String[] 
							{
								"count(*)"
							};
		
		StringBuilder selectBuilder = new StringBuilder();
		if (filter != null)
		{
			selectBuilder.append(TABLE_IDIOM).append(" LIKE '%").append(filter.replace("'", "''")).append("%' AND ");
		}
		selectBuilder.append(tableField(TABLE_IDIOM, FIELD_IDIOM)).append(" LIKE ").append("'" + letter + "%'");
		
		Cursor c = qb.query(db, fields, selectBuilder.toString(), null, null, null, null);
		int count = 0;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					count = c.getInt(0);
				}
			}
			c.close();
		}
		dataHelper.close(); db = null;
		
		return count;
	}
	
	/**
	 * The inner join drops idioms with no matching category, and the left join keeps idioms with
	 * no favorite row. Only column 0, the count, is read, so the liked expression has no effect on
	 * the result.
	 */
	public int countIdiomsByCategory(String filter, int categoryId)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = innerJoinTables(TABLE_IDIOM, TABLE_CATEGORY, FIELD_CAT_ID, FIELD_ID);
		StringBuilder tableBuilder = new StringBuilder(tables);
		tableBuilder
		.append(" LEFT JOIN ").append(TABLE_FAVORITE)
		.append(" ON (").append(tableField(TABLE_IDIOM, FIELD_ID))
		.append("=").append(tableField(TABLE_FAVORITE, FIELD_IDIOM_ID)).append(")");
		tables = tableBuilder.toString();
		qb.setTables(tables);
		
		String[] fields = new String[] 
							{
								"count(*), " + "CAST(" + "CASE WHEN " + tableField(TABLE_FAVORITE, FIELD_IDIOM_ID) + "="
												+ tableField(TABLE_IDIOM, FIELD_ID)
												+ " THEN 1 ELSE 0 END AS bit) as liked"
							};
		
		StringBuilder selectBuilder = new StringBuilder();
		if (filter != null)
		{
			selectBuilder.append(tableField(TABLE_IDIOM, FIELD_IDIOM)).append(" LIKE '%").append(filter.replace("'", "''")).append("%' AND ");
		}
		// categoryId + "" gives decimal text, e.g. 3 produces idiom.category_id=3.
		selectBuilder.append(tableField(TABLE_IDIOM, FIELD_CAT_ID)).append("=").append(categoryId + ""); 
		
		Cursor c = qb.query(db, fields, selectBuilder.toString(), null, null, null, null);
		int count = 0;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					count = c.getInt(0);
				}
			}
			c.close();
		}
		dataHelper.close(); db = null;
		
		return count;
	}
	
	/**
	 * Unlike the other list methods, an empty filter is dropped here as well as a null one. Paging
	 * example: fromIndex 100 returns rows 101 to 150 in alphabetical order.
	 */
	public ArrayList<Idiom> getIdiomsByLetter(String filter, String letter, int fromIndex)
	{
		db = dataHelper.getReadableDatabase();
		
		List<String> filterList = new ArrayList<String>();
		if (filter != null && !TextUtils.isEmpty(filter))
		{
			String str = tableField("i", FIELD_IDIOM) + " like '%" + filter.replace("'", "''") + "%'";
			filterList.add(str);
		}
		
		if (letter != null)
		{
			String str = tableField("i", FIELD_IDIOM) + " like '" + letter + "%'";
			filterList.add(str);
		}
		String whereClause = "";
		if (filterList.size() > 0)
		{
			whereClause = "where " + TextUtils.join(" AND ", filterList) + " ";
		}
		
		// %s takes the where clause or an empty string; the clause ends in a space so "order by"
		// follows it. Column order liked, _id, idiom, explain, category, category_id sets the
		// cursor indexes read below.
		String sql = String.format("select CAST(" + "CASE WHEN f.idiom_id=i.id" + " THEN 1 ELSE 0 END AS bit) as liked, " + "i." + FIELD_ID + " as _id, i." + FIELD_IDIOM + ", i." + FIELD_EXPLAIN + ", c." + FIELD_NAME + " as category, i."
					+ FIELD_CAT_ID + " from idiom as i inner join category as c on i." + FIELD_CAT_ID + "=c." + FIELD_ID + " left join favorite as f on i." + FIELD_ID + "=f.idiom_id %sorder by idiom asc limit %d, %d", whereClause, fromIndex, idiomPerPage);
		
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Idiom> res = null;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(2);
					idiom.explain = c.getString(3);
					idiom.category = c.getString(4);
					idiom.id = c.getInt(1);
					idiom.catID = c.getInt(5);
					// liked is 1 only when a favorite row joined; with no favorite, f.idiom_id is
					// null, the comparison is not true, and the CASE gives 0.
					idiom.liked = (c.getInt(0) != 0);
					res.add(idiom);
				}
			}
			c.close();
		}
		
		dataHelper.close(); db = null;
		
		return res;
	}
	
	/**
	 * Same query and paging as getIdiomsByLetter without the letter test; an empty filter still
	 * adds like '%%', which matches every non-null idiom.
	 */
	public ArrayList<Idiom> getIdioms(String filter, int fromIndex)
	{
		db = dataHelper.getReadableDatabase();
		
		List<String> filterList = new ArrayList<String>();
		if (filter != null)
		{
			String str = tableField("i", FIELD_IDIOM) + " like '%" + filter.replace("'", "''") + "%'";
			filterList.add(str);
		}
		
		String whereClause = "";
		if (filterList.size() > 0)
		{
			whereClause = "where " + TextUtils.join(" AND ", filterList) + " ";
		}
		
		String sql = String.format("select CAST(" + "CASE WHEN f.idiom_id=i.id" + " THEN 1 ELSE 0 END AS bit) as liked, " + "i." + FIELD_ID + " as _id, i." + FIELD_IDIOM + ", i." + FIELD_EXPLAIN + ", c." + FIELD_NAME + " as category, i."
					+ FIELD_CAT_ID + " from idiom as i inner join category as c on i." + FIELD_CAT_ID + "=c." + FIELD_ID + " left join favorite as f on i." + FIELD_ID + "=f.idiom_id %sorder by "
					+ FIELD_IDIOM + " asc limit %d, %d", whereClause, fromIndex, idiomPerPage);
		
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Idiom> res = null;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(2);
					idiom.explain = c.getString(3);
					idiom.category = c.getString(4);
					idiom.id = c.getInt(1);
					idiom.catID = c.getInt(5);
					idiom.liked = (c.getInt(0) != 0);
					res.add(idiom);
				}
			}
			c.close();
		}
		
		dataHelper.close(); db = null;
		
		return res;
		
	}
	
	/**
	 * The category condition is always added, so the where clause is never empty here.
	 */
	public ArrayList<Idiom> getIdiomsByCategory(String filter, int categoryId, int fromIndex)
	{
		db = dataHelper.getReadableDatabase();
		
		List<String> filterList = new ArrayList<String>();
		if (filter != null)
		{
			String str = tableField("i", FIELD_IDIOM) + " like '%" + filter.replace("'", "''") + "%'";
			filterList.add(str);
		}
		
		String str = "c." + FIELD_ID + "=" + categoryId;
		filterList.add(str);
		
		String whereClause = "";
		if (filterList.size() > 0)
		{
			whereClause = "where " + TextUtils.join(" AND ", filterList) + " ";
		}
		
		String sql = String.format("select CAST(" + "CASE WHEN f.idiom_id=i.id" + " THEN 1 ELSE 0 END AS bit) as liked, " + "i." + FIELD_ID + " as _id, i." + FIELD_IDIOM + ", i." + FIELD_EXPLAIN + ", c." + FIELD_NAME + " as category, i."
					+ FIELD_CAT_ID + " from idiom as i inner join category as c on i." + FIELD_CAT_ID + "=c." + FIELD_ID + " left join favorite as f on i." + FIELD_ID + "=f.idiom_id %sorder by "
					+ FIELD_IDIOM + " asc limit %d, %d", whereClause, fromIndex, idiomPerPage);
		
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Idiom> res = null;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(2);
					idiom.explain = c.getString(3);
					idiom.category = c.getString(4);
					idiom.id = c.getInt(1);
					idiom.catID = c.getInt(5);
					idiom.liked = (c.getInt(0) != 0);
					res.add(idiom);
				}
			}
			c.close();
		}
		
		dataHelper.close(); db = null;
		
		return res;
	}
	
	/**
	 * Categories sorted by name; the id is aliased _id in column 0 and the name is column 1.
	 */
	public ArrayList<Category> getCategories() {
		db = dataHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_CATEGORY);

		String[] fields = new String[] { tableFieldWithAlias(TABLE_CATEGORY, FIELD_ID, "_id"),
				tableField(TABLE_CATEGORY, FIELD_NAME) };
		Cursor c = qb.query(db, fields, null, null, null, null, FIELD_NAME + " ASC");
		ArrayList<Category> res = null;

		if (c != null) {
			if (c.getCount() > 0) {
				res = new ArrayList<Category>();
				while (c.moveToNext()) {
					Category category = new Category();
					category.name = c.getString(1);
					category.id = c.getInt(0);
					res.add(category);
				}
			}
			c.close();
		}
		dataHelper.close(); db = null;
		return res;
	}
	
	/**
	 * Orders by id rather than text and uses the caller's count instead of idiomPerPage; liked is
	 * never set. The limit "from,count" is SQLite's offset,count form, so from 20 and count 10
	 * give the 21st to 30th rows by id.
	 */
	public ArrayList<Idiom> getIdiomsWithRange(int from, int count)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = innerJoinTables(TABLE_IDIOM, TABLE_CATEGORY, FIELD_CAT_ID, FIELD_ID);
		qb.setTables(tables);
		
		String[] fields = new String[]{
				tableFieldWithAlias(TABLE_IDIOM, FIELD_ID, "_id"),
				tableField(TABLE_IDIOM, FIELD_IDIOM),
				tableField(TABLE_IDIOM, FIELD_EXPLAIN),
				tableField(TABLE_IDIOM, FIELD_CAT_ID),
				tableField(TABLE_CATEGORY, FIELD_NAME)
		};
		
		String limitClause = from + "," + count;
		
		Cursor c = qb.query(db, fields, null, null, null, null, "_id ASC", limitClause);
		ArrayList<Idiom> res = null;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(1);
					idiom.explain = c.getString(2);
					idiom.category = c.getString(4);
					idiom.id = c.getInt(0);
					idiom.catID = c.getInt(3);
					
					res.add(idiom);
				}
			}
			c.close();
		}
		
		dataHelper.close(); db = null; 
		
		return res;
	}
	
	/**
	 * The inner join with favorite keeps only idioms that have a favorite row, and the category
	 * join drops any idiom whose category is missing.
	 */
	public int countFavorites(String filter)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = TABLE_IDIOM + " as i inner join " + TABLE_CATEGORY + " as c on " + "i." + FIELD_CAT_ID + "=c." + FIELD_ID
				+ " inner join " + TABLE_FAVORITE + " as f on i." + FIELD_ID + "=f." + FIELD_IDIOM_ID;
		qb.setTables(tables);
		
		String[] fields = new String[]{
				"count(*)"
		};
		
		String whereClause = null;
		if (filter != null)
		{
			whereClause = tableField("i", FIELD_IDIOM) + " like '%" + filter.replace("'", "''") + "%'";
		}
		
		Cursor c = qb.query(db, fields, whereClause, null, null, null, null);
		int count = 0;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{	
				while (c.moveToNext())
				{
					count = c.getInt(0);
				}
			}
			c.close();
		}
		dataHelper.close(); db = null;
		
		return count;
	}
	
	/**
	 * Because favorite is inner-joined, liked is 1 on every returned row. Results are sorted by
	 * idiom text, not by when they were favorited.
	 */
	public ArrayList<Idiom> getFavoriteIdioms(String filter, int from)
	{
		db = dataHelper.getReadableDatabase();
		
		List<String> filterList = new ArrayList<String>();
		if (filter != null)
		{
			String str = tableField("i", FIELD_IDIOM) + " like '%" + filter.replace("'", "''") + "%'";
			filterList.add(str);
		}
		
		String whereClause = "";
		if (filterList.size() > 0)
		{
			whereClause = "where " + TextUtils.join(" AND ", filterList) + " ";
		}
		
		String sql = String.format(
			"select CAST(" + "CASE WHEN f.idiom_id=i.id" + " THEN 1 ELSE 0 END AS bit) as liked, "	+ "i." + FIELD_ID + ", "
							+ "i." + FIELD_IDIOM + ", " + "i." + FIELD_EXPLAIN + ", "
							+ "c." + FIELD_NAME + " as category, " + "i." + FIELD_CAT_ID
							+ " from idiom as i inner join category as c on i." + FIELD_CAT_ID + "=c." + FIELD_ID
							+ " inner join favorite as f on i." + FIELD_ID + "=f." + FIELD_IDIOM_ID + " %s"
							+ "order by " + FIELD_IDIOM + " asc limit %d, %d"
									,whereClause
									,from
									,idiomPerPage
		);
		
		Cursor c = db.rawQuery(sql, null);
		ArrayList<Idiom> res = null;
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(2);
					idiom.explain = c.getString(3);
					idiom.category = c.getString(4);
					idiom.id = c.getInt(1);
					idiom.catID = c.getInt(5);
					idiom.liked = (c.getInt(0) != 0);
					
					res.add(idiom);
				}
			}
			
			c.close();
		}
		dataHelper.close(); db = null;
		
		return res;
		
	}
	
	/**
	 * Returns up to limit random idioms outside category 1 and not in exclusions. Exclusions [4,
	 * 9] give (category.id <> 1) AND (_id <> 4) AND (_id <> 9); null or empty exclusions leave
	 * only the category test. Only id, idiom and explain are filled.
	 */
	public ArrayList<Idiom> getIdiomsRandomlyWithExclusion(ArrayList<Integer> exclusions, int limit)
	{
		db = dataHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = innerJoinTables(TABLE_IDIOM, TABLE_CATEGORY, FIELD_CAT_ID, FIELD_ID);
		qb.setTables(tables);
		
		String[] fields = new String[]{
			tableFieldWithAlias(TABLE_IDIOM, FIELD_ID, "_id"),
			tableField(TABLE_IDIOM, FIELD_IDIOM),
			tableField(TABLE_IDIOM, FIELD_EXPLAIN)
		};
		
		StringBuilder excluded = new StringBuilder();
		int excluded_len = (exclusions != null) ? exclusions.size() : 0;
		for (int i = 0; i < excluded_len; i++)
		{
			int id = exclusions.get(i);
			if (i > 0) excluded.append(" AND ");
			excluded.append("(_id <> ").append(id).append(")");
		}
		
		StringBuilder selection = new StringBuilder();
		selection.append(
			"("
		).append(tableField(TABLE_CATEGORY, FIELD_ID)).append(" <> 1)"
		).append(
			(excluded.length() > 0 ? " AND " + excluded.toString() : "")
		);
		
		// ORDER BY RANDOM() shuffles all matching rows before LIMIT keeps the first ones.
		Cursor c = qb.query(db, fields, selection.toString(), null, null, null, "RANDOM()", "" + limit);
		ArrayList<Idiom> res = null;
		
		if (c != null)
		{
			if (c.getCount() > 0)
			{
				res = new ArrayList<Idiom>();
				while (c.moveToNext())
				{
					Idiom idiom = new Idiom();
					idiom.idiom = c.getString(1);
					idiom.explain = c.getString(2);
					idiom.id = c.getInt(0);
					
					res.add(idiom);
				}
			}
			
			c.close();
		}
		dataHelper.close(); db = null;
		
		return res;
	}
	
	/**
	 * Looks for an existing row first. It returns -1 when the idiom is already a favorite;
	 * otherwise it returns the insert result, the new row id, or -1 if the insert fails.
	 */
	public long insertFavorite(long idiomId)
	{
		db = dataHelper.getWritableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tables = TABLE_FAVORITE;
		qb.setTables(tables);
		
		String[] fields = new String[] 
							{
								FIELD_IDIOM_ID
							};
		
		StringBuilder selectBuilder = new StringBuilder();
			selectBuilder.append(FIELD_IDIOM_ID).append(" = ").append(idiomId);
		
		Cursor c = qb.query(db, fields, selectBuilder.toString(), null, null, null, null, null);
		long result = -1;
		
		if (c != null)
		{
			// Only the row count matters, so the cursor is closed before any insert.
			int count = c.getCount(); c.close();
			if (count == 0)
			{
				ContentValues values = new ContentValues();
				values.put(FIELD_IDIOM_ID, idiomId);
				// The timestamp is zero-padded down to milliseconds, so sorting created as text
				// gives chronological order, as the old-version query in checkDatabase relies on.
				values.put(FIELD_CREATED, DateFormat.format("yyyy-MM-dd HH:mm:ss.SSS", new Date()).toString());
				
				result = db.insert(TABLE_FAVORITE, null, values);
			}
		}
		dataHelper.close(); db = null;
		
		return result;
	}
	
	/**
	 * Returns the number of rows deleted, 0 when the idiom was not a favorite.
	 */
	public long removeFavorite(long idiomId)
	{
		db = dataHelper.getWritableDatabase();
		
		long res = db.delete(TABLE_FAVORITE, FIELD_IDIOM_ID + " = " + idiomId, null);
		dataHelper.close(); db = null;
		
		return res;
	}
	
	
	
	/**
	 * Opening a helper first makes SQLite create the file and report its path. That file is then
	 * overwritten with the first entry of the zipped asset data_v2.jet. Returns false on
	 * IOException; errors while closing the streams are ignored.
	 */
	public boolean createDatabase(Context ctx)
    {
		boolean res = true;
		BufferedOutputStream writer = null;
		ZipInputStream zipStream = null;
		
		try 
		{
			dataHelper = new DataHelper(ctx, getFullDBName(DBVersion), null, 1);
			String dbFileName = dataHelper.getWritableDatabase().getPath();
			// The helper is closed before the file is overwritten, so no connection is open on it;
			// dataHelper is left null for initDatabase to set again.
			dataHelper.close(); dataHelper = null;
			
			byte buffer[] = new byte[2048];
			zipStream = new ZipInputStream(
					new BufferedInputStream(
							ctx.getAssets().open(getFullDBName(DBVersion) + ".jet")
							)
						);
			
			int count;
			writer = new BufferedOutputStream(new FileOutputStream(dbFileName), buffer.length);
			
			// Only the archive's first entry is copied; any later entries are ignored.
			zipStream.getNextEntry();
			while ((count = zipStream.read(buffer, 0, buffer.length)) > 0) {
				writer.write(buffer, 0, count);
			}
		}
		catch (IOException e)
		{
			res = false;
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.flush();
					writer.close();
				}
				if (zipStream != null)
				{
					zipStream.closeEntry();
					zipStream.close();
				}
			}
			catch(Exception e) {}
		}
		
		return res;
    } 
	
	/**
	 * Both hooks are empty because the schema arrives in the copied file; a file created here from
	 * nothing would have no tables.
	 */
	class DataHelper extends SQLiteOpenHelper
	{
		public DataHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// nothing happens
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// nothing happens
		}
		
	}
	
	/**
	 * Must run before any query method, since they all dereference dataHelper.
	 */
	public void initDatabase()
    {
		dataHelper = new DataHelper(context, getFullDBName(DBVersion), null, 1);
    }
	
	/**
	 * e.g. getFullDBName(1) gives "data_v1".
	 */
	public String getFullDBName(int version)
	{
		return DBName + "_v" + version;
	}
	
	/**
	 * Runs only when the file for the current version (data_v2) is missing. It copies the bundled
	 * database first (a failed copy removes the file and stops there), then moves favorites over
	 * from data_v1 if that file exists. It then deletes the unversioned "data" file and any
	 * versioned files from 2 up to DBVersion - 1. With DBVersion 2 that loop runs zero times, and
	 * data_v1 is never deleted here.
	 */
	public void checkDatabase()
    {
		String dbFileName = context.getDatabasePath(getFullDBName(DBVersion)).getPath();
		File file = new File(dbFileName);
		
		if (!file.exists())
		{
			// A failed copy leaves no file behind, so the next start copies again.
			if (!createDatabase(context))
			{
				context.deleteDatabase(getFullDBName(DBVersion));
				return;
			}
			
			DataHelper oldDataHelper;
			DataHelper newDataHelper;
			
			// carry the favorites of the previous database version over to the new one
			dbFileName = context.getDatabasePath(getFullDBName(DBVersion - 1)).getPath();
			file = new File(dbFileName);
			
			if (file.exists())
			{
				oldDataHelper = new DataHelper(context, getFullDBName(DBVersion - 1), null, 1);
				
				db = oldDataHelper.getReadableDatabase();
				// Old favorites are matched to new rows by idiom text, not by id.
				String query = "select i.idiom from idiom as i inner join favorite as f where i.id=f.idiom_id order by f.created desc";
				
				Cursor c = db.rawQuery(query, null);
				String newSQL = "";
				
				if (c != null)
				{
					if (c.getCount() > 0)
					{
						// Builds one OR chain, e.g. two favorites give select id as _id from idiom
						// where idiom='A' or idiom='B'. This query has no order, so the created
						// desc order above does not reach the inserts.
						newSQL += "select id as _id from idiom where ";
						while (c.moveToNext())
						{
							String idiom = c.getString(0);
							if (idiom != null) idiom = idiom.replace("'", "''");
							idiom = "idiom='" + idiom + "'";
							if (c.getPosition() > 0) idiom = " or " + idiom;
							newSQL += idiom;
						}
					}
					c.close();
				}
				
				oldDataHelper.close(); db = null;
				
				if (newSQL.length() > 0)
				{
					newDataHelper = new DataHelper(context, getFullDBName(DBVersion), null, 1);
					db = newDataHelper.getWritableDatabase();
					c = db.rawQuery(newSQL, null);
					
					if (c != null)
					{
						if (c.getCount() > 0)
						{
							// All inserts run in one transaction and take the current time, so the
							// carried favorites get nearly identical created values.
							db.beginTransaction();
							while (c.moveToNext())
							{
								int idiomID = c.getInt(0);
								ContentValues values = new ContentValues();
								values.put(FIELD_IDIOM_ID, idiomID);
								values.put(FIELD_CREATED, DateFormat.format("yyyy-MM-dd HH:mm:ss.SSS", new Date()).toString());
								db.insert(TABLE_FAVORITE, null, values);
							}
							
							db.setTransactionSuccessful();
							db.endTransaction();
						}
						c.close();
					}
					
					newDataHelper.close(); db = null;
				}
			}
			
			// Removes the unversioned "data" file, then the loop clears any intermediate versioned
			// files.
			dbFileName = context.getDatabasePath(DBName).getPath();
			file = new File(dbFileName);
			File oldFile;
			
			if (file.exists()) file.delete();
			for (int version = 2; version < DBVersion; version++)
			{
				dbFileName = context.getDatabasePath(getFullDBName(version)).getPath();
				oldFile = new File(dbFileName);
				if (oldFile.exists()) oldFile.delete();
			}
		}
    }
	
	/**
	 * Returns null when no session string has been saved.
	 */
	public String getTwitterSessionString()
	{
		SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(Constants.KEY_TWITTER_SESSION, null);
	}
	
	public void saveTwitterSession(String sessionString)
	{
		SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constants.KEY_TWITTER_SESSION, sessionString);
		// apply writes in the background and commit writes synchronously; both act on the same
		// edit.
		editor.apply();
		editor.commit();
	}
}
