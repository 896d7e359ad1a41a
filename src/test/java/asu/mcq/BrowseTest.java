/*
 * Walks the subject browser from a home screen year down to a chapter and back up, and checks a
 * subject whose data cannot be read. The same ListView shows every level: a tap replaces its
 * adapter's rows with the next level, and back steps up one level until, at the top, it finishes
 * the activity. The helpers read rows from the adapter rather than from laid-out children, and
 * they tap with a null view.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        Host.init();
    }

    private static List<String> shown(ListView list) {
        // Builds each row through getView with no convertView, so rows that are not laid out on
        // screen are also read.
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString());
        return rows;
    }

    private static void tap(ListView list, int position) {
        // Passes a null view, so the browser's item click handling must work from the position
        // alone.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void yearToSubjectToBookToChapterAndBackUp() {
        MainActivity main = Host.launch();
        ((RecyclerView) main.findViewById(R.id.years_rv)).getChildAt(0).performClick();
        SubjectsListActivity browse = Host.next(main);
        ListView list = browse.findViewById(R.id.subjectList);
        assertEquals(Arrays.asList("Anatomy", "Physiology", "Biochemistry", "Histology"), shown(list));

        tap(list, 0);
        assertEquals(Arrays.asList("Anatomy Review", "Multiple Answers"), shown(list));
        tap(list, 0);
        assertEquals(Arrays.asList("Upper Limb", "Thorax"), shown(list));
        tap(list, 1);
        Intent chapter = shadowOf(browse).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        // The extra carries the subject's key, "OneAnatomy", not the shown name "Anatomy".
        assertEquals("OneAnatomy", chapter.getStringExtra("subjectName"));
        assertEquals("Anatomy Review", chapter.getStringExtra("bookName"));
        assertEquals("Thorax", chapter.getStringExtra("chapterName"));

        browse.onBackPressed();
        assertEquals(Arrays.asList("Anatomy Review", "Multiple Answers"), shown(list));
        browse.onBackPressed();
        assertEquals("Anatomy", shown(list).get(0));
        tap(list, 0);
        // Two rows, not four: going back and tapping the subject again must replace its books
        // rather than add them a second time.
        assertEquals("a subject tapped again lists its books once", 2, shown(list).size());
        browse.onBackPressed();
        // The first back goes from books to subjects; the second, at the top level, finishes the
        // activity.
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
    }

    @Test
    public void subjectWithoutTableShowsReadError() {
        MainActivity main = Host.launch();
        // Starts the browser directly with a single subject key instead of coming from a year on
        // the home screen.
        Intent intent = new Intent(main, SubjectsListActivity.class)
                .putExtra("subjects", new String[]{"FourForensic"});
        SubjectsListActivity browse = Host.start(intent);
        ListView list = browse.findViewById(R.id.subjectList);
        assertEquals(Arrays.asList("Forensic"), shown(list));
        tap(list, 0);
        assertEquals("Database Read Error at: FourForensic", ShadowToast.getTextOfLatestToast());
        // After the read error the list is left empty rather than still showing the subject.
        assertEquals(0, list.getAdapter().getCount());
    }
}
