/*
 * Tests the home screen and the splash that comes before it. They cover the drawer, which opens by
 * itself on the first run only, menu-key toggling, the share chooser, the hidden developer text,
 * the tap detector on its own, and splash playback errors. A database that cannot be opened is
 * also tested. The drawer's settled state only shows after time has passed and a frame has been
 * drawn, which the settle helper provides.
 */
package asu.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import asu.mcq.taps.MultiTapDetector;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Host.init();
    }

    /**
     * Robolectric draws no frames, and the drawer settles while it is drawn: one frame is drawn
     * once the animation's time has passed.
     */
    private static void settle(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = screen.getWindow().getDecorView();
        // The bitmap is the decor view's size, so drawing into it covers the whole window.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Host.idle();
    }

    /**
     * The device's menu key, sent through the window as Android sends it.
     */
    private static void menuKey(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // A full press sends both down and up, as a real key does.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void drawerOpensByItselfOnTheFirstRunOnly() {
        MainActivity main = Host.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back closes it and does not finish the activity.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // The menu key opens the closed drawer, and pressing it again closes it.
        menuKey(main);
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        menuKey(main);
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Share starts a chooser that wraps the send intent; its text ends with the app's package
        // id.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=asu.mcq"));

        // A second launch in the same test sees that the first run is done, so the drawer stays
        // closed.
        MainActivity second = Host.launch();
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void fiveQuickToolbarTapsShowTheDeveloperText() {
        MainActivity main = Host.launch();
        View developer = main.findViewById(R.id.developer_tv);
        // Four taps are one short of the five needed, so the text stays gone.
        for (int i = 0; i < 4; i++)
            main.findViewById(R.id.toolbar).performClick();
        assertEquals(View.GONE, developer.getVisibility());
        main.findViewById(R.id.toolbar).performClick();
        assertEquals(View.VISIBLE, developer.getVisibility());
    }

    @Test
    public void tapDetectorNeedsEachTapWithinTheWindow() throws InterruptedException {
        // Needs 5 taps, with each one coming within 300 ms.
        MultiTapDetector detector = new MultiTapDetector(5, 300);
        for (int i = 0; i < 4; i++)
            assertFalse(detector.registerTap());
        assertTrue(detector.registerTap());

        for (int i = 0; i < 4; i++)
            detector.registerTap();
        // A real sleep of 400 ms is longer than the 300 ms window, so the next tap starts the
        // count over at one.
        Thread.sleep(400);
        assertFalse("a late tap starts over", detector.registerTap());
        for (int i = 0; i < 3; i++)
            assertFalse(detector.registerTap());
        // The late tap and three more make five, so this fifth tap reports true.
        assertTrue("the late tap counts as the first", detector.registerTap());
    }

    @Test
    public void playbackErrorStillOpensHome() {
        Activity splash = Host.splash();
        VideoView video = splash.findViewById(R.id.my_vid);
        // The clip is the raw resource, named by its id at the end of the URI.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.vid_240));
        // A playback error shows a toast, and the splash still finishes and opens MainActivity.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Can't Play Splash Video..", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, Host.next(splash).getClass());
    }

    @Test
    public void databaseThatCannotBeOpenedShowsError() {
        Activity app = Host.splash();
        AppPrefs prefs = new AppPrefs(app);
        prefs.setOldDatabasesCleared(true);
        // A folder where the database file should be: it exists, so it is not copied, and it
        // can't be opened.
        assertTrue(new File(app.getFilesDir().getParentFile(), "databases/" + prefs.getSalt()).mkdirs());
        // Completing the clip by hand starts MainActivity.
        shadowOf((VideoView) app.findViewById(R.id.my_vid)).getOnCompletionListener().onCompletion(null);
        MainActivity main = Host.next(app);
        assertEquals("Error: Error Loading Database", ShadowToast.getTextOfLatestToast());
        // The year list is still shown even after the database error.
        assertEquals(View.VISIBLE, main.findViewById(R.id.years_rv).getVisibility());
    }
}
