/*
 * Shows the questions the user saved and lets them scroll to, group, reveal and delete them.
 * onCreate reads the saved entries from AppPrefs and either shows an empty message or binds the
 * views. Each onResume then starts a LoadTask, which opens the database, turns each saved entry
 * into a Question, and builds a QuestionAdapter before the RecyclerView, the hint and the year
 * buttons are set up on the UI thread. The questions list, the adapter and yearButtons are shared
 * state that later deletes and year-button taps read. A single delete goes from the adapter
 * through onQuestionReady, a confirm dialog and removeQuestion.
 */
package asu.mcq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.data.QuestionAdapter;
import asu.mcq.data.QuestionDatabase;
import asu.mcq.callbacks.QuestionCallback;
import asu.mcq.callbacks.StringCallback;
import asu.mcq.model.Question;
import asu.mcq.views.LinearLayoutManagerWithSmoothScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * The adapter is built with this activity passed twice, so it can ask for a delete through
 * onQuestionReady and show messages through onTextReady.
 */
public class Favorites extends AppCompatActivity implements QuestionCallback, StringCallback {

    RecyclerView recyclerView;
    Button[] yearButtons;
    ImageButton deleteAllButton;
    EditText qNoEdit;
    LinearLayoutManager layoutManager;
    ProgressDialog progressDialog;
    QuestionAdapter adapter;

    AppCore appCore;
    QuestionDatabase database;
    AppPrefs storage;
    /**
     * Null means storage has nothing saved; onCreate then shows the empty message, and onResume
     * starts no load.
     */
    ArrayList<AppPrefs.SavedItem> savedEntries;
    /**
     * Stays null until the first load; loadQuestions fills it only while it is null, so later
     * resumes reuse the same list.
     */
    ArrayList<Question> questions;
    /**
     * Last entry in saved order, taken before the list is reversed or grouped, so the first
     * display can scroll to it.
     */
    Question lastQuestion;

    /**
     * One Toast is reused, so each new message replaces the text on screen instead of queueing
     * another toast.
     */
    private Toast toast;

    /**
     * Both flags start true and are never changed here, so every load reverses the list and groups
     * it by year.
     */
    boolean reversed = true, groupByYear = true;

    /**
     * Takes a View so it can serve as a click handler; it only forwards to the adapter.
     */
    public void clearAll(View v) {
        adapter.clearSelections();
    }

