/*
 * Tests the chapter screen, reached through Host.openChapter by its year, subject, book and
 * chapter positions. Every test taps from the same home activity, so choices, favourites and
 * notices stored by one chapter screen are read back by the next one opened. The tests cover
 * answer colouring and storing, pages of fifty questions with a short tail joined to the page
 * before it, the page picker, the go-to bar, favourites and the notice shown for books whose
 * questions can have several answers.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import asu.mcq.views.QuestionViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Host.init();
        main = Host.launch();
    }

    private static String label(ChapterActivity chapter) {
        // The page range, such as "1 - 50", is shown in the num view.
        return ((TextView) chapter.findViewById(R.id.num)).getText().toString();
    }

    @Test
    public void choicesAreShownColouredAndComeBackWhenReopened() {
        // Positions 0, 0, 0, 0 are year 1, Anatomy, the Anatomy Review book and its Upper Limb
        // chapter.
        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        TextView title = chapter.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("Year 1 | Anatomy | Upper Limb", title.getText().toString());
        QuestionViewHolder first = Host.card(chapter, 0);
        assertEquals("1", first.questionNumber.getText().toString());
        assertEquals("Anatomy, Upper Limb, question 1: which option is correct?", first.questionText.getText().toString());
        assertEquals(5, first.answersGroup.getChildCount());
        // Each card has one answer view per option, so the number of children changes from
        // question to question.
        assertEquals("question 7 has three options", 3, Host.card(chapter, 6).answersGroup.getChildCount());

        // Host.press wraps the click in a pressed state, as a finger's tap would.
        Host.press(Host.card(chapter, 0).answerBoxes[1]);
        // Option 2 is the right answer to question 1, so it turns the true_ans colour; option 1 of
        // question 2 is wrong and turns false_ans.
        assertEquals(chapter.getColor(R.color.true_ans), Host.card(chapter, 0).answerBoxes[1].getCurrentTextColor());
        Host.press(Host.card(chapter, 1).answerBoxes[0]);
        assertEquals(chapter.getColor(R.color.false_ans), Host.card(chapter, 1).answerBoxes[0].getCurrentTextColor());
        chapter.finish();

        // Reopening the chapter after finishing it shows that the choices were stored and are
        // checked again when the cards are bound.
        ChapterActivity again = Host.openChapter(main, 0, 0, 0, 0);
        assertTrue(Host.card(again, 0).answerBoxes[1].isChecked());
        assertFalse(Host.card(again, 0).answerBoxes[0].isChecked());
        assertTrue(Host.card(again, 1).answerBoxes[0].isChecked());

        // clearAll and showAll are view click handlers; the test passes null because the view is
        // not needed.
        again.clearAll(null);
        assertFalse(Host.card(again, 1).answerBoxes[0].isChecked());
        // showAll checks each question's right option and unchecks the option that had been
        // chosen.
        again.showAll(null);
        // Question 2's answer is option 3.
        assertTrue(Host.card(again, 1).answerBoxes[2].isChecked());
        assertFalse(Host.card(again, 1).answerBoxes[0].isChecked());
    }

    @Test
    public void pagesOfFiftyWithShortTailJoined() {
        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        assertEquals("1 - 50", label(chapter));
        // The back arrow is hidden on the first page.
        assertEquals(View.INVISIBLE, chapter.findViewById(R.id.back).getVisibility());
        chapter.findViewById(R.id.next).performClick();
        // Idling lets the posted page change finish before the label is read.
        Host.idle();
        assertEquals("51 - 100", label(chapter));
        assertEquals("51", Host.card(chapter, 0).questionNumber.getText().toString());
        // Each change of page shows a note holding one of several tips, so any of the four
        // openings is accepted.
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        String text = ((TextView) note.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.startsWith("Take a short break") || text.startsWith("Read every option")
                || text.startsWith("Revise") || text.startsWith("Drink water"));
        chapter.findViewById(R.id.next).performClick();
        Host.idle();
        // The 120 questions end with a page of 20, which stays a page of its own, unlike Thorax's
        // tail of 3 below; on the last page next is hidden and back is shown.
        assertEquals("101 - 120", label(chapter));
        assertEquals(View.INVISIBLE, chapter.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.back).getVisibility());

        // A long press on the label opens a picker with one row per page: three rows for 120
        // questions.
        chapter.findViewById(R.id.num).performLongClick();
        LinearLayout pages = ShadowDialog.getLatestDialog().findViewById(R.id.layout);
        assertEquals(3, pages.getChildCount());
        TextView secondPage = pages.getChildAt(1).findViewById(R.id.text);
        assertEquals("51 - 100", secondPage.getText().toString());
        secondPage.performClick();
        Host.idle();
        assertEquals("51 - 100", label(chapter));
        chapter.finish();

        // Thorax has 53 questions: the tail of 3 joins the first page.
        ChapterActivity thorax = Host.openChapter(main, 0, 0, 0, 1);
        assertEquals("1 - 53", label(thorax));
        assertEquals(View.INVISIBLE, thorax.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void oneAnswerQuestionUnchecksTheOthersButSeveralAnswersStay() {
        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        // Two presses on one question of a single-answer book: the second press unchecks the first
        // option.
        Host.press(Host.card(chapter, 0).answerBoxes[0]);
        Host.press(Host.card(chapter, 0).answerBoxes[2]);
        assertFalse(Host.card(chapter, 0).answerBoxes[0].isChecked());
        assertTrue(Host.card(chapter, 0).answerBoxes[2].isChecked());
        // Only option 3 is stored, under its zero-based index 2, for question id 1.
        assertEquals(Arrays.asList(2), new AppPrefs(chapter).getChosenIndices("OneAnatomy", "Upper Limb", 1));
        chapter.finish();

        // In the multi-answer book, question 1 takes options 2 and 4.
        ChapterActivity mixed = Host.openChapter(main, 0, 0, 1, 0);
        Host.press(Host.card(mixed, 0).answerBoxes[1]);
        Host.press(Host.card(mixed, 0).answerBoxes[3]);
        // In the multi-answer book both pressed options stay checked.
        assertTrue(Host.card(mixed, 0).answerBoxes[1].isChecked());
        assertTrue(Host.card(mixed, 0).answerBoxes[3].isChecked());
    }

    @Test
    public void favouriteToggleReachesSavedListAndRefusesQuickRepeat() {
        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        // Saves the question with the subject key, the chapter name and the one-based question id.
        Host.press(Host.card(chapter, 0).favoriteBox);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        AppPrefs.SavedItem saved = new AppPrefs(chapter).getSavedItems().get(0);
        assertEquals("OneAnatomy", saved.getSubject());
        assertEquals("Upper Limb", saved.getChapter());
        assertEquals(1, saved.getQuestionId());

        // An immediate second press is refused: the box stays checked and the list still holds one
        // item.
        Host.press(Host.card(chapter, 0).favoriteBox);
        assertTrue("a second tap within one second is refused", Host.card(chapter, 0).favoriteBox.isChecked());
        assertEquals(1, new AppPrefs(chapter).getSavedItems().size());
    }

    @Test
    public void goToNeedsANumberOnThisPage() {
        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        View gotoBar = chapter.findViewById(R.id.goto_bar);
        // Tapping the page label shows the go-to bar; a second tap at the end hides it again.
        chapter.findViewById(R.id.num).performClick();
        assertEquals(View.VISIBLE, gotoBar.getVisibility());
        // An empty field gives the invalid-number toast.
        chapter.scrollTo(null);
        assertEquals("Please Enter a Valid Number", ShadowToast.getTextOfLatestToast());
        EditText number = chapter.findViewById(R.id.q_no);
        // 51 is not on the page 1 - 50, so a second toast is shown.
        number.setText("51");
        chapter.scrollTo(null);
        assertEquals(2, ShadowToast.shownToastCount());
        // Eleven digits are more than an int can hold, since its largest value has ten digits, so
        // the input is refused with a toast and no crash.
        number.setText("12345678901");
        chapter.scrollTo(null);
        assertEquals("too many digits", 3, ShadowToast.shownToastCount());
        // 30 is on the page, so no toast is added and the field is cleared after the scroll.
        number.setText("30");
        chapter.scrollTo(null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("", number.getText().toString());
        chapter.findViewById(R.id.num).performClick();
        assertEquals(View.GONE, gotoBar.getVisibility());
    }

    @Test
    public void multiAnswerNoticeStoredByDontShowAgain() {
        ChapterActivity mixed = Host.openChapter(main, 0, 0, 1, 0);
        // Opening the multi-answer book shows an AlertDialog notice whose negative button stores
        // the "don't show again" choice.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Don't show again!", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(notice.isShowing());
        assertTrue(new AppPrefs(mixed).isMultiAnsNotify());
        mixed.finish();

        Host.openChapter(main, 0, 0, 1, 0);
        // A different dialog is now the newest, and it is not an AlertDialog, so the notice was
        // not shown again.
        assertNotSame(notice, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
