/*
 * Shows one idiom quiz at a time from the shared QuizEngine singleton and walks the user through
 * it with three buttons. startQuizEngine() resets the engine and shows the first quiz through
 * setQuiz(). Accept sends the checked answer to verify(), marks the right choice and swaps itself
 * for Continue and Quit. Continue asks next() for another quiz and feeds it back through
 * setQuiz(), and Quit resets the engine and returns to the host activity. The view and the engine
 * share the score counters and the answer index that next() sets.
 */
package dx.PocketIdioms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

public class QuizView extends RelativeLayout {
	
	private Context context;
	
	private QuizEngine quizEngine;

	public QuizView(Context context) {
		super(context);
		
		this.context = context;
		
		// Only the first call to instance() builds the engine with its context; any later QuizView
		// gets that same engine and shares its counters.
		quizEngine = QuizEngine.instance(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.quiz, this);
		
		Button btnAccept = (Button)findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Verify the answer
				RadioGroup rg = (RadioGroup)QuizView.this.findViewById(R.id.answerGroup);
				int selectedId = rg.getCheckedRadioButtonId();
				// NO_ID means no radio button is checked. setQuiz() clears the check for each new
				// quiz.
				if (selectedId == View.NO_ID)
				{
					Toast.makeText(QuizView.this.context, 
							QuizView.this.context.getString(R.string.select_answer), Toast.LENGTH_LONG).show();
				}
				else
				{
					int selectedAnswer = 0;
					
					// Radio buttons answer1 to answer3 hold idioms keyed KEY_QUIZ_IDIOM + 1 to +
					// 3, so each maps to that key's suffix minus one. This matches the 0-based
					// index that randomizeIdiomList() stores as the answer.
					switch(selectedId)
					{					
					
					case R.id.answer1:
						selectedAnswer = 0;
						break;
					case R.id.answer2:
						selectedAnswer = 1;
						break;
					case R.id.answer3:
						selectedAnswer = 2;
						break;
					}
					
					// verify() adds to the correct count only on a match, but it always returns
					// the stored index, so the right choice can be shown either way.
					int trueAnswer = QuizView.this.quizEngine.verify(selectedAnswer);
					
					// Mark this as correct
					RadioButton correctAnswer = null;
					switch(trueAnswer)
					{
					
					case 0:
						correctAnswer = (RadioButton)QuizView.this.findViewById(R.id.answer1);
						break;
					case 1:
						correctAnswer = (RadioButton)QuizView.this.findViewById(R.id.answer2);
						break;
					case 2:
						correctAnswer = (RadioButton)QuizView.this.findViewById(R.id.answer3);
						break;
					}
					
					// Mark the correct answer
					correctAnswer.setBackgroundColor(Color.RED);
					
					RadioButton answer = (RadioButton)QuizView.this.findViewById(R.id.answer1);
					// These locks stop the user changing the pick after it is scored; setQuiz()
					// makes the buttons clickable again.
					answer.setClickable(false);
					
					answer = (RadioButton)QuizView.this.findViewById(R.id.answer2);
					answer.setClickable(false);
					
					answer = (RadioButton)QuizView.this.findViewById(R.id.answer3);
					answer.setClickable(false);
					
					// Show Continue and Quit button
					Button btnContinue = (Button)QuizView.this.findViewById(R.id.btnContinue);
					btnContinue.setVisibility(View.VISIBLE);
					
					Button btnQuit = (Button)QuizView.this.findViewById(R.id.btnQuit);
					btnQuit.setVisibility(View.VISIBLE);
					
					// Hide the Accept button
					v.setVisibility(View.INVISIBLE);
					
					// Refresh statistic
                    TextView tv = (TextView)QuizView.this.findViewById(R.id.correctQuiz);
                    // Here the total includes the quiz just answered, because next() records a
                    // quiz's id when it is built. After a correct first answer this reads 1/1.
                    tv.setText(QuizView.this.context.getString(R.string.correct) + " " + 
                    		quizEngine.getCorrectQuiz() + "/" + quizEngine.getTotalQuiz());
				}
				
			}
		});
		
		Button btnContinue = (Button)findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Get the next quiz
				Hashtable<String, String> aQuiz = quizEngine.next();
				// Null means every idiom has been asked: the last quiz and Quit stay.
				if (aQuiz == null)
				{
					v.setVisibility(View.INVISIBLE);
					return;
				}
				
				// Set the view for the new quiz
				setQuiz(aQuiz);
			}
			
		});
		
		Button btnQuit = (Button)findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() resets the counters and the answered list, so the next session starts
				// again from quiz 1.
				quizEngine.finish();
				
				// Back to the main screen
				EnglishIdiomsActivity parentActivity = 
						(EnglishIdiomsActivity)QuizView.this.context;
				parentActivity.onBackPressed();
			}
		});
		
	}
	
	/**
	 * Start quiz engine and set the view for the first quiz
	 */
	public void startQuizEngine()
	{
		// start() must come before next() so the answered list is empty and numbering starts at 1.
		quizEngine.start();
		
		Hashtable<String, String> aQuiz = quizEngine.next();
		
		setQuiz(aQuiz);
	}
	
	/**
     * Take quiz data and set the view to make it appear on the screen
     * 
     * @param quizInfo
     */
    public void setQuiz(Hashtable<String, String> quizInfo)
    {
        // Quiz number
        TextView tv = (TextView)findViewById(R.id.quizNumber);
        tv.setText(quizInfo.get(QuizEngine.QUIZ_NUMBER));
        
        // Guide
        tv = (TextView)findViewById(R.id.guide);
        tv.setText(quizInfo.get(QuizEngine.QUIZ_TYPE));
        
        // Quiz content
        tv = (TextView)findViewById(R.id.quizContent);
        tv.setText(quizInfo.get(QuizEngine.QUIZ_CONTENT));
        
        // Answers
        tv = (TextView)findViewById(R.id.answer1);
        tv.setText(quizInfo.get(Constants.KEY_QUIZ_IDIOM + 1));
        
        tv = (TextView)findViewById(R.id.answer2);
        tv.setText(quizInfo.get(Constants.KEY_QUIZ_IDIOM + 2));
        
        tv = (TextView)findViewById(R.id.answer3);
        tv.setText(quizInfo.get(Constants.KEY_QUIZ_IDIOM + 3));
        
        tv = (TextView)findViewById(R.id.correctQuiz);
        // The total minus one leaves out the quiz now on screen, which next() has already counted.
        // On the second quiz, with the first answered right, this shows 1/1, not 1/2.
        tv.setText(this.context.getString(R.string.correct) + " " + 
            quizEngine.getCorrectQuiz() + "/" + (quizEngine.getTotalQuiz() - 1 ));

        // Clear out the old state
        RadioGroup rg = (RadioGroup)findViewById(R.id.answerGroup);
        // After clearCheck() the group reports NO_ID until the user picks, so Accept warns rather
        // than scoring a stale pick.
        rg.clearCheck();
        
        // Enable answers
        rg.setEnabled(true);
        
        // Hide Continue and Quit button
        Button btnContinue = (Button)findViewById(R.id.btnContinue);
        btnContinue.setVisibility(View.INVISIBLE);
        
        Button btnQuit = (Button)findViewById(R.id.btnQuit);
        btnQuit.setVisibility(View.INVISIBLE);
        
        // Show Accept button
        Button btnAccept = (Button)findViewById(R.id.btnAccept);
        // Accept is the only action until this quiz is scored; Continue and Quit are hidden just
        // above so the user can't skip a quiz.
        btnAccept.setVisibility(View.VISIBLE);
        
        // Clear out the old explanations
        RadioButton answer = (RadioButton)findViewById(R.id.answer1);
        answer.setBackgroundDrawable(null);
        answer.setClickable(true);
        
        answer = (RadioButton)findViewById(R.id.answer2);
        answer.setBackgroundDrawable(null);
        answer.setClickable(true);
        
        answer = (RadioButton)findViewById(R.id.answer3);
        answer.setBackgroundDrawable(null);
        answer.setClickable(true);
    }

}
