/*
 * Posts a status update to Facebook through the easy-facebook library, logging in first when no
 * session is held. postStatusUpdate stores the text as pending and, with no session, loads a saved
 * one or starts a login; loginSuccess later re-posts the pending text. The post itself runs on a
 * worker thread, and progress is passed back as state codes through a Handler. Those codes go to
 * the listener, or, when there is none, drive a progress dialog and toasts.
 */
package dx.PocketIdioms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.easy.facebook.android.apicall.GraphApi;
import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.FBLoginManager;

public class Facebook {
	/**
	 * State codes sent as Message.what: completed, error with a message, login needed, and posting
	 * started.
	 */
	public static final int FACEBOOK_STATE_COMPLETED = 0;
	public static final int FACEBOOK_STATE_ERROR = 1;
	public static final int FACEBOOK_STATE_DIALOG = 2;
	public static final int FACEBOOK_STATE_BEGIN = 3;
	
	public interface FacebookListener {
		public void onFacebookStateChanged(int state, String message);
	}
	private com.easy.facebook.android.facebook.Facebook facebook;
    private GraphApi graphApi;

    private FBLoginManager fbManager;
	private Context context;
	private FacebookListener listener;

	private static final String appId = "YOUR_FACEBOOK_APP_ID";
	private static final String[] PERMISSIONS =	new String[] {"publish_actions"};
	/**
	 * Text waiting to be posted; cleared once a post completes or fails, but kept when a login is
	 * needed so loginSuccess can retry it.
	 */
	private String pendingMessage;
	/**
	 * Invoke after an activity exits which has sent some parameters using
	 * startActivityForResult
         *
	 * @param returnedFromLogin : Returned params for call back
	 */
	public void onActivityResult(final int requestCode, final int resultCode, 	final Intent returnedFromLogin) {

		// The request and result codes are ignored; the returned intent goes straight to the login
		// manager.
		fbManager.loginSuccess(returnedFromLogin);
	}

	public void loginFail() {
		mHandler.sendMessage(mHandler.obtainMessage(FACEBOOK_STATE_ERROR, context.getString(R.string.fb_login_failed)));  
	}

	public void logoutSuccess() {
		fbManager.displayToast(context.getString(R.string.fb_login_ok));
	}

	public void loginSuccess(com.easy.facebook.android.facebook.Facebook facebookInParam) {
		facebook = facebookInParam;
		graphApi = new GraphApi(facebookInParam);
		if (pendingMessage != null && pendingMessage.length() > 0) {
			postStatusUpdate(pendingMessage);
		}
	}
	
	private ProgressDialog progressDialog;
	public Facebook(Context context, FacebookListener listener) {
		this.context = context;
		this.listener = listener;
		fbManager = new FBLoginManager((Activity) context, R.layout.sharing, appId, PERMISSIONS);
		
		// The progress dialog exists only when there is no listener, the only case in which
		// handleMessage uses it.
		if (listener == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.posting));
			progressDialog.setCancelable(false);
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds this object, so the worker thread's messages
	 * are handled back on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onFacebookStateChanged(msg.what, (String) msg.obj);
			}
			else {
				switch (msg.what) {
				case FACEBOOK_STATE_COMPLETED:
					progressDialog.dismiss();
					Toast.makeText(context, context.getString(R.string.post_fb_ok), Toast.LENGTH_SHORT).show(); 
					break;
				case FACEBOOK_STATE_ERROR:
					progressDialog.dismiss();
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show(); 
					break;
				case FACEBOOK_STATE_DIALOG:
					progressDialog.dismiss();
					fbManager.login();
					break;
				case FACEBOOK_STATE_BEGIN:
					progressDialog.show();
					break;
				}
			}
		}
	};
	
	public void postStatusUpdate(final String message) {
		pendingMessage = message;
		if (isSessionValid()) {
			mHandler.sendMessage(mHandler.obtainMessage(FACEBOOK_STATE_BEGIN, null));
			new Thread() {
	            @Override
	            public void run() {
	                int state = FACEBOOK_STATE_COMPLETED;
	                String errorMessage = null;
	                try {
	                	graphApi.setStatus(message, null, null, null, null, null, "{'value':'EVERYONE'}", null, null, null);
	                } 
	                catch (EasyFacebookError e) {
	                    e.printStackTrace();
	                    // An error mentioning error, code and either (#200) or 190 is treated as
	                    // needing a new login: the worker sends the login state and returns,
	                    // leaving pendingMessage in place for the retry.
	                    if (e.getLocalizedMessage().contains("error") && e.getLocalizedMessage().contains("code") && (e.getLocalizedMessage().contains("(#200)") || e.getLocalizedMessage().contains("190"))) {
	                    	mHandler.sendMessage(mHandler.obtainMessage(FACEBOOK_STATE_DIALOG));
	                    	return;
	                    }
	                    else {
	                    	state = FACEBOOK_STATE_ERROR;
	                    	errorMessage = context.getString(R.string.error) + ": " + e.toString();
	                    }
	                }
	                pendingMessage = null;
	                mHandler.sendMessage(mHandler.obtainMessage(state, errorMessage));   
	            }
	        }.start();
		}
	}
	
	private boolean isSessionValid() {
		// Returns true only with a connection and a loaded session; otherwise it reports no
		// connection or starts a saved-session load or a login, and returns false so the caller
		// waits for loginSuccess.
		if (Utils.hasConnection(context) == false) {
			mHandler.sendMessage(mHandler.obtainMessage(FACEBOOK_STATE_ERROR, context.getString(R.string.no_connection)));
		}
		else if (facebook == null) {
			if (fbManager.existsSavedFacebook()) {
				fbManager.loadFacebook();
			}
			else {
				fbManager.login();
			}	
		}
		else {
			return true;
		}
		return false;
	}
}
