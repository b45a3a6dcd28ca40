/*
 * A view for adding a personal message to an idiom and posting it to Facebook or Twitter. setIdiom
 * sets the idiom and the target, and the target is kept only as the title text, which postMessage
 * reads back to pick the route. For Twitter, the message field gets a length limit so the filled
 * tweet template fits. Posting first runs authorization if there is no valid session, and the
 * session it returns is saved as JSON so the constructor can restore it next time. Facebook posts
 * go through the Facebook object held by the hosting activity.
 */
package dx.PocketIdioms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;

public class SharingView extends BaseView {
	
	/**
	 * Cast to Activity for Twitter authorization and to EnglishIdiomsActivity for Facebook, so it
	 * must be that activity.
	 */
	private Context context;
	private TextView sharingTitle;
	private EditText sharingMessage;
	/**
	 * The EditText's own filters from the layout, restored for non-Twitter targets so the Twitter
	 * length limit does not carry over.
	 */
	private InputFilter[] cachedFilters;
	private TextView sharingNote;
	private TextView sharingNote2;
	private TextView sharingContent;
	private Button postButton;
	private Idiom idiom;
	private ProgressDialog pDlg;
	public TwitterAuthClient twitterAuthClient;
	private Gson gson;
	private IdiomData dataHelper;
	private TwitterSession twitterSession;
	
	public void setIdiom(Idiom i, String shareOn)
	{
		idiom = i;
		sharingTitle.setText("Post to " + shareOn);
		sharingMessage.setText("");
		// Twitter shows only the quoted idiom; other targets add the explanation below a divider
		// line.
		String content = (shareOn.equalsIgnoreCase("twitter"))?"\"" + i.idiom + "\"" 
								: "\"" + i.idiom + "\"\n-----------------\n" + i.explain; 
		
		if(shareOn.equalsIgnoreCase("twitter"))
		{
			// Room left for the user's message once the tweet template and a 23-char link are counted
			int reservedLength = context.getString(R.string.tweet_msg).replace("{msg}", "")
					.replace("{idiom}", content)
					.replace("{store_url}", "").length() + 23;
			// Twitter allows 140 characters. For example, if the filled template comes to 60
			// characters, reservedLength is 60 + 23 = 83 and the user may type 57.
			int msgLen = 140 - reservedLength; 
			InputFilter lf = new InputFilter.LengthFilter(msgLen);
			sharingMessage.setFilters(new InputFilter[]{lf});
			sharingNote.setVisibility(View.VISIBLE);
			sharingNote2.setVisibility(View.VISIBLE);
			sharingNote.setText(context.getString(R.string.char_limit)
					.replace("{limit}", msgLen+""));
		}
		else
		{
			// Put back the original filters, which a previous Twitter call may have replaced with
			// the length filter.
			sharingMessage.setFilters(cachedFilters);
			sharingNote.setVisibility(View.GONE);
			sharingNote2.setVisibility(View.GONE);
		}
		sharingContent.setText(content);
	}
	
	private Facebook getFacebook()
	{
		// Throws ClassCastException if the view was built with another kind of context.
		return ((EnglishIdiomsActivity)context).facebook;
	}