    public void deleteAll(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Clear Favorite List!");
        alertDialogBuilder.setMessage("Are You sure , You want to delete All Saved Questions from this list ?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id){
                        // With nothing saved there is nothing to clear, and the dialog just
                        // closes.
                        if (storage.getSavedList() == null)
                            return;
                        storage.clearSaved();
                        // Starting a fresh Favorites and finishing this one makes the new instance
                        // read storage again after the clear.
                        Intent intent = new Intent(Favorites.this, Favorites.class);
                        startActivity(intent);
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new View gives the call a view to take a window token from.
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The first tap only turns on mark mode. A later tap removes the marked items. If
     * that empties the list, the empty message replaces the container, so the hint and year bar
     * updates are skipped.
     */
    public void multiDelete(View v) {
        if (!adapter.isMarkMode())
            adapter.setMarkMode(true);
        else {
            adapter.removeMarkedItems();
            if (adapter.getItemCount() == 0) {
                showEmptyMessage();
                return;
            }
        }
        updateHint();
        updateYearBar();
    }



    @Override
    public void onBackPressed() {
        // finish runs before the default back handling; onOptionsItemSelected also routes the up
        // arrow here.
        finish();
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        // The up arrow is handled in onOptionsItemSelected, which treats it as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storage = new AppPrefs(this);
        appCore = (AppCore) getApplication();
        database = appCore.getDatabase();
        savedEntries = storage.getSavedItems();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (savedEntries == null)
            showEmptyMessage();
        else
            bindViews();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so it is not left showing when the activity is destroyed
        // mid-load.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQuestionReady(Question q) {
        // The adapter asks for a delete here, and nothing is removed until the user confirms.
        confirmDelete(q);
    }

    @Override
    protected void onResume() {
        if (savedEntries == null){
            super.onResume();
            return;
        }
        // A new task runs on every resume: the database is read only on the first run, but the
        // adapter and list setup are rebuilt each time.
        new LoadTask().execute();
        super.onResume();
    }

    public void scrollTo(View v) {
        // Empty input, or a number too long to parse, becomes -1 and fails the range check. Input
        // counts from 1, so entering 3 scrolls to position 2.
        int num;
        try {
            num = qNoEdit.getText().toString().isEmpty() ? -1 : Integer.parseInt(qNoEdit.getText().toString());
        } catch (NumberFormatException e) {
            num = -1;
        }
        if (num > 0 && num <= adapter.getItemCount()) {
            hideKeyboard(this);
            qNoEdit.setText("");
            scrollToPosition(num - 1, true);
        } else {
            qNoEdit.setText("");
            onTextReady("Please Enter a Valid Number");
        }
    }

    public void showAll(View v) {
        adapter.applyAllAnswers();
    }

    private void bindViews() {
        qNoEdit = findViewById(R.id.q_no);
        deleteAllButton = findViewById(R.id.deleteall);
        recyclerView = findViewById(R.id.recycler_view);
        // The RecyclerView gets its layout manager and adapter only later, in
        // LoadTask.onPostExecute.
        setDeleteAllListener();
    }

    private void confirmDelete(final Question q) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(getString(R.string.delete));
        confirm.setMessage(getString(R.string.are_u_sure_delete_question));
        confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeQuestion(q);
                dialog.dismiss();
            }
        });
        confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirm.create().show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Runs on the LoadTask worker thread. It looks up one entry by id, subject and chapter. A
     * failed lookup skips only that entry and posts the toast to the UI thread, and the loop goes
     * on with the next index.
     */
    private void loadEntry(final int index) {
        try {
            Question q = database.getQuestion(savedEntries.get(index).getQuestionId(), savedEntries.get(index).getSubject(),
                    savedEntries.get(index).getChapter());
            questions.add(q);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTextReady("Database Read Error!");
                }
            });
        }
    }

    /**
     * Fills questions once, in this order: load every entry, remember the last one, reverse, then
     * group by year. For example, saved [A (year 2), B (year 1), C (year 2)] gives lastQuestion C,
     * then [C, B, A], then [B, C, A] after grouping.
     */
    private int loadQuestions() {
        if (questions == null) {
            questions = new ArrayList<>();
            for (int i = 0; i < savedEntries.size(); i++)
                loadEntry(i);
            // If every lookup failed, questions is left as an empty list rather than null, so
            // onPostExecute shows the empty message and later resumes do not try again.
            if (questions.size() < 1)
                return 0;
            lastQuestion = questions.get(questions.size() - 1);
            if (reversed)
                Collections.reverse(questions);
            if (groupByYear)
                questions = sortByYear(questions);
        }
        return questions.size();
    }

    /**
     * Joins every digit in the string, not just the first number. "Year 3 " gives 3, "Y1 2" gives
     * 12, which matches no group, and a string with no digits gives -1.
     */
    private int parseYear(String s) {
        String digits = "";
        for (char c : s.toCharArray())
            if (Character.isDigit(c))
                digits += c;
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    /**
     * Makes five passes, one per year 1..5, and each pass appends the matching questions in their
     * current order. A question whose subject label ("Year 3 | Pathology") yields no year in 1..5
     * before its first "|" is left out of the result. Each question's label is built five times.
     */
    private ArrayList<Question> sortByYear(ArrayList<Question> questions) {
        ArrayList<Question> sortedList = new ArrayList<>();
        final int numberOfGroups = 5;
        for (int i = 1; i <= numberOfGroups; i++) {
            for (Question q : questions) {
                String tags = AppPrefs.getSubjectLabel(q.getSubject(), true);
                // Pattern.quote is needed because "|" alone is regex alternation and would not
                // split on the bar character.
                String firstTag = tags.split(Pattern.quote("|"))[0];
                int y = parseYear(firstTag);
                if (y == i) {
                    // The stored year is what setupYearButtons and updateYearBar later look for.
                    q.setYear(i);
                    sortedList.add(q);
                }
            }

        }
        // Empties the list that was passed in; the caller replaces its field with the returned
        // list.
        questions.clear();
        System.gc();
        return sortedList;
    }

    private void removeQuestion(Question question) {
        adapter.removeQuestion(question, true);
        // The hint is updated before the empty check. If the list is now empty, updateYearBar
        // returns at once because the item count is 0.
        updateHint();
        if (adapter.getItemCount() == 0)
            showEmptyMessage();
        updateYearBar();
    }

    /**
     * Smooth scrolling is used for user jumps. The jump with offset 0 puts the item at the top and
     * is used to place the list when it first appears.
     */
    private void scrollToPosition(int pos, boolean smooth) {
        if (smooth)

            recyclerView.smoothScrollToPosition(pos);
        else
            layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    private void setDeleteAllListener() {
        deleteAllButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteAll(v);
                return true;
            }
        });
    }

    /**
     * Buttons y1 to y5 map to indices 0 to 4, and button i stands for year i + 1. A button is
     * shown only if some loaded question has that year, and a tap scrolls to the first adapter
     * position with that year. If fewer than two years are present, the whole bar is hidden.
     */
    private void setupYearButtons() {
        // The bar is only made visible here. When grouping is off, its visibility is left as the
        // layout sets it.
        if (groupByYear)
            findViewById(R.id.year_bar).setVisibility(View.VISIBLE);
        yearButtons = new Button[5];
        for (int i = 0; i < yearButtons.length; i++) {
            switch (i) {
                case 0:
                    yearButtons[i] = findViewById(R.id.y1);
                    break;
                case 1:
                    yearButtons[i] = findViewById(R.id.y2);
                    break;
                case 2:
                    yearButtons[i] = findViewById(R.id.y3);
                    break;
                case 3:
                    yearButtons[i] = findViewById(R.id.y4);
                    break;
                case 4:
                    yearButtons[i] = findViewById(R.id.y5);
                    break;
            }
        }
        int visibleYears = 0;
        for (int i = 0; i < yearButtons.length; i++) {
            boolean contains = false;

            for (Question q : questions) {
                if (q.getYear() == i + 1) {
                    contains = true;
                    break;
                }
            }

            if (!contains)
                yearButtons[i].setVisibility(View.GONE);
            else {
                visibleYears++;
                yearButtons[i].setVisibility(View.VISIBLE);
                // The index is copied to a final variable so the listener can capture it. It is
                // compared as year + 1.
                final int year = i;
                yearButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.getQuestionAt(i).getYear() == year + 1){
                                scrollToPosition(i, true);
                                break;
                            }

                            // If the last position is reached with no match, deletions have
                            // removed that year, so the tapped button hides itself. With zero
                            // items the loop does not run and nothing happens.
                            if (i == adapter.getItemCount() - 1) {
                                v.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }

        if (visibleYears < 2)
            findViewById(R.id.year_bar).setVisibility(View.GONE);
    }

    /**
     * Replaces every child of main_container with a centred text. The RecyclerView, the bars and
     * qNoEdit are no longer on screen after this.
     */
    private void showEmptyMessage() {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setText("No Saved Questions!");
        textView.setGravity(Gravity.CENTER);
        ((LinearLayout) findViewById(R.id.main_container)).removeAllViews();
        ((LinearLayout) findViewById(R.id.main_container)).addView(textView);
    }

    private void showNavBars() {
        findViewById(R.id.goto_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is built once and reused: an indeterminate horizontal bar that cannot be
     * cancelled by the user.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
            progressDialog.setMessage(getString(R.string.loading_questions));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The number and percent text setters exist only from API 11, and passing null hides
            // both labels.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
            }
        }
        progressDialog.show();
    }

    private void updateHint() {
        // With 12 items the hint reads "Scroll to Question number 1-12".
        qNoEdit.setHint(String.format("Scroll to Question number %d-%d", 1, adapter.getItemCount()));
    }

    /**
     * Scans the questions field after a delete and can only hide buttons or the bar; buttons are
     * shown only in setupYearButtons.
     */
    private void updateYearBar() {
        if (adapter.getItemCount() == 0)
            return;
        int visibleYears = 0;
        for (int i = 0; i < yearButtons.length; i++) {
            boolean contains = false;


            for (Question q : questions) {
                if (q.getYear() == i + 1) {
                    contains = true;
                    break;
                }
            }

            if (!contains)
                yearButtons[i].setVisibility(View.GONE);
            else
                visibleYears++;
        }

        if (visibleYears < 2)
            findViewById(R.id.year_bar).setVisibility(View.GONE);
    }

    @Override
    public void onTextReady(String s) {
        // Used both as the StringCallback for the adapter and for this activity's own messages.
        toast.setText(s);
        toast.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the adapter is built off the UI thread and attached to the views only afterwards.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A failure while opening or loading is shown, and with no list no adapter is built.
            try {
                database.openDatabase();
                loadQuestions();
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTextReady("Error: Error Loading Database");
                    }
                });
            }
            if (questions != null)
                adapter = new QuestionAdapter(Favorites.this, questions, true, Favorites.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the activity is finishing, the views are not touched; onDestroy dismisses the
            // dialog.
            if (isFinishing())
                return;
            // With nothing loaded, or every card deleted, the empty message replaces the list.
            if (questions == null || questions.isEmpty()) {
                showEmptyMessage();
                dismissProgress();
                return;
            }
            // The layout manager is created here because scrollToPosition uses it for the first,
            // non-smooth jump.
            layoutManager = new LinearLayoutManagerWithSmoothScroll(Favorites.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            updateHint();
            setupYearButtons();
            updateYearBar();
            showNavBars();
            // Finds lastQuestion in the adapter's list, which after reversing and grouping may sit
            // anywhere in it.
            scrollToPosition(adapter.getQuestions().indexOf(lastQuestion), false);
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
