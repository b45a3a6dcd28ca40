/*
 * Shows a paged, searchable list of idioms and a menu dialog that switches the list between all
 * idioms, one starting letter, one category, the phrasal verb category and favorites. The fields
 * currentLetter and currentCategory record which mode is active, and loadMore and searchIdioms
 * branch on them in the same order: category first, then letter, then all. Each loader fetches a
 * first batch and a total count from the IdiomData helper, gives the list to the adapter, sets
 * noMore, and writes the breadcrumb and a "shown/total " page text. Scrolling to the bottom
 * appends the next batch by offset, and typing re-runs the active mode's query after a 700 ms
 * pause.
 */
package dx.PocketIdioms;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IdiomView extends BaseView implements
		DetailView.DetailViewListener {

	public EditText searchBox;

	/**
	 * Page size shared with IdiomData; the first number of the page indicator is capped at this
	 * value.
	 */
	private final int idiomsPerPage = IdiomData.idiomPerPage;
	private Context context;
	private IdiomData dataHelper;
	private ListView list;
	private ArrayList<Idiom> idioms;
	private IdiomAdapter idiomAdapter;
	private ImageButton btnClear;
	private Dialog abcDialog;
	private TextView bread, page;
	/**
	 * Number of matches for the active mode and search term; loadMore compares the list size with
	 * it to know when the end is reached.
	 */
	private int currentTotal;
	private String currentLetter;
	private Category currentCategory;
	/**
	 * When true, reaching the bottom of the list makes onScroll skip loadMore, so a complete list
	 * is not queried again.
	 */
	private boolean noMore;
	private ArrayList<Category> categories;
	/**
	 * The category with id 1, taken out of categories so it is reached only through its own dialog
	 * button and not through the category list.
	 */
	private Category phrasalVerbCat;
	/**
	 * Built here rather than read from the data; its id, Constants.CAT_ID_FAVORITE, makes loadMore
	 * and searchIdioms call the favorites queries instead of the category ones.
	 */
	private Category favoriteCat;
	/**
	 * Original backgrounds and text colors of the two dialog tab buttons, saved once so the tab
	 * handlers can swap them between the buttons.
	 */
	private Drawable alphaBg, catBg;
	private ColorStateList alphaColors, catColors;
	private Button btnFavorite;

	/**
	 * searchWatcher, handler and searchTerm are field initializers, so they already hold their
	 * values when this body runs, even though they are declared further down.
	 */
	public IdiomView(Context ctx) {
		super(ctx);
		bread = null;
		page = null;
		currentLetter = null;
		currentCategory = null;

		alphaBg = null;
		catBg = null;
		alphaColors = null;
		catColors = null;
		btnFavorite = null;

		context = ctx;

		LayoutInflater vi = LayoutInflater.from(context);
		vi.inflate(R.layout.main, this);

		searchBox = (EditText) findViewById(R.id.searchBox);
		// Only the search action hides the keyboard, but true is returned for every action,
		// marking all of them handled; the search itself is started by searchWatcher.
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
				}
				return true;
			}
		});
		searchBox.addTextChangedListener(searchWatcher);

		list = (ListView) findViewById(R.id.idiomList);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a finger drag hides the keyboard; flings and the idle state leave it as it
				// is.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					IBinder token = searchBox.getWindowToken();
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(token, 0);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when the first visible index plus the visible count
				// reaches the total; the nonzero check keeps an empty list from counting as
				// scrolled to its end.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
					if (!noMore) {
						loadMore();
					}
				}
			}
		});

		btnClear = (ImageButton) findViewById(R.id.btnClear);
		// Emptying the text goes through searchWatcher, so it also hides this button and schedules
		// a search with a null term after the pause.
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});

		int height;
		RelativeLayout.LayoutParams params;
		DisplayMetrics metrics;
		// The dialog is built once and reused: menuButton shows it and each choice dismisses it.
		abcDialog = new Dialog(context, R.style.abc);
		abcDialog.setContentView(R.layout.dialog);
		GridView grid = (GridView) abcDialog.findViewById(R.id.abcGrid);
		params = (RelativeLayout.LayoutParams) grid.getLayoutParams();
		metrics = getContext().getResources().getDisplayMetrics();
		height = getResources().getDisplayMetrics().heightPixels;
		// Screens up to 480 pixels tall get a 250 dp grid with six columns, taller ones 350 dp
		// with four. Adding 0.5 before the int cast rounds: at density 1.5, 250 dp gives 375.5,
		// cast to 375 pixels.
		if (height <= 480) {
			params.height = (int) (250.0f * metrics.density + 0.5f);
			grid.setNumColumns(6);
		} else {
			params.height = (int) (350.0f * metrics.density + 0.5f);
			grid.setNumColumns(4);
		}

		grid.setLayoutParams(params);
		grid.setAdapter(new AbcAdapter(context));
		Button btnQuiz = (Button) abcDialog.findViewById(R.id.btnQuiz);
		btnQuiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abcDialog.dismiss();
				((EnglishIdiomsActivity) context).startQuiz();
			}
		});

		// Runs the same steps as a click in the category list, but for phrasalVerbCat.
		Button btnVerbs = (Button) abcDialog.findViewById(R.id.btnPVerbs);
		btnVerbs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearBoxNoSearch();

				Category cat = phrasalVerbCat;

				int catId = cat.id;

				// get total idiom for page indicator
				currentTotal = dataHelper.countIdiomsByCategory(searchTerm,
						catId);

				// get initial idiomData
				idioms = dataHelper.getIdiomsByCategory(searchTerm, catId, 0);
				idiomAdapter.idioms = idioms;
				// noMore is set when the query gives null or the first batch already holds every
				// match; for example 12 rows with a total of 12 leave nothing to load.
				if (idioms == null || idioms.size() >= currentTotal) {
					noMore = true;
				} else {
					noMore = false;
				}

				idiomAdapter.notifyDataSetChanged();
				list.setSelectionAfterHeaderView();
				bread.setText(cat.name + " ");
				// The first number is the smaller of the total and idiomsPerPage: with a page size
				// of 20, a total of 53 shows "20/53 " and a total of 7 shows "7/7 ".
				page.setText((currentTotal < idiomsPerPage ? currentTotal
						: idiomsPerPage)
						+ "/" + currentTotal + " ");
				currentLetter = null;
				currentCategory = cat;

				abcDialog.dismiss();
			}
		});

		// Clearing both mode fields below makes later loadMore and searchIdioms calls use the
		// unfiltered queries.
		Button btnAll = (Button) abcDialog.findViewById(R.id.btnAll);
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearBoxNoSearch();

				// get total idiom for page indicator
				currentTotal = dataHelper.countIdioms(searchTerm);

				// get initial idiomData
				idioms = dataHelper.getIdioms(searchTerm, 0);
				idiomAdapter.idioms = idioms;
				if (idioms == null || idioms.size() >= currentTotal) {
					noMore = true;
				} else {
					noMore = false;
				}

				idiomAdapter.notifyDataSetChanged();
				list.setSelectionAfterHeaderView();
				bread.setText(context.getString(R.string.all) + " ");
				page.setText((currentTotal < idiomsPerPage ? currentTotal
						: idiomsPerPage)
						+ "/" + currentTotal + " ");
				currentLetter = null;
				currentCategory = null;

				abcDialog.dismiss();
			}
		});

		Button btnAbout = (Button) abcDialog.findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				abcDialog.dismiss();
				((EnglishIdiomsActivity) context).showAbout();
			}
		});

		// Kept in a field so detailViewDidChangeFavorite can replay this click to reload the
		// favorites.
		btnFavorite = (Button) abcDialog.findViewById(R.id.btnFav);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abcDialog.dismiss();
				clearBoxNoSearch();

				// get total idiom for page indicator
				currentTotal = dataHelper.countFavorites(searchTerm);
				currentLetter = null;
				// Setting the category to favoriteCat is what routes loadMore and searchIdioms to
				// the favorites queries.
				currentCategory = favoriteCat;

				// get initial idiomData
				idioms = dataHelper.getFavoriteIdioms(searchTerm, 0);
				idiomAdapter.idioms = idioms;
				if (idioms == null || idioms.size() >= currentTotal) {
					noMore = true;
				} else {
					noMore = false;
				}

				idiomAdapter.notifyDataSetChanged();
				list.setSelectionAfterHeaderView();
				bread.setText(context.getString(R.string.favorite) + " ");
				page.setText((currentTotal < idiomsPerPage ? currentTotal
						: idiomsPerPage)
						+ "/" + currentTotal + " ");
			}
		});

		// The click handlers above read dataHelper only when they run, so attaching them before
		// this assignment works once construction has finished.
		dataHelper = IdiomData.instance(context);

		// prepare the list of all categories
		categories = dataHelper.getCategories();

		// find the phrasalVerbs category (id=1)
		for (Category cat : categories) {
			if (cat.id == 1) {
				phrasalVerbCat = cat;
				categories.remove(cat);
				// The break ends the for-each loop right after remove, before its iterator steps
				// over the changed list; only the first category with id 1 is taken.
				break;
			}
		}

		favoriteCat = new Category();
		favoriteCat.id = Constants.CAT_ID_FAVORITE;
		favoriteCat.name = context.getString(R.string.favorite);

		ListView catList = (ListView) abcDialog.findViewById(R.id.catList);
		params = (RelativeLayout.LayoutParams) catList.getLayoutParams();
		metrics = getContext().getResources().getDisplayMetrics();
		height = getResources().getDisplayMetrics().heightPixels;
		// The category list gets the same 250 or 350 dp height as the letter grid.
		if (height <= 480) {
			params.height = (int) (250.0f * metrics.density + 0.5f);
		} else {
			params.height = (int) (350.0f * metrics.density + 0.5f);
		}

		catList.setLayoutParams(params);
		catList.setAdapter(new CategoryAdapter(context, R.layout.catitem,
				categories));
		catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				clearBoxNoSearch();

				Category cat = categories.get(position);
				int catId = cat.id;

				// get total idiom for page indicator
				currentTotal = dataHelper.countIdiomsByCategory(searchTerm,
						catId);

				// get initial idiomData
				idioms = dataHelper.getIdiomsByCategory(searchTerm, catId, 0);
				idiomAdapter.idioms = idioms;
				if (idioms == null || idioms.size() >= currentTotal) {
					noMore = true;
				} else {
					noMore = false;
				}

				idiomAdapter.notifyDataSetChanged();
				list.setSelectionAfterHeaderView();
				bread.setText(cat.name + " ");
				page.setText((currentTotal < idiomsPerPage ? currentTotal
						: idiomsPerPage)
						+ "/" + currentTotal + " ");
				currentLetter = null;
				currentCategory = cat;

				abcDialog.dismiss();
			}

		});

		final Button alphaButton = (Button) abcDialog
				.findViewById(R.id.selectAlphaButton);
		final Button catButton = (Button) abcDialog
				.findViewById(R.id.selectCatButton);
		alphaBg = alphaButton.getBackground();
		catBg = catButton.getBackground();
		alphaColors = alphaButton.getTextColors();
		catColors = catButton.getTextColors();
		// At start catButton has no background, white text and cannot be clicked.
		catButton.setBackgroundDrawable(null);
		catButton.setTextColor(Color.WHITE);
		catButton.setClickable(false);

		// In each tab handler the pressed tab takes the other tab's saved look and becomes
		// unclickable, while the other tab loses its background, turns white and becomes
		// clickable, so only the tab whose panel is hidden can be pressed.
		alphaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alphaButton.setBackgroundDrawable(catBg);
				alphaButton.setTextColor(catColors);
				alphaButton.setClickable(false);
				catButton.setBackgroundDrawable(null);
				catButton.setTextColor(Color.WHITE);
				catButton.setClickable(true);
				catList.setVisibility(View.INVISIBLE);
				grid.setVisibility(View.VISIBLE);
			}
		});

		catButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				catButton.setBackgroundDrawable(alphaBg);
				catButton.setTextColor(alphaColors);
				catButton.setClickable(false);
				alphaButton.setBackgroundDrawable(null);
				alphaButton.setTextColor(Color.WHITE);
				alphaButton.setClickable(true);
				catList.setVisibility(View.VISIBLE);
				grid.setVisibility(View.INVISIBLE);
			}
		});

		// get initial idiomData
		idioms = dataHelper.getIdioms(searchTerm, 0);
		// searchTerm is still null from its initializer, so this loads the unfiltered first batch
		// and count.
		currentTotal = dataHelper.countIdioms(searchTerm);

		bread = (TextView) findViewById(R.id.bread);
		bread.setText(context.getString(R.string.all) + " ");

		page = (TextView) findViewById(R.id.page);
		page.setText((currentTotal < idiomsPerPage ? currentTotal
				: idiomsPerPage)
				+ "/" + currentTotal + " ");

		currentLetter = null;
		currentCategory = null;

		// init adapter and bind it to listview
		idiomAdapter = new IdiomAdapter(context, R.layout.idiom, idioms);
		list.setAdapter(idiomAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click at position idioms.size() lies past the data rows and is ignored; any
				// other row opens that idiom's detail through the activity.
				if (position == idioms.size())
					return;
				Idiom idiom = idioms.get(position);
				((EnglishIdiomsActivity) context).showDetail(idiom);
			}

		});

		ImageButton menuButton = (ImageButton) findViewById(R.id.catButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abcDialog.show();
			}
		});
	}

	/**
	 * Appends the next batch of the active mode, using the current list size as the offset, so
	 * with 40 rows loaded the query starts at row 40.
	 */
	public void loadMore() {
		// get data
		ArrayList<Idiom> moreIdioms;
		if (currentCategory != null) {
			switch (currentCategory.id) {
			case Constants.CAT_ID_FAVORITE:
				moreIdioms = dataHelper.getFavoriteIdioms(searchTerm,
						idioms.size());
				break;

			default:
				moreIdioms = dataHelper.getIdiomsByCategory(searchTerm,
						currentCategory.id, idioms.size());
				break;
			}
		} else if (currentLetter != null) {
			moreIdioms = dataHelper.getIdiomsByLetter(searchTerm,
					currentLetter, idioms.size());
		} else {
			moreIdioms = dataHelper.getIdioms(searchTerm, idioms.size());
		}
		// A null or empty batch changes nothing and leaves noMore as it is, so a later scroll to
		// the bottom queries again.
		if (moreIdioms != null && moreIdioms.size() > 0) {
			// append idiomData to end of array
			for (Idiom idiom : moreIdioms) {
				idioms.add(idiom);
			}

			// Keeps the text from the slash on and replaces the count before it: "20/53 " with 40
			// rows loaded becomes "40/53 ".
			String pageString = (String) page.getText();
			pageString = pageString.substring(pageString.indexOf("/"));
			page.setText(idioms.size() + pageString);

			// The list is complete once its size equals currentTotal; otherwise noMore is cleared
			// only when the list has no footer views and is left unchanged when it has one.
			if (idioms.size() == currentTotal) {
				noMore = true;
			} else if (list.getFooterViewsCount() == 0) {
				noMore = false;
			}
			// The adapter holds this same list object, so adding in place and notifying is enough
			// to show the new rows.
			idiomAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list with the first batch of the active mode for the current searchTerm; the
	 * search timer posts this call. The breadcrumb is rebuilt to the same text each menu choice
	 * writes, so a search keeps the mode's label.
	 */
	public void searchIdioms() {
		if (currentCategory != null) {
			switch (currentCategory.id) {
			case Constants.CAT_ID_FAVORITE:
				idioms = dataHelper.getFavoriteIdioms(searchTerm, 0);
				currentTotal = dataHelper.countFavorites(searchTerm);
				break;

			default:
				idioms = dataHelper.getIdiomsByCategory(searchTerm,
						currentCategory.id, 0);
				currentTotal = dataHelper.countIdiomsByCategory(searchTerm,
						currentCategory.id);
				break;
			}
		} else if (currentLetter != null) {
			idioms = dataHelper.getIdiomsByLetter(searchTerm, currentLetter, 0);
			currentTotal = dataHelper
					.countIdiomsByLetter(searchTerm, currentLetter);
		} else {
			idioms = dataHelper.getIdioms(searchTerm, 0);
			currentTotal = dataHelper.countIdioms(searchTerm);
		}
		// The adapter's getCount and getItem read this field, not the list ArrayAdapter was built
		// with, so this assignment is what swaps the rows.
		idiomAdapter.idioms = idioms;
		if (idioms == null || idioms.size() >= currentTotal) {
			noMore = true;
		} else {
			noMore = false;
		}

		idiomAdapter.notifyDataSetChanged();
		// Scroll back to the top of the list
		list.setSelectionAfterHeaderView();
		String breadMsg = context.getString(R.string.all);
		if (currentCategory != null) {
			switch (currentCategory.id) {
			case Constants.CAT_ID_FAVORITE:
				breadMsg = context.getString(R.string.favorite);
				break;

			default:
				breadMsg = currentCategory.name;
				break;
			}
		} else if (currentLetter != null) {
			breadMsg = context.getString(R.string.start) + " " + currentLetter;
		}
		bread.setText(breadMsg + " ");
		page.setText((currentTotal < idiomsPerPage ? currentTotal
				: idiomsPerPage)
				+ "/" + currentTotal + " ");
	}

	public void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	/**
	 * Empties the search box without scheduling a search: the watcher is detached during setText,
	 * so searchTerm has to be reset here by hand, and each caller then runs its own query with a
	 * null term.
	 */
	private void clearBoxNoSearch() {
		searchBox.removeTextChangedListener(searchWatcher);
		searchBox.setText("");
		searchTerm = null;
		searchBox.addTextChangedListener(searchWatcher);
	}

	/**
	 * Supplies 26 buttons, A to Z, to the dialog grid; getItem gives null, since each click is
	 * handled by the button's own AbcOnClickListener.
	 */
	public class AbcAdapter extends BaseAdapter {
		private final String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private Context mContext;

		public AbcAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return abc.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener is set only for a newly made button; text and id are set for every
			// position, so a recycled button shows its new letter.
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				convertView = new Button(mContext);
				convertView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.FILL_PARENT,
						GridView.LayoutParams.FILL_PARENT));
				Button btn = (Button) convertView;
				btn.setTextAppearance(btn.getContext(), R.style.Button);
				convertView.setOnClickListener(new AbcOnClickListener());
			}
			((Button) convertView).setText(abc.charAt(position) + "");
			// The id equals the letter's index, 0 for A and 25 for Z.
			convertView.setId(position);
			return convertView;
		}
	}

	// Adapter for the idiom list
	private class IdiomAdapter extends ArrayAdapter<Idiom> {

		/**
		 * Reassigned by each loader; getItem and getCount read this instead of the list passed to
		 * the superclass.
		 */
		public ArrayList<Idiom> idioms = null;

		public IdiomAdapter(Context context, int textViewResourceId,
				List<Idiom> objects) {
			super(context, textViewResourceId, objects);
			// The cast requires the passed list to be an ArrayList.
			idioms = (ArrayList<Idiom>) objects;
		}

		@Override
		public Idiom getItem(int position) {
			return idioms.get(position);
		}

		@Override
		public int getCount() {
			return idioms != null ? idioms.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TextView tt = null;
			TextView ct = null;

			// A new row has its two text views found at once; a recycled row arrives with tt null
			// and has them looked up below. A null idiom leaves the row's old text in place.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.idiom, null);
				tt = (TextView) v.findViewById(R.id.idiomText);
				ct = (TextView) v.findViewById(R.id.idiomCat);
			}
			final Idiom o = getItem(position);
			if (o != null) {
				if (tt == null) {
					tt = (TextView) v.findViewById(R.id.idiomText);
					ct = (TextView) v.findViewById(R.id.idiomCat);
				}

				tt.setText(o.idiom);
				ct.setText(context.getString(R.string.category) + ": "
						+ o.category);
			}
			return v;
		}
	}

	/**
	 * Rows of the dialog's category list, each showing only the category name.
	 */
	private class CategoryAdapter extends ArrayAdapter<Category> {
		ArrayList<Category> categories = null;

		public CategoryAdapter(Context context, int textViewResourceId,
				List<Category> objects) {
			super(context, textViewResourceId, objects);
			categories = (ArrayList<Category>) objects;
		}

		@Override
		public Category getItem(int position) {
			return categories.get(position);
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A row is inflated only when there is no view to recycle; the name is set every time.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.catitem, null);
			}

			final Category o = getItem(position);
			TextView cn = (TextView) v.findViewById(R.id.catName);
			cn.setText(o.name);

			return v;
		}
	}

	// Search on the UI thread once typing has paused for 700ms
	private String searchTerm = null;
	/**
	 * Timer of the pending search; each keystroke replaces it.
	 */
	private Timer timer;
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text that is empty or only whitespace gives a null searchTerm and hides the clear
			// button.
			String keyword = s.toString().trim();
			searchTerm = keyword.length() > 0 ? keyword : null;
			if (searchTerm == null) {
				btnClear.setVisibility(View.GONE);
			} else {
				btnClear.setVisibility(View.VISIBLE);
			}

			// Cancelling the previous timer drops its pending search, so only the last change
			// within 700 ms runs a query: typing "cat" quickly searches once for "cat", not three
			// times.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			final Timer searchTimer = new Timer();
			timer = searchTimer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Its one task has run, so the timer's thread ends here.
					searchTimer.cancel();
					// The TimerTask runs on the timer's own thread; posting to handler moves
					// searchIdioms to the thread that built this view, where the views can be
					// touched.
					handler.post(new Runnable() {
						public void run() {
							searchIdioms();
						}
					});
				}
			}, 700);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Created during construction, so it posts to the thread that built this view.
	 */
	private Handler handler = new Handler();

	/**
	 * Switches the list to idioms starting with the clicked grid letter and records that letter as
	 * the active mode.
	 */
	public class AbcOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Button b = (Button) v;
			// The label is the single letter AbcAdapter set on the button.
			String letter = (String) b.getText();
			if (currentLetter != letter) {
				clearBoxNoSearch();

				// get total idiom for page indicator
				currentTotal = dataHelper.countIdiomsByLetter(searchTerm,
						letter);
				currentLetter = letter;
				currentCategory = null;

				// get initial idiomData
				idioms = dataHelper.getIdiomsByLetter(searchTerm, letter, 0);
				idiomAdapter.idioms = idioms;
				if (idioms == null || idioms.size() >= currentTotal) {
					noMore = true;
				} else {
					noMore = false;
				}

				idiomAdapter.notifyDataSetChanged();
				list.setSelectionAfterHeaderView();
				bread.setText(context.getString(R.string.start) + " " + letter
						+ " ");
				page.setText((currentTotal < idiomsPerPage ? currentTotal
						: idiomsPerPage)
						+ "/" + currentTotal + " ");
			}
			// The dialog is dismissed whether or not the list was reloaded.
			abcDialog.dismiss();
		}
	}

	/**
	 * Replays the favorites button's handler only when the breadcrumb is the one the favorites
	 * button sets: the favorite string and a trailing space.
	 */
	public void detailViewDidChangeFavorite() {
		if (bread.getText().toString().equals(context.getString(R.string.favorite) + " ")) {
			this.btnFavorite.performClick();
		}
	}

}
