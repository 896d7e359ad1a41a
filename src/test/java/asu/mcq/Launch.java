/*
 * Launches the app through Host, just as the tests do, and prints the home screen's activity name,
 * its toolbar title and whether the year list is shown. It then prints the text of each year
 * button that is laid out.
 */
package asu.mcq;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher under Robolectric and prints what
 * the home screen shows. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        Host.init();
        MainActivity main = Host.launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + toolbar.getTitle());
        RecyclerView years = main.findViewById(R.id.years_rv);
        System.out.println("Year list " + (years.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ":");
        // getChildCount only counts rows that are laid out, so years off screen are not printed;
        // every child is cast to a Button.
        for (int i = 0; i < years.getChildCount(); i++)
            System.out.println("  [" + ((Button) years.getChildAt(i)).getText() + "]");
    }
}
