/*
 * Drives the Settings screen, opened from the main activity's drawer. The first test turns off the
 * auto-answer and saved-sync switches. It checks that AppPrefs stores them, that a reopened
 * Settings shows them, and that the chapter and Favorites screens then neither colour answers nor
 * save choices. The second test runs the reset dialog, where cancelling keeps everything.
 * Confirming restores default preferences and deletes the copied database, which the next home
 * screen copies again, even after the databases folder itself was removed.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Launched fresh in setUp before each test, so every test starts with default preferences and
     * a copied database.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.init();
        main = Host.launch();
    }

    private Settings openSettings() {
        return Host.drawerItem(main, R.id.nav_setting);
    }

    @Test
    public void switchesShowAndStoreTheirValuesWhichReachTheQuestions() {
        Settings settings = openSettings();
        SwitchCompat autoAnswer = settings.findViewById(R.id.autoans);
        SwitchCompat savedSync = settings.findViewById(R.id.saved_sync);
        // Both switches start on, so one click on each turns it off.
        assertTrue(autoAnswer.isChecked());
        assertTrue(savedSync.isChecked());
        autoAnswer.performClick();
        savedSync.performClick();
        AppPrefs prefs = new AppPrefs(settings);
        assertFalse(prefs.isAutoAnswer());
        assertFalse(prefs.isSavedSync());
        settings.finish();
        // A new Settings instance shows the stored off value, so the switch reads AppPrefs rather
        // than a layout default.
        assertFalse(((SwitchCompat) openSettings().findViewById(R.id.autoans)).isChecked());

        ChapterActivity chapter = Host.openChapter(main, 0, 0, 0, 0);
        int plain = Host.card(chapter, 0).answerBoxes[1].getCurrentTextColor();
        Host.press(Host.card(chapter, 0).answerBoxes[1]);
        // With auto-answer off, pressing an answer box leaves its text colour unchanged. Pressing
        // the favourite box is what gives the Favorites screen its first card.
        assertEquals("no colour without auto-answer", plain, Host.card(chapter, 0).answerBoxes[1].getCurrentTextColor());
        Host.press(Host.card(chapter, 0).favoriteBox);
        chapter.finish();

        main.findViewById(R.id.fab).performClick();
        Favorites favorites = Host.next(main);
        Host.press(Host.card(favorites, 0).answerBoxes[3]);
        assertTrue(Host.card(favorites, 0).answerBoxes[3].isChecked());
        // The box is checked on screen, but with saved-sync off the choice is not written to
        // AppPrefs for that book, chapter and question.
        assertFalse("not saved without saved-sync",
                prefs.getChosenIndices("OneAnatomy", "Upper Limb", 1).contains(3));
    }

    @Test
    public void resetClearsDataAndReopensTheDatabaseFromAssets() {
        AppPrefs prefs = new AppPrefs(main);
        File db = new File(main.getFilesDir().getParentFile(), "databases/" + prefs.getSalt());
        // Auto-answer is turned off first so that a confirmed reset can be seen restoring it to
        // true.
        prefs.setAutoAnswer(false);

        Settings settings = openSettings();
        settings.findViewById(R.id.reset).performClick();
        // The negative button only dismisses the dialog: Settings stays open, the preference keeps
        // its value and the database file is kept.
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());
        assertFalse(prefs.isAutoAnswer());
        assertTrue(db.exists());

        settings.findViewById(R.id.reset).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.isAutoAnswer());
        // The database file is gone right after the reset and only reappears once the home screen
        // opened by the reset has started.
        assertFalse(db.exists());
        MainActivity home = Host.next(settings);
        assertTrue(db.exists());
        assertEquals("Anatomy Review", ((AppCore) home.getApplication()).getDatabase().getBooks("OneAnatomy").get(0));

        // A reset with no databases folder still clears the data and opens home again.
        ((AppCore) home.getApplication()).closeDatabase();
        // The database is closed before its files are deleted, and the folder delete is asserted
        // because it fails unless the folder is empty.
        for (File file : db.getParentFile().listFiles())
            file.delete();
        assertTrue(db.getParentFile().delete());
        prefs.setAutoAnswer(false);
        settings = Host.drawerItem(home, R.id.nav_setting);
        settings.findViewById(R.id.reset).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.isAutoAnswer());
        Host.next(settings);
        assertTrue(db.exists());
    }
}