	private void postMessage()
	{
		if(!Utils.hasConnection(context))
		{
		    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
		    return;
		}
		
		// The target comes from the title set in setIdiom, matched case-insensitively; "Post to
		// Twitter" contains "twitter", and a title matching neither name posts nothing.
		String sharingOn = sharingTitle.getText().toString();
		if(sharingOn.toLowerCase().contains("facebook"))
		{
			String message = messageForFacebook();
			getFacebook().postStatusUpdate(message);
		}
		else if(sharingOn.toLowerCase().contains("twitter"))
		{
			// Wrapped in a Runnable so it can run either at once or from the authorization
			// callback below; the tweet text is built when it runs.
			final Runnable action = new Runnable(){
				@Override
				public void run() {
					pDlg.show();
					TwitterCore.getInstance().getApiClient().getStatusesService().update(
								messageForTwitter(), 0L, false, 0.0, 0.0, null, false, false, null).
								enqueue(new Callback<Tweet>() 
					{
					    @Override public void success(Result<Tweet> tweetResult) 
					    {
					    	// The dialog is dismissed on both success and failure, so it never
					    	// stays on screen after the request ends.
					    	pDlg.dismiss();
					    	Toast.makeText(context, context.getString(R.string.tweet_post_ok), Toast.LENGTH_SHORT).show();
					    }
					
					    @Override
					    public void failure(TwitterException exception) 
					    {
					    	pDlg.dismiss();
					    	// API errors show Twitter's own error message; other failures such as
					    	// network errors show the exception's message.
					    	if(exception instanceof TwitterApiException)
					    		Toast.makeText(context, 
					    				((TwitterApiException)exception).getErrorMessage(), Toast.LENGTH_SHORT).show();
					    	else
					    		Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					    }
					});
				}
			};
		
			// A new authorization is needed when there is no session or its token has expired.
			if(twitterSession == null || twitterSession.getAuthToken().isExpired())
			{
			    twitterAuthClient.authorize((Activity)context, new Callback<TwitterSession>() 
			    {
			        @Override public void success(Result<TwitterSession> twitterSessionResult) 
			        {
			            twitterSession = twitterSessionResult.data;
			            
			            // Stored as JSON so the constructor can rebuild the session the next time
			            // the view is created.
			            String jsonString = gson.toJson(twitterSession);
			            dataHelper.saveTwitterSession(jsonString);
			            
			            action.run();
			        }
			        @Override public void failure(TwitterException e) 
			        {
			            // On authorization failure nothing is posted and the user sees no message;
			            // the error is only logged.
			            Log.e("[sharing][twitter]", "auth error");
			        }
			    });
			}
			else
				action.run();
		}
	}
	
	private String messageForFacebook()
	{
		String fbMsg = context.getString(R.string.fb_msg);
		// A non-empty user message is followed by a divider line; an empty one removes the {msg}
		// placeholder entirely.
		return fbMsg.replace("{msg}", 
								(sharingMessage.getText().toString().length()>0)?
				    			sharingMessage.getText().toString()+"\n-----------------\n":"")
							.replace("{idiom}", idiom.idiom)
							.replace("{explain}", idiom.explain);
	}
	
	private String messageForTwitter()
	{
		String tweetMsg = context.getString(R.string.tweet_msg);
		// The user message, if any, goes on its own line before the rest of the template.
		return tweetMsg.replace("{msg}", (sharingMessage.length()>0)?sharingMessage.getText().toString()+"\n":"")
						.replace("{idiom}", idiom.idiom)
						.replace("{store_url}", context.getString(R.string.store_url));
	}
	
	public SharingView(Context c) {
		super(c);
		context = c;
		LayoutInflater.from(c).inflate(R.layout.sharing, this);
		
		pDlg = new ProgressDialog(c);
		pDlg.setMessage(c.getString(R.string.posting));
		
		sharingTitle = (TextView) findViewById(R.id.sharing_title);
		sharingMessage = (EditText) findViewById(R.id.sharing_message);
		sharingNote = (TextView) findViewById(R.id.sharing_note);
		sharingNote2 = (TextView) findViewById(R.id.sharing_note2);
		// Taken right after inflation, before setIdiom can replace the filters.
		cachedFilters = sharingMessage.getFilters();
		sharingContent = (TextView) findViewById(R.id.sharing_content);
		
		postButton = (Button) findViewById(R.id.sharing_post);
		postButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				postMessage();
			}
		});
		
		twitterAuthClient = new TwitterAuthClient();
		dataHelper = IdiomData.instance(context);

        gson = new Gson();
        // When the Twitter SDK has no active session, one is loaded from storage and made active;
        // otherwise the SDK's session is reused.
        if(TwitterCore.getInstance().getSessionManager().getActiveSession() == null)
        {
            String jsonString = dataHelper.getTwitterSessionString();
            if(!Utils.isStringEmpty(jsonString))
	        {
	        	// Restore the session saved after a previous authorization
	        	try {
	        		twitterSession = gson.fromJson(jsonString, TwitterSession.class);
	        	} catch (JsonSyntaxException e) {
	        		// Malformed saved JSON counts as no session, so the user is asked to authorize
	        		// on the next Twitter post.
	        		twitterSession = null;
	        	}
	        	if(twitterSession!=null)
	        		TwitterCore.getInstance().getSessionManager().setActiveSession(twitterSession);
	        }
        }
        else
        {
        	twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        }
	}
	
}
