/*
 * Tests of the quiz screen (screen 2) and QuizEngine. Each question shows an explanation with its
 * idiom blanked out and three distinct answers. Accept checks and scores the chosen answer,
 * Continue moves to the next question, and a session runs 59 questions before only Quit remains.
 */
package dx.PocketIdioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class QuizTest extends AppTestCase {
	private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3};

	/** The explanation of the idiom as the quiz shows it: the idiom blanked, in any case. */
	private String blanked(String idiom) {
		// Looks the idiom up by its own text and keeps the exact match. Every occurrence is then
		// replaced, literally and in any case, by "... ", so "Break a leg tonight!" becomes "...
		// tonight!" with two spaces.
		String explain = null;
		for (Idiom each : IdiomData.instance(activity).getIdioms(idiom, 0)) {
			if (each.idiom.equals(idiom)) {
				explain = each.explain;
			}
		}
		return Pattern.compile(Pattern.quote(idiom), Pattern.CASE_INSENSITIVE).matcher(explain).replaceAll("... ");
	}

	@Test
	public void aQuestionIsAnsweredScoredContinuedAndQuit() {
		start();
		openMenu().findViewById(R.id.btnQuiz).performClick();
		assertEquals(2, shownScreen());
		assertEquals("Question 1", text(R.id.quizNumber));
		assertEquals("Correct 0/0", text(R.id.correctQuiz));
		String content = text(R.id.quizContent);
		// The instruction line depends on whether the shown text contains the blank.
		assertEquals(content.contains("... ") ? "Which idiom fits the dots?" : "Which idiom does this explain?", text(R.id.guide));
		List<String> answers = new ArrayList<String>();
		for (int id : ANSWERS) {
			answers.add(text(id));
		}
		assertEquals(3, new HashSet<String>(answers).size());

		// Accept with nothing selected only shows a toast and leaves Continue hidden.
		view(R.id.btnAccept).performClick();
		assertEquals("Please select an answer.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, view(R.id.btnContinue).getVisibility());

		view(R.id.answer2).performClick();
		view(R.id.btnAccept).performClick();
		int marked = -1;
		for (int i = 0; i < 3; i++) {
			RadioButton answer = view(ANSWERS[i]);
			assertFalse(answer.isClickable());
			// After Accept, every answer is locked and the correct one gets a red ColorDrawable
			// background, which is how the test finds the right answer.
			if (answer.getBackground() instanceof ColorDrawable && ((ColorDrawable) answer.getBackground()).getColor() == Color.RED) {
				marked = i;
			}
		}
		assertEquals(content, blanked(answers.get(marked)));
		// The score reads 1/1 only when answer2 (index 1) was the marked one.
		assertEquals("Correct " + (marked == 1 ? 1 : 0) + "/1", text(R.id.correctQuiz));
		assertEquals(View.VISIBLE, view(R.id.btnContinue).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnQuit).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnAccept).getVisibility());

		view(R.id.btnContinue).performClick();
		assertEquals("Question 2", text(R.id.quizNumber));
		assertNotEquals(content, text(R.id.quizContent));
		assertTrue(((RadioButton) view(R.id.answer1)).isClickable());
		assertEquals(View.VISIBLE, view(R.id.btnAccept).getVisibility());

		view(R.id.btnQuit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop the quiz?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, shownScreen());
	}

	@Test
	public void aSessionAsksEveryIdiomWithThreeAnswersThenOffersOnlyQuit() {
		start();
		openMenu().findViewById(R.id.btnQuiz).performClick();
		// After the 59th Continue click the number stays at 59 and Continue is hidden, leaving
		// only Quit.
		for (int question = 1; question <= 59; question++) {
			assertEquals("Question " + question, text(R.id.quizNumber));
			assertEquals(3, new HashSet<String>(Arrays.asList(text(R.id.answer1), text(R.id.answer2), text(R.id.answer3))).size());
			view(R.id.answer1).performClick();
			view(R.id.btnAccept).performClick();
			view(R.id.btnContinue).performClick();
		}
		assertEquals("Question 59", text(R.id.quizNumber));
		assertTrue(text(R.id.correctQuiz).endsWith("/59"));
		assertEquals(View.INVISIBLE, view(R.id.btnContinue).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnQuit).getVisibility());
	}

	@Test
	public void theRightAnswerFollowsTheShuffleAndNoIdiomIsAskedTwice() {
		start();
		QuizEngine engine = QuizEngine.instance(activity);
		engine.start();
		HashSet<String> asked = new HashSet<String>();
		for (int question = 1; question <= 50; question++) {
			Hashtable<String, String> quiz = engine.next();
			// verify(-1) reveals the 0-based index of the right answer without scoring it, while
			// the answer keys are 1-based, hence right + 1. The correct count that follows, equal
			// to the question number, shows that only verify(right) adds a point.
			int right = engine.verify(-1);
			String idiom = quiz.get(Constants.KEY_QUIZ_IDIOM + (right + 1));
			// add returns false on a repeat, so an idiom asked twice fails with its name.
			assertTrue(idiom, asked.add(idiom));
			assertEquals(quiz.get(QuizEngine.QUIZ_CONTENT), blanked(idiom));
			assertEquals(3, new HashSet<String>(Arrays.asList(quiz.get("quizIdiom1"), quiz.get("quizIdiom2"), quiz.get("quizIdiom3"))).size());
			assertEquals(right, engine.verify(right));
			assertEquals(question, engine.getCorrectQuiz());
		}
	}
}
