/*
 * Robolectric tests of the About screen, which is opened from the home drawer. They cover the list
 * of books, the tap that enlarges a cover for four seconds, and the count of header taps that
 * turns the splash clip off. Each test launches the app again through Host, so the splash clip has
 * already played to its end once before the drawer item is chosen.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asu.mcq.views.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Makes AsyncTasks run inline; it has to happen before launch so the home screen's loading
        // is finished when launch returns.
        Host.init();
        main = Host.launch();
    }

    @Test
    public void booksListedAndATapEnlargesItsCoverForFourSeconds() {
        About about = Host.drawerItem(main, R.id.nav_about);
        CustomListView list = about.findViewById(R.id.list);
        assertEquals(23, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Anatomy M.C.Q", ((TextView) row.findViewById(R.id.book)).getText().toString());
        assertEquals("By Prof.Adam Reed & others", ((TextView) row.findViewById(R.id.author)).getText().toString());
        ImageView cover = row.findViewById(R.id.icon);
        // Checks that the drawable was made from that resource id, not just that some image is
        // present.
        assertEquals(R.drawable.a111, shadowOf(cover.getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 0, 0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Anatomy M.C.Q\nBy Prof.Adam Reed & others", toast.getText().toString());
        int screenWidth = about.getResources().getDisplayMetrics().widthPixels;
        // The enlarged cover is two thirds of the screen width, using integer division: a
        // 480-pixel screen gives 480 * 2 / 3 = 320.
        assertEquals(screenWidth * 2 / 3, cover.getLayoutParams().width);
        assertEquals(View.GONE, row.findViewById(R.id.details).getVisibility());
        assertFalse(list.isScrollingEnabled());
        // A tap on another row while the cover is enlarged must not show a toast, so the count
        // stays at the first tap's one.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("taps are off while a cover is enlarged", 1, ShadowToast.shownToastCount());

        // Moves the paused main looper's clock forward four seconds, so the delayed restore runs
        // and the details and scrolling come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, row.findViewById(R.id.details).getVisibility());
        assertTrue(list.isScrollingEnabled());
    }

    @Test
    public void tenQuickHeaderTapsSkipTheSplash() {
        About about = Host.drawerItem(main, R.id.nav_about);
        // Nine taps, one short of the ten needed, so the preference must still be off.
        for (int i = 0; i < 9; i++)
            about.findViewById(R.id.head).performClick();
        assertFalse(new AppPrefs(about).isSkipSplash());
        // The menu key counts as a header tap.
        about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(new AppPrefs(about).isSkipSplash());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Splash Screen is Disabled"));

        // Launching again after the preference is set: the splash finishes without inflating its
        // layout and goes straight on to MainActivity.
        Activity splash = Host.splash();
        assertNull("no layout, no clip", splash.findViewById(R.id.my_vid));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, Host.next(splash).getClass());
    }
}
