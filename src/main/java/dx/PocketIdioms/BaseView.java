package dx.PocketIdioms;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout subtype with no behaviour of its own; AboutView, IdiomView and SharingView
 * extend it.
 */
public class BaseView extends RelativeLayout {
	
	public BaseView(Context context) {
		super(context);
	}

}
