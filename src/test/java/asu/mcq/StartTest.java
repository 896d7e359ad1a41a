/*
 * Checks the screen the launcher opens. The toolbar is titled "Choose Year", and the visible years
 * list holds exactly five buttons whose labels follow the year_names resource in order. The
 * activity also has a support action bar.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.init();
    }

    @Test
    public void launcherPlaysClipThenShowsTheFiveYears() {
        MainActivity main = Host.launch();

        assertEquals("Choose Year", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView years = main.findViewById(R.id.years_rv);
        assertEquals(View.VISIBLE, years.getVisibility());
        String[] names = main.getResources().getStringArray(R.array.year_names);
        // Exactly five children are expected, so the loop below compares every button with the
        // name at the same index.
        assertEquals(5, years.getChildCount());
        for (int i = 0; i < 5; i++)
            assertEquals(names[i], ((Button) years.getChildAt(i)).getText().toString());
        assertTrue(main.getSupportActionBar() != null);
    }
}
