/*
 * Test helper that starts activities the way Android would under Robolectric. It begins with the
 * launcher's activity, then starts each intent that an activity recorded, and after every step it
 * idles the paused main looper. init must be called before anything is started, so that AsyncTasks
 * run inline. The helpers chain together: launch goes through splash, start and next, and
 * openChapter taps its way through the home and browse screens. card scrolls a RecyclerView so
 * that a row's view holder exists before it is returned.
 */
package asu.mcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.views.QuestionViewHolder;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as Android would under Robolectric: the launcher's activity first, then each
 * activity that the app itself starts. AsyncTasks run on the calling thread, so a test sees their
 * results once the main looper is idle.
 */
public final class Host {

    private Host() {
    }

    public static void init() {
        // Any AsyncTask executed after this runs its work on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task on the main looper that is due now; the clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the manifest names as launcher.
     */
    public static Activity splash() {
        // Asks the package manager for the launch intent, so the launcher activity comes from the
        // manifest.
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("asu.mcq"));
    }

    /**
     * Starts the launcher's activity, plays its clip to the end and returns the MainActivity that
     * it opens.
     */
    public static MainActivity launch() {
        Activity splash = splash();
        VideoView video = splash.findViewById(R.id.my_vid);
        // Calls the completion listener with no player, just as the end of playback would, so the
        // splash starts its next activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return next(splash);
    }

    /**
     * Creates, starts and resumes the activity that the intent names, as Android would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The caller's target type fixes T, so a wrong expected type fails with a
            // ClassCastException where the result is assigned.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, postCreate, resume and visible.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling afterwards lets work posted during startup finish before the activity is
            // returned.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Rethrown as an AssertionError, so the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    public static <T extends Activity> T next(Activity from) {
        // Reading the intent uses it up: a second call returns the next one recorded, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return start(intent);
    }

    /**
     * Selects the drawer's item on the home screen and returns the activity that it opens.
     */
    public static <T extends Activity> T drawerItem(MainActivity main, int itemId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        return next(main);
    }

    /**
     * Taps the button of the dialog shown last.
     */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler and any work it posts finish.
        idle();
    }

    /**
     * From the home screen, taps the year, subject, book and chapter at the given positions and
     * returns the ChapterActivity opened.
     */
    public static ChapterActivity openChapter(MainActivity main, int year, int subject, int book, int chapter) {
        ((RecyclerView) main.findViewById(R.id.years_rv)).getChildAt(year).performClick();
        SubjectsListActivity browse = next(main);
        ListView list = browse.findViewById(R.id.subjectList);
        // The same list is tapped three times, because each tap replaces its rows with the next
        // level; the null view means only positions are used.
        list.performItemClick(null, subject, 0);
        list.performItemClick(null, book, 0);
        list.performItemClick(null, chapter, 0);
        return next(browse);
    }

    /**
     * A finger's tap: the button is pressed while it is clicked.
     */
    public static void press(CompoundButton button) {
        // The pressed state is set only for the length of the click, as during a finger's tap.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * The card of the question at the row of the screen's list, scrolled into view.
     */
    public static QuestionViewHolder card(Activity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Scrolling and then idling lets layout bind the row; a row off screen has no view holder
        // and would return null.
        list.scrollToPosition(row);
        idle();
        return (QuestionViewHolder) list.findViewHolderForAdapterPosition(row);
    }
}
