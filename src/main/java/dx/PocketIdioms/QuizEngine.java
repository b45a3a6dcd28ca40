package dx.PocketIdioms;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;

public class QuizEngine {
	
	public static String QUIZ_NUMBER = "quizNumber";
    public static String QUIZ_TYPE = "quizType";
    public static String QUIZ_CONTENT = "quizContent";
	
    static QuizEngine mQuizEngine = null;
    
    // Context object attached to the parent activity, so that quiz engine has access
    // to app data and resources
    private Context context = null;
    
    // Counts the nbr of correctly answered questions
    private int correctQuiz = 0;
    
    // List of answered questions, so that later on there won't be any repeat
    private ArrayList<Integer> answeredQuiz = null;
    
    // Current quiz	
    private Hashtable<String, String> currentQuiz = null;
	
	// Index of the correct answer
	private int answer = -1;
    
    /**
     * Return total nbr of answered quiz
     * 
     * @return		total nbr of answered quiz
     */
    public int getTotalQuiz()
    {
        // The current quiz is added to this list as soon as next() creates it, so the count
        // includes a question that has not been answered yet.
        return (answeredQuiz == null ? 0 : answeredQuiz.size());
    }
    
    /**
     * Return nbr of correctly answered quiz
     */
    public int getCorrectQuiz()
    {
        return correctQuiz;
    }
	
	/**
	 * Create singleton object
	 * 
	 * @param context	Context of parent activity
	 */
	static public QuizEngine instance(Context context)
	{
		// Only the first context is kept; later calls return the same engine and ignore their
		// argument.
		if (mQuizEngine == null)
		{
			mQuizEngine = new QuizEngine(context);
		}

		return mQuizEngine;
	}
    
    /**
     * Constructor
     * 
     * @param context	Context of parent activity
     */
    public QuizEngine(Context context)
    {
    	this.context = context;
    }
    
    /** Init quiz engine. Called when opening a quiz session
     * 
     */
    public void start()
    {
    	// A null list makes getTotalQuiz() return 0 and is passed as the exclusion list in next().
    	answeredQuiz = null;
    	currentQuiz = null;
    	correctQuiz = 0;
    	answer = -1;
    }
    
    /**
     * Finish a quiz session
     */
    public void finish() {
    	
    	// Use the start() method to init the quiz engine again
    	start();
    }
    
    /**
     * Return next quiz.
     * Return null if there is no more quiz
     * 
     * @return		the hashtable has member values 
     * 				QUIZ_NUMBER, QUIZ_TYPE, QUIZ_CONTENT, quizIdiom1, quizIdiom2, quizIdiom3
     */
    public Hashtable<String, String> next()
    {
    	// 1. Current quiz
    	// 2. Define what type of quiz is it
    	// 3. Get the answer
    	// 4. Get another 2 false answer
    	// 5. Randomize the answers
        
        // Get the quiz idiom and the explanations
        ArrayList<Idiom> randomIdioms = IdiomData.instance(context).getIdiomsRandomlyWithExclusion(answeredQuiz, 1);
        // Null here means no idiom is left to ask, which ends the session.
        if (randomIdioms == null)
        {
            return null;
        }
        String quizIdiom = randomIdioms.get(0).idiom;
        StringBuilder quizContent = new StringBuilder(randomIdioms.get(0).explain);
        
        // Create the quiz content. This will depend on the quiz type.
        String contentStr = quizContent.toString().toLowerCase();
        String idiomStr = quizIdiom.toLowerCase();
        // The search ignores case. Example: "say break a leg, Break a leg!" with idiom "break a
        // leg" becomes "say ... , ... !".
        int index = contentStr.indexOf(idiomStr);
        int isReplaceIdiom = (index >= 0 ? 1 : 0);
        
        int len = quizIdiom.length();
        while(index >= 0) {
        	quizContent.replace(index, index + len, "... ");
        	// Searches again from the start, because each replacement shifts the later positions.
        	index = quizContent.toString().toLowerCase().indexOf(idiomStr);
        }
        
        // Update the response to currentQuiz
        currentQuiz = new Hashtable<String, String>();
        
        // Set the quiz number
        currentQuiz.put(QUIZ_NUMBER, 
        		context.getString(R.string.quiz_no) +  (getTotalQuiz() + 1));
        
        // Set the guide to quiz type
        currentQuiz.put(QUIZ_TYPE, (isReplaceIdiom == 1) ? 
        		context.getString(R.string.what_dots) : context.getString(R.string.what_about));
        
        // Set the quiz content
        currentQuiz.put(QUIZ_CONTENT, quizContent.toString());
        
        // Update list of answered questions
        if (answeredQuiz == null)
        {
        	answeredQuiz = new ArrayList<Integer>();
        }
        // The id is added before the wrong answers are fetched, so they never include the correct
        // idiom, and earlier quiz idioms only once fewer than two others are left.
        answeredQuiz.add(randomIdioms.get(0).id);
        
        // Get random 2 other idioms to complete the quiz
        ArrayList<Idiom> idiomAnswers = new ArrayList<Idiom>();
        idiomAnswers.add(randomIdioms.get(0));
        randomIdioms = IdiomData.instance(context).getIdiomsRandomlyWithExclusion(answeredQuiz, 2);
        if (randomIdioms == null || randomIdioms.size() < 2)
        {
        	randomIdioms = IdiomData.instance(context).getIdiomsRandomlyWithExclusion(
        			new ArrayList<Integer>(Collections.singletonList(idiomAnswers.get(0).id)), 2);
        }
        idiomAnswers.addAll(randomIdioms);
        
        // Randomize the answers
        randomizeIdiomList(idiomAnswers);
        
        // Set the answers
        int counter=1;
        for (Idiom answer : idiomAnswers)
        {
            currentQuiz.put(Constants.KEY_QUIZ_IDIOM + counter, answer.idiom);
            counter++;
        }
        
        // Done. This is the quiz as well as the answer.
        return currentQuiz;
    }
    
    /**
     * Verify the answer with the index of the idiom 
     * Call this method to verify the answer only after calling next()
     * Return the correct answer.
     * 
     * @param answer		index of the idiom ( 0 - 2 )
     */
    public int verify(int answer)
    {
    	if ((currentQuiz != null) && (this.answer == answer))
    	{
    		correctQuiz ++;
    	}
    	
    	return this.answer;
    }
	
	/**
	 * Randomize the idioms to make a quiz
	 * 
	 * @param list		idiomAnswers list, the relevant idiom first
	 */
	public void randomizeIdiomList(ArrayList<Idiom> list)
	{
		// The list must hold the relevant idiom first plus two others, so index 2 is still a valid
		// insert position after the removal.
		Idiom relevantIdiom = list.get(0);
		
		list.remove(0);
		
		int r = random();
		list.add(r, relevantIdiom);
		
		// This sets the index verify() compares against. Example: [A,B,C] becomes [B,C]; with r=1
		// it becomes [B,A,C] and answer=1.
		answer = list.indexOf(relevantIdiom);
	}

    /*
	 * Generate a random number between 0 and 2
	 * 
	 * @return		random number between 0 and 2
	 */
	public int random()
	{
		Random randomGenerator = new Random();
		// nextInt(3) gives 0, 1 or 2, one for each answer slot.
		return randomGenerator.nextInt(3);
	}
}
