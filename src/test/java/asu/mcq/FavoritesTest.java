/*
 * Tests the Favorites screen, which is opened from the home screen's floating button. Questions
 * are saved first through chapter screens, using the favourite box, and then appear in Favorites
 * as cards grouped by year, with the newest first inside each year. The tests delete cards one at
 * a time, in mark mode and all at once, and check the year bar, the stored list and the message
 * shown when nothing is saved. One test replaces the database file with a folder so that it cannot
 * be opened.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Host.init();
        main = Host.launch();
    }

    /**
     * Opens the chapter at these positions and saves its first question with the favourite box.
     */
    private void save(int year, int subject, int book, int chapter) {
        // Each chapter screen is finished after saving, and the next one is opened again from the
        // same home activity.
        ChapterActivity screen = Host.openChapter(main, year, subject, book, chapter);
        Host.press(Host.card(screen, 0).favoriteBox);
        screen.finish();
    }

    private Favorites openFavorites() {
        main.findViewById(R.id.fab).performClick();
        return Host.next(main);
    }

    /**
     * Saves Upper Limb's, then year 2 Physiology's, then Thorax's first question, and opens
     * Favorites.
     */
    private Favorites openWithTwoYears() {
        save(0, 0, 0, 0);
        // Positions 1, 1, 0, 0 are year 2, Physiology, its first book and Chapter 1.
        save(1, 1, 0, 0);
        save(0, 0, 0, 1);
        return openFavorites();
    }

    private static List<String> cards(Favorites favorites) {
        List<String> shown = new ArrayList<>();
        // The count comes from the adapter, and each card is scrolled into view by Host.card,
        // because only rows that are laid out have a view holder.
        int count = ((RecyclerView) favorites.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TextView line = Host.card(favorites, i).subjectChapter;
            shown.add(line.getText() + " / " + Host.card(favorites, i).questionText.getText());
        }
        return shown;
    }

    private static void assertEmptyScreen(Favorites favorites) {
        LinearLayout container = favorites.findViewById(R.id.main_container);
        // When the screen is empty, the container holds nothing but the single message view.
        assertEquals(1, container.getChildCount());
        assertEquals("No Saved Questions!", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void savedQuestionsGroupedByYearNewestFirst() {
        Favorites favorites = openWithTwoYears();

        List<String> expected = new ArrayList<>();
        // Year 1 comes before year 2; inside year 1, Thorax, which was saved last, comes before
        // Upper Limb.
        expected.add("Year 1 | Anatomy | Thorax / Anatomy, Thorax, question 1: which option is correct?");
        expected.add("Year 1 | Anatomy | Upper Limb / Anatomy, Upper Limb, question 1: which option is correct?");
        expected.add("Year 2 | Physiology | Chapter 1 / Physiology, Chapter 1, question 1: which option is correct?");
        assertEquals(expected, cards(favorites));
        // The year bar shows one button for each year that has saved questions, so y3 is gone.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.year_bar).getVisibility());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.y1).getVisibility());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.y2).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.y3).getVisibility());
    }

    @Test
    public void deletingACardRemovesItFromTheSavedList() {
        save(0, 0, 0, 0);
        save(0, 0, 0, 1);
        Favorites favorites = openFavorites();
        // Card 0 is Thorax, the newest; once the dialog is confirmed only Upper Limb is left.
        Host.card(favorites, 0).deleteButton.performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, cards(favorites).size());
        AppPrefs.SavedItem left = new AppPrefs(favorites).getSavedItems().get(0);
        assertEquals("Upper Limb", left.getChapter());
        // With a single year left, the year bar is hidden.
        assertEquals(View.GONE, favorites.findViewById(R.id.year_bar).getVisibility());
    }

    @Test
    public void markModeRemovesOnlyTheMarked() {
        Favorites favorites = openWithTwoYears();
        View deleteAll = favorites.findViewById(R.id.deleteall);
        // The first tap on deleteall turns on mark mode and shows the mark boxes; the second tap
        // removes the marked cards.
        deleteAll.performClick();
        assertEquals(View.VISIBLE, Host.card(favorites, 2).markBox.getVisibility());
        // Card 2 is the only year 2 question, Physiology.
        Host.card(favorites, 2).markBox.performClick();
        deleteAll.performClick();

        assertEquals(2, cards(favorites).size());
        assertEquals(2, new AppPrefs(favorites).getSavedItems().size());
        assertEquals("only year 1 is left", View.GONE, favorites.findViewById(R.id.year_bar).getVisibility());
    }

    @Test
    public void deletingEveryMarkedCardLeavesTheEmptyMessageAlsoOnResume() {
        save(0, 0, 0, 0);
        Favorites favorites = openFavorites();
        View deleteAll = favorites.findViewById(R.id.deleteall);
        deleteAll.performClick();
        Host.card(favorites, 0).markBox.performClick();
        deleteAll.performClick();
        assertEmptyScreen(favorites);
        // Resuming reloads the screen, and the empty message must still be the only view.
        favorites.onResume();
        Host.idle();
        assertEmptyScreen(favorites);
    }

    @Test
    public void longPressOnDeleteAllClearsEverythingAndReopensEmpty() {
        save(0, 0, 0, 0);
        Favorites favorites = openFavorites();
        favorites.findViewById(R.id.deleteall).performLongClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);

        // Clearing everything leaves no stored list at all, not an empty one, and Favorites starts
        // a fresh copy of itself.
        assertNull(new AppPrefs(favorites).getSavedItems());
        assertEmptyScreen(Host.next(favorites));
    }

    @Test
    public void goToRefusesANumberTooLongToRead() {
        Favorites favorites = openWithTwoYears();
        ((EditText) favorites.findViewById(R.id.q_no)).setText("12345678901");
        favorites.scrollTo(null);
        assertEquals("Please Enter a Valid Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseThatCannotBeOpenedShowsTheErrorAndTheEmptyMessage() {
        save(0, 0, 0, 0);
        ((AppCore) main.getApplication()).closeDatabase();
        File db = new File(main.getFilesDir().getParentFile(), "databases/" + new AppPrefs(main).getSalt());
        assertTrue(db.delete() && db.mkdir());
        Favorites favorites = openFavorites();
        assertEquals("Error: Error Loading Database", ShadowToast.getTextOfLatestToast());
        assertEmptyScreen(favorites);
    }

    @Test
    public void nothingSavedShowsTheEmptyMessage() {
        assertEmptyScreen(openFavorites());
    }
}
