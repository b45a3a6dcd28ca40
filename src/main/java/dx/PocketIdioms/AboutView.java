/*
 * Inflates the about layout into itself and gives three of its text views a LinkMovementMethod, so
 * links inside their text respond to taps.
 */
package dx.PocketIdioms;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

public class AboutView extends BaseView {
    private Context context;
	public AboutView(Context ctx) {
		super(ctx);
		this.context = ctx;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.about, this);
		
		TextView email = (TextView) findViewById(R.id.email);
		// Each text view gets its own movement method instance.
		email.setMovementMethod(new LinkMovementMethod());
		
		TextView myapp = (TextView) findViewById(R.id.myapp);
		myapp.setMovementMethod(new LinkMovementMethod());	
		
		TextView pp = (TextView) findViewById(R.id.pp);
		pp.setMovementMethod(new LinkMovementMethod());	
	}
}
