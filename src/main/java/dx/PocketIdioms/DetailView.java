/*
 * Shows one idiom in full: its text, its category, an explanation rendered as styled HTML in a
 * WebView, and a star that toggles the favorite state. setIdiom fills every part and must run
 * before any button is clicked, since all the handlers read the stored idiom. A favorite toggle
 * writes through the IdiomData singleton, updates the Idiom in place and then notifies the
 * listener. The share buttons hand off to the hosting EnglishIdiomsActivity or to
 * Utils.shareExcludingApp.
 */
package dx.PocketIdioms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DetailView extends RelativeLayout {
	private TextView detailIdiom;
	private TextView detailCategory;
	private WebView detailExplain;
	private Button detailFavoriteButton;
	/**
	 * Called after each favorite toggle, once both the database and the idiom's liked flag have
	 * changed.
	 */
	public interface DetailViewListener {
		public void detailViewDidChangeFavorite();
	}
	private DetailViewListener listener = null;
	public void setListener(DetailViewListener listener) {
		this.listener = listener;
	}
	private Idiom idiom;
	public void setIdiom(Idiom idiom) {
		this.idiom = idiom;
		detailIdiom.setText(idiom.idiom);
		detailCategory.setText(idiom.category);
		
		String html = "";
		String fontSmallSize = "17";
		String fontLargeSize = "18";
		// Explanations containing "Meaning: " are split into one block per meaning; any other
		// explanation goes into the page unchanged.
		if (idiom.explain.indexOf("Meaning: ") >= 0) {
			String meanings[] = Utils.splitNonEmpty(idiom.explain, "Meaning: ");

			int count = meanings.length;
			String meaning;
			for (int i = 0; i < count; i ++) {
				meaning = meanings[i];
				html += "<div style='font-size:" + fontLargeSize + "px'><b>";
				html += meaning;
				// These replacements run over the whole html built so far, and newlines become
				// breaks first, which is why Notes is matched with its trailing break. E.g. "to
				// quit\nExample: He quit." gives a bold 18px "to quit<br />" line, then a bold "♦
				// Example:" label and a light-grey div holding "He quit.".
				html = html.replace("\n", "<br />");
				html = html.replace("Example: ", "</b></div><b>\u2666&nbsp;Example:</b><div style='color:#d3d3d3'>");
				html = html.replace("Notes:<br />", "</div><b>\u2666&nbsp;Notes:</b><div style='color:#d3d3d3'>");
				
				html += "</div>";
			}
		} 
		else {
			html += idiom.explain;
		}
		// The viewport meta maps CSS pixels to device pixels; the outer div makes white 17px text
		// with 150% line height the default for every block.
		html = "<html><head> <meta name='viewport' content='target-densitydpi=device-dpi' /></head><div style='line-height:150%;font-size:" + fontSmallSize + "px;color:white;'>" + html;
		html += "</div></html>";
		detailExplain.loadData(html, "text/html", "utf-8");
		
		if (idiom.liked) {
			detailFavoriteButton.setBackgroundResource(R.drawable.star_gold);
		}
		else {
			detailFavoriteButton.setBackgroundResource(R.drawable.star_gray);
		}
	}
	private Context context;
	public DetailView(Context ctx) {
		super(ctx);
		this.context = ctx;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.detail, this);
		
		detailIdiom = (TextView) findViewById(R.id.detail_idiom);
		detailCategory = (TextView) findViewById(R.id.detail_category);
		detailExplain = (WebView) findViewById(R.id.detail_explain);
		// Transparent, so the layout's background shows behind the white explanation text.
		detailExplain.setBackgroundColor(Color.TRANSPARENT);
		
		detailFavoriteButton = (Button) findViewById(R.id.favButton);
		detailFavoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				IdiomData dataHelper = IdiomData.instance(context);
				// The liked flag decides the direction; the database, the flag and the star icon
				// change together so they stay consistent.
				if (idiom.liked) { // remove from favorites
					dataHelper.removeFavorite(idiom.id);
					idiom.liked = false;
					v.setBackgroundResource(R.drawable.star_gray);
					Toast.makeText(context, R.string.fav_removed, Toast.LENGTH_SHORT).show();
				}
				else { // insert into favorites
					dataHelper.insertFavorite(idiom.id);
					idiom.liked = true;
					v.setBackgroundResource(R.drawable.star_gold);
					Toast.makeText(context, R.string.fav_added, Toast.LENGTH_SHORT).show();
				}
				if (listener != null) {
					listener.detailViewDidChangeFavorite();
				}
			}
		});

		
		Button btnFace = (Button) findViewById(R.id.faceButton);
		btnFace.setOnClickListener(new Button.OnClickListener() {	
			// The cast assumes this view was built with an EnglishIdiomsActivity as its context.
			public void onClick(View v) {	
				((EnglishIdiomsActivity) context).showSharing(idiom, context.getString(R.string.facebook));
			}
		});
		
		Button btnTwit = (Button) findViewById(R.id.twitButton);
		btnTwit.setOnClickListener(new Button.OnClickListener() {	
			public void onClick(View v) {	
				((EnglishIdiomsActivity) context).showSharing(idiom, context.getString(R.string.twitter));
			}
		});
		
		Button btnMore = (Button) findViewById(R.id.shareButton);
		btnMore.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// The {msg} slot is emptied, then the idiom and its raw explanation are
				// substituted, so the shared text may still contain the Meaning and Example
				// markers.
				String shareTemplate = context.getString(R.string.fb_msg).replace("{msg}", "");
				String msg = shareTemplate.replace("{idiom}", idiom.idiom).replace("{explain}", idiom.explain);						
				Utils.shareExcludingApp(context, "com.twitter", msg);
			}
		});
	}
}
