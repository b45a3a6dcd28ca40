package dx.PocketIdioms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Utils {
	private static final int SLIDE_DURATION = 300;

	/**
	 * Slides a screen horizontally from fromX to toX, both in widths of the parent.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(SLIDE_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	public static Animation inFromRightAnimation() {
		return slide(+1.0f, 0.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, +1.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	/**
	 * Splits text on the literal separator and drops the empty parts, so "Meaning: a Meaning: b"
	 * split on "Meaning: " gives ["a ", "b"].
	 */
	public static String[] splitNonEmpty(String text, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : text.split(Pattern.quote(separator))) {
			if (part.length() > 0) {
				parts.add(part);
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Offers the message as plain text to every app that takes it, leaving out the activities of
	 * the packages whose names start with packageName.
	 */
	public static void shareExcludingApp(Context context, String packageName, String message) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, message);

		ArrayList<ComponentName> excluded = new ArrayList<ComponentName>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
			if (info.activityInfo.packageName.startsWith(packageName)) {
				excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
		}

		Intent chooser = Intent.createChooser(send, null);
		chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[excluded.size()]));
		context.startActivity(chooser);
	}

	public static boolean hasConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static boolean isStringEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
