/*
 * Hosts the UI in a single ViewAnimator whose children, in insertion order, are the idiom view
 * (0), detail (1), quiz (2), sharing (3) and about (4). Each show method selects a child by that
 * index, and back navigation walks these indices in reverse. The activity also loads a banner ad,
 * owns the Facebook helper, and routes activity results and Facebook login callbacks to the
 * Twitter or Facebook code.
 */
package dx.PocketIdioms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.easy.facebook.android.facebook.LoginListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EnglishIdiomsActivity extends Activity implements LoginListener {

	/**
	 * Created only on Jelly Bean and later; on older releases they stay null and showView sets no
	 * animation.
	 */
	private Animation inFromLeftAnimation;
	private Animation inFromRightAnimation;
	private Animation outToLeftAnimation;
	private Animation outToRightAnimation;

	private ViewAnimator animator = null;
	private DetailView detail = null;
	private QuizView quiz = null;
	private IdiomView idiomView;
	private SharingView sharingView;
	private AboutView aboutView;
	
	/**
	 * Built with a null listener, so it reports posting progress itself through a progress dialog
	 * and toasts.
	 */
	public Facebook facebook;  // used for processing Facebook sharing
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the activity returns to the foreground.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	    		
		setContentView(R.layout.animator);

		AdRequest adRequest = new AdRequest.Builder().build();

		final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });        
        adView.loadAd(adRequest);
    
	    // Creates the IdiomData singleton with this activity before any view is built.
	    IdiomData.instance(this); // data helper
	    this.idiomView = new IdiomView(this);
	   
	    detail = new DetailView(this);
	    detail.setListener(idiomView);
	    quiz = new QuizView(this);
	    
	    animator = (ViewAnimator) findViewById(R.id.animator);
	    // The order of these addView calls fixes the indices used by every show method and by
	    // onBackPressed; reordering them breaks navigation.
	    animator.addView(this.idiomView);
	    animator.addView(detail);	
	    animator.addView(quiz);
	    sharingView = new SharingView(this);
	    animator.addView(sharingView);
	    aboutView = new AboutView(this);
	    animator.addView(aboutView);
	    
		// Set the animations to use on the in-coming and out-going views in the event of a toggle.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.inFromRightAnimation = Utils.inFromRightAnimation();
			this.inFromLeftAnimation = Utils.inFromLeftAnimation();
			this.outToRightAnimation = Utils.outToRightAnimation();
			this.outToLeftAnimation = Utils.outToLeftAnimation();
	    }

		facebook = new Facebook(this, null);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	public void showView(int nextView) {
		// Out-of-range indices are ignored. A lower index slides in from the left, e.g. from
		// sharing (3) back to detail (1); an equal or higher index slides in from the right.
		if (nextView < animator.getChildCount()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (animator.getDisplayedChild() > nextView) { 
			        animator.setInAnimation(inFromLeftAnimation);
			        animator.setOutAnimation(outToRightAnimation);
				}
				else {
					animator.setInAnimation(inFromRightAnimation);
			        animator.setOutAnimation(outToLeftAnimation);
				}
			}
			animator.setDisplayedChild(nextView);
			// Leaving the idiom view for any other child hides its keyboard.
			if (nextView > 0) {
				idiomView.dismissKeyboard();
			}
		}
	}
	
	public void showDetail(Idiom idiom) {
		detail.setIdiom(idiom);
		showView(1);
	}
	
	public void showAbout() {
		showView(4);
	}
	
	public void showSharing(Idiom idiom, String shareOn) {
		sharingView.setIdiom(idiom, shareOn);
		showView(3);
	}
	
	public void startQuiz() {
		showView(2);
		quiz.startQuizEngine();
	}
	
	/**
	 * Lets the exit dialog's listener run the default back handling rather than the override
	 * below.
	 */
	public void superBack() {
		super.onBackPressed();
	}
	
    @Override
    public void onBackPressed() { 
    	// Detail and about return to the idiom view, sharing returns to detail, the quiz asks
    	// before stopping, and the idiom view asks before the default back handling runs.
    	if (animator.getDisplayedChild() == 1 || animator.getDisplayedChild() == 4)
    		showView(0);
    	else if (animator.getDisplayedChild() == 3)
    		showView(1);
    	else if (animator.getDisplayedChild() == 2) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);                      
            alert.setMessage(getString(R.string.stop_quiz));
            // The positive button is labelled cancel and only closes the dialog; the negative stop
            // button leaves the quiz for the idiom view.
            alert.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      		  	public void onClick(DialogInterface dialog, int which) {     
      		  		dialog.dismiss();     
      		  	}
            });
            alert.setNegativeButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
      		  	public void onClick(DialogInterface dialog, int id) {		
      		  		showView(0);
      		  	}
            });
            alert.create().show();  
    	}
    	else {   		
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);                      
            alert.setMessage(getString(R.string.exit) + " " + getString(R.string.app_name) + "?");
            alert.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      		  	public void onClick(DialogInterface dialog, int which) {     
      		  		dialog.dismiss();     
      		  	}
            });
            alert.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
      		  	public void onClick(DialogInterface dialog, int id) {		
      		  		superBack();
      		  	}
            });
            alert.create().show();		
    	}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result whose request code matches the Twitter auth client goes to that client; every
        // other result goes to the Facebook helper.
        if (sharingView.twitterAuthClient.getRequestCode() == requestCode) {
        	sharingView.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        else {
        	facebook.onActivityResult(requestCode, resultCode, data);
        }
	}

	/**
	 * Facebook login callbacks are forwarded to the helper, which may then post text that was
	 * waiting for login.
	 */
	@Override
	public void loginSuccess(com.easy.facebook.android.facebook.Facebook facebookInParam) {
		facebook.loginSuccess(facebookInParam);
	}

	@Override
	public void logoutSuccess() {
		facebook.logoutSuccess();
	}

	@Override
	public void loginFail() {
		facebook.loginFail();
	}
}
