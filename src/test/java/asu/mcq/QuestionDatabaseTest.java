/*
 * Launches the main activity and checks the shipped question database end to end. The database
 * must have been copied into the app's databases folder under the name held as the salt in
 * AppPrefs. The app's key must have been derived. Single-question, question-list and chapter
 * lookups must return the expected texts, answer ids and option counts.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asu.mcq.data.QuestionDatabase;
import asu.mcq.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestionDatabaseTest {

    @Before
    public void setUp() {
        Host.init();
    }

    @Test
    public void shippedFileIsCopiedOpenedAndRead() {
        MainActivity main = Host.launch();
        AppCore app = (AppCore) main.getApplication();
        // The copy sits in the databases folder beside the files directory, so the salt stored in
        // AppPrefs doubles as the database file name.
        File copied = new File(main.getFilesDir().getParentFile(), "databases/" + new AppPrefs(main).getSalt());
        assertTrue(copied.exists());
        // note2's trimmed lines joined, cut at the first "11", then part of the secret key.
        assertEquals("placeholderkeyT_KEY2", app.getKey());

        QuestionDatabase database = app.getDatabase();
        Question q = database.getQuestion(174, "OneAnatomy", "Mixed");
        assertEquals("Anatomy, Mixed, question 1: which option is correct?", q.getText());
        assertEquals(Arrays.asList(2, 4), q.getAnswerIds());
        assertEquals(5, q.getOptions().size());
        assertEquals("Anatomy option B of question 1", q.getOption(1));

        ArrayList<Question> questions = new ArrayList<>();
        // loadQuestions fills the list passed in and returns how many it added, here 120 for this
        // book and chapter.
        assertEquals(120, database.loadQuestions("OneAnatomy", "Upper Limb", "Anatomy Review", questions));
        Question shortOne = questions.get(6);
        // Question 7 has fewer than five options, and getOption gives an empty string, not an
        // error, for the ones it lacks.
        assertEquals("", shortOne.getOption(3));
        assertEquals("", shortOne.getOption(4));
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2"), database.getChapters("FourENT", "ENT Review"));
    }
}
