package dx.PocketIdioms;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout subtype with no behaviour of its own; AboutView extends it.
 */
public class BaseView extends RelativeLayout {
	
	public BaseView(Context context) {
		super(context);
	}

}
