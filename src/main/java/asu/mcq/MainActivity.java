/*
 * Main screen: a toolbar with a navigation drawer, a button that opens Favorites, and a list of
 * year names. onCreate wires the views and the drawer. Each onResume starts an InitTask that shows
 * a progress dialog, deletes files in the app's databases folder once (tracked by an AppPrefs
 * flag), opens the shared database from AppCore, and then shows the year list. The menu key and
 * the drawer items open screens or toggle the drawer, and the database this activity opened is
 * closed in onDestroy.
 */
package asu.mcq;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.data.QuestionDatabase;
import asu.mcq.data.YearAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import asu.mcq.taps.MultiTapDetector;

import java.io.File;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ProgressDialog progressDialog;
    /**
     * When registerTap returns true, toolBarCLick shows the developer text.
     */
    private MultiTapDetector tapCounter;

    private AppCore appCore;
    private AppPrefs storage;
    private QuestionDatabase database;

    /**
     * Runs on the InitTask worker thread, before loadDatabase, so the database is opened only
     * after the cleanup. It takes the "databases" folder next to the files directory and deletes
     * each file in it. The flag is set only after a pass runs, so a missing folder means the check
     * repeats on the next start.
     */
    private void clearOldDatabases() {
        if (!storage.isOldDatabasesCleared()) {
            File dir = new File(getFilesDir().getParentFile().getPath() + "/databases/");
            if (!dir.exists())
                return;
            File[] children = dir.listFiles();
            for (File child : children
                    ) {
                child.delete();
            }
            storage.setOldDatabasesCleared(true);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void hideYearList() {
        findViewById(R.id.years_rv).setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the database from AppCore the first time only. An open failure is reported as a long
     * toast posted to the UI thread, because this runs in the background.
     */
    private void loadDatabase() {
        if (database == null)
            database = appCore.getDatabase();
        try {
            database.openDatabase();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Error: " + "Error Loading Database", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends plain text: the app name as the subject and a store page link built from the package
     * name, offered through a chooser.
     */
    private void shareApp() {
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void showYearList() {
        findViewById(R.id.years_rv).setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is built once and reused. The number and percent labels are hidden from API 11,
     * where those setters exist.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.loading_wont_take_long));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
            }
        }
        progressDialog.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_fav) {
            Intent intent = new Intent(this, Favorites.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, About.class);
            startActivity(intent);
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            shareApp();
        }

        // The drawer closes after any item, including ids that match no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * The support action bar would take the menu key, so it is handed to onMenuOpened first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up event is used, so one press toggles the drawer once instead of twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
                && onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.choose_year));
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Favorites.class));
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState sets the toolbar icon to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        storage = new AppPrefs(this);
        appCore = (AppCore) getApplication();

        RecyclerView rv = findViewById(R.id.years_rv);
        String[] yearNames = getResources().getStringArray(R.array.year_names);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        rv.setLayoutManager(lm);
        rv.setAdapter(new YearAdapter(yearNames));

        // Each tap on the toolbar goes through this detector in toolBarCLick.
        tapCounter = new MultiTapDetector(5);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // Hides the year list so the next InitTask reveals it only after the database has opened.
        hideYearList();
        // Only non-null once loadDatabase has run for this instance.
        if (database != null)
            database.close();
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Returning false when there is no drawer lets dispatchKeyEvent pass the key on to the
        // default handling.
        if (drawerLayout == null)
            return false;
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new InitTask runs on every resume. The cleanup is skipped once its flag is set, but
        // the database open and the progress dialog happen each time.
        new InitTask().execute();

        // The drawer opens by itself once, on the first resume before the flag is stored.
        if (!storage.isUserLearnedDrawer()) {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.openDrawer(GravityCompat.START);
            storage.setUserLearnedDrawer(true);
        }
    }

    public void toolBarCLick(View v) {
        if (tapCounter.registerTap())
            findViewById(R.id.developer_tv).setVisibility(View.VISIBLE);
    }

    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            clearOldDatabases();
            loadDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isFinishing())
                return;
            // The list is revealed once loading ends, whether or not the open succeeded.
            showYearList();
            dismissProgress();
            cancel(true);
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }
    }

}
