package asu.mcq;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asu.mcq.callbacks.StringCallback;
import asu.mcq.data.QuestionAdapter;
import asu.mcq.data.QuestionDatabase;
import asu.mcq.model.Question;
import asu.mcq.views.LinearLayoutManagerWithSmoothScroll;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ChapterActivity extends AppCompatActivity implements StringCallback
{
	RecyclerView recyclerView;
	QuestionAdapter questionAdapter;
	Button nextButton;
	Button backButton;
	TextView pageLabel;
	EditText questionInput;
	LinearLayout gotoBar;
	LinearLayoutManager layoutManager;
	AppPrefs settings;
	AppCore app;
	QuestionDatabase database;
	Toast toast;
	/**
	 * pageSize is overwritten with the current page's length. defaultPageSize is the split unit. A
	 * leftover of minTailSize or fewer questions is merged into the previous page.
	 */
	int pageSize = 50;
	int defaultPageSize = 50;
	int minTailSize = 5;
	int pageIndex = 0;
	/**
	 * Null until the first build. It is built only once per activity instance.
	 */
	ArrayList<int[]> pageRanges = null;
	ArrayList<Question> questions;
	ArrayList<Question> pageQuestions;
	private boolean showNotes;
	private String subjectName = "";
	private String chapterName = "";
	private String bookName = "";
	private ProgressDialog loadingDialog;
	private boolean noticeShown;

	/**
	 * Checks if the multi-answer notice should be shown and triggers the dialog.
	 */
	private void checkMultiAnswerNotice() {
		String label = getString(R.string.multi_answer_book);
		// A null bookName compares as not equal, so no notice is shown. noticeShown lasts only for
		// this activity instance, while "Don't show again!" is persisted in settings.
		if (label.equalsIgnoreCase(bookName)) {
			boolean enabled = settings.isMultiAnsNotify();
			if (!enabled && !noticeShown) {
				showMultiAnswerDialog(bookName);
			}
		}
	}

	/**
	 * Dismisses the loading progress dialog if it is showing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Calculates the page ranges based on the total number of questions and the default page size.
	 *
	 * @param totalQuestions the total number of loaded questions
	 * @return the number of generated pages
	 */
	private int buildPageRanges(int totalQuestions) {
		// Cuts the list into inclusive zero-based ranges. With 120 questions: [0,49], [50,99],
		// then [100,119], because the leftover of 20 is more than 5. With 103: [0,49], [50,102],
		// because 3 are merged. With 51: [0,50]. With 0: a single range [0,-1] that holds no
		// questions.
		if (pageRanges == null) {
			pageRanges = new ArrayList<>();
			if (totalQuestions <= defaultPageSize) {
				pageRanges.add(new int[]{0, totalQuestions - 1});
			}
			int threshold = totalQuestions - defaultPageSize - 1;
			for (int i = 0; i <= threshold; i += defaultPageSize) {
				pageRanges.add(new int[]{i, defaultPageSize + i - 1});
			}
			int lastEnd = pageRanges.get(pageRanges.size() - 1)[1];
			int remaining = totalQuestions - lastEnd - 1;
			if (remaining > minTailSize) {
				pageRanges.add(new int[]{lastEnd + 1, lastEnd + remaining});
			} else {
				int[] lastRange = pageRanges.get(pageRanges.size() - 1);
				pageRanges.set(pageRanges.size() - 1, new int[]{lastRange[0], lastEnd + remaining});
			}
		}
		return pageRanges.size();
	}

	/**
	 * Loads all questions for the current subject, chapter, and book from the database.
	 */
	private void loadQuestions() {
		// Loaded once. Later page loads reuse the same list.
		if (questions != null) {
			return;
		}
		questions = new ArrayList<>();
		// Any failure is swallowed, and paging proceeds with whatever was added so far, possibly
		// nothing.
		try {
			database.openDatabase();
			database.loadQuestions(subjectName, chapterName, bookName, questions);
		} catch (Exception ignored) {
		}
		// Page ranges depend on the final count, so they must be built after loading.
		buildPageRanges(questions.size());
	}

	/**
	 * Generates the list of question numbers displayed on the current page.
	 *
	 * @return a list of question indices for the current page
	 */
	private ArrayList<Integer> pageNumbers() {
		ArrayList<Integer> list = new ArrayList<>();
		// Returns zero-based indices into questions, not positions on the page.
		int start = pageRanges.get(pageIndex)[0];
		int end = pageRanges.get(pageIndex)[1];
		for (int i = start; i <= end; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * Reads the notes from the raw resource file displayed in the notes dialog.
	 *
	 * @return an array of notes
	 */
	private String[] readNotes() {
		String raw = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.notes), "utf-8"));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Lines are trimmed and rejoined with newlines. Entries are separated by "=:="
				// below.
				raw += line.trim() + "\n";
			}
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		} catch (IOException ignored) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored1) {
				}
			}
		} catch (Throwable th) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
			throw th;
		}
		return raw.split("=:=");
	}

	/**
	 * Initializes UI components and sets up click listeners for navigation.
	 */
	private void initViews() {
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		questionInput = findViewById(R.id.q_no);
		nextButton = findViewById(R.id.next);
		backButton = findViewById(R.id.back);
		pageLabel = findViewById(R.id.num);
		gotoBar = findViewById(R.id.goto_bar);
		pageLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleGotoBar();
			}
		});
		pageLabel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPageChooser();
				return true;
			}
		});
		recyclerView = findViewById(R.id.recycler_view);
	}

	/**
	 * Increases the current page index and refreshes the subsequent page questions.
	 */
	private void nextPage() {
		// On the last page the index stays put, but the page is still rebuilt.
		if (pageIndex <= pageRanges.size() - 2) {
			pageIndex++;
		}
		updateCurrentQuestions();
	}

	/**
	 * Decreases the current page index and refreshes the previous page questions.
	 */
	private void previousPage() {
		if (pageIndex >= 1) {
			pageIndex--;
		}
		updateCurrentQuestions();
	}

	/**
	 * Executes an async task to reload the current page content.
	 */
	private void reloadPage() {
		new LoadTask().execute();
	}

	/**
	 * Scrolls the recycler view to a specific row.
	 *
	 * @param row the index of the row
	 */
	private void scrollToRow(int row) {
		recyclerView.smoothScrollToPosition(row);
	}

	/**
	 * Navigates to a specific page index and refreshes questions.
	 *
	 * @param pageNumber the target page index
	 */
	private void goToPage(int pageNumber) {
		// An out-of-range page number leaves pageIndex unchanged. The current page is still
		// rebuilt.
		if (pageNumber >= 0 && pageNumber < pageRanges.size()) {
			pageIndex = pageNumber;
		}
		updateCurrentQuestions();
	}

	/**
	 * Refreshes the list of questions to be displayed based on the current page range.
	 */
	private void updateCurrentQuestions() {
		int[] range = pageRanges.get(pageIndex);
		int start = range[0];
		int end = range[1];
		pageQuestions = new ArrayList<>();
		while (start <= end) {
			Question question = questions.get(start);
			// Gives each question its one-based position in the whole list, so numbering continues
			// across pages.
			question.setPosition(start + 1);
			pageQuestions.add(question);
			start++;
		}
		// The last page can be shorter or longer than defaultPageSize, so the size is taken from
		// the actual page.
		pageSize = pageQuestions.size();
	}

	/**
	 * Sets a custom layout for the action bar title.
	 *
	 * @param actionBar the support action bar
	 * @param titleText the text to display in the title
	 */
	private void setCustomTitle(ActionBar actionBar, String titleText) {
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_title, null);
		TextView textView = view.findViewById(R.id.title);
		textView.setText(titleText);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Shows the navigation bar and top bar.
	 */
	private void showBars() {
		findViewById(R.id.nav_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
	}

	/**
	 * Displays a dialog notice about multi-answer questions.
	 *
	 * @param bookName the name of the current book
	 */
	private void showMultiAnswerDialog(String bookName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice.");
		builder.setMessage("You can choose more than one answer in this book :\n" + bookName);
		builder.setCancelable(false);
		builder.setNegativeButton("Don't show again!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				settings.setMultiAnsNotify(true);
				dialogInterface.cancel();
			}
		});
		builder.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				noticeShown = true;
				dialogInterface.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Initializes or shows the loading progress dialog.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this, R.style.MyDialogTheme);
			loadingDialog.setMessage(getString(R.string.loading_questions));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			if (Build.VERSION.SDK_INT >= 11) {
				loadingDialog.setProgressNumberFormat(null);
				loadingDialog.setProgressPercentFormat(null);
			}
		}
		loadingDialog.show();
	}

	/**
	 * Toggles the visibility of the goto bar.
	 */
	private void toggleGotoBar() {
		int visible = gotoBar.getVisibility();
		if (visible == View.GONE) {
			gotoBar.setVisibility(View.VISIBLE);
		} else {
			gotoBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the visibility and state of navigation buttons (Next/Back).
	 */
	private void updateNavButtons() {
		// Next shows only when the page ends before the last question, and Back only when it does
		// not start at 0. INVISIBLE keeps the buttons' space in the layout.
		if (pageRanges.get(pageIndex)[1] < questions.size() - 1) {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
		}
		if (pageRanges.get(pageIndex)[0] != 0) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setEnabled(true);
		}
		if (pageRanges.get(pageIndex)[0] <= 0) {
			backButton.setVisibility(View.INVISIBLE);
		}
		if (pageRanges.get(pageIndex)[1] >= questions.size() - 1) {
			nextButton.setVisibility(View.INVISIBLE);
		}
		updatePageLabel();
	}

	/**
	 * Updates the label showing the current range of questions being displayed.
	 */
	private void updatePageLabel() {
		// Posted to the UI thread so the label can be set safely from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pageLabel.setText(
						String.format(Locale.ENGLISH, "%d - %d",
								pageRanges.get(pageIndex)[0] + 1,
								pageRanges.get(pageIndex)[1] + 1)
				);
			}
		});
	}

	/**
	 * Displays a dialog allowing the user to choose a specific page range.
	 */
	public void showPageChooser() {
		final AppCompatDialog dialog = new AppCompatDialog(this);
		dialog.setTitle("Choose Page");
		LinearLayout dialogLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.choosepagedialog, null);
		LinearLayout parent = dialogLayout.findViewById(R.id.layout);
		int i = 0;
		while (i < pageRanges.size()) {
			int start = pageRanges.get(i)[0];
			int end = pageRanges.get(i)[1];
			LinearLayout item = (LinearLayout) LinearLayout.inflate(this, R.layout.item, null);
			Button button = item.findViewById(R.id.text);
			button.setText(String.valueOf(start + 1) + " - " + String.valueOf(end + 1));
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			button.setGravity(Gravity.CENTER);
			// The anonymous listener needs an effectively final copy of the loop index.
			final int finalI = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					goToPage(finalI);
					reloadPage();
				}
			});
			parent.addView(item);
			i++;
		}
		dialog.setContentView(dialogLayout);
		dialog.show();
	}

	/**
	 * Hides the software keyboard if it is currently visible.
	 *
	 * @param activity the current activity
	 */
	public void hideKeyboard(Activity activity) {
		InputMethodManager inputManager =
				(InputMethodManager) activity.
						getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, a detached View is used so that a window token is still
			// passed.
			view = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Clears all user selections from the question adapter.
	 *
	 * @param view the view that triggered the action
	 */
	public void clearAll(View view) {
		questionAdapter.clearSelections();
	}

	/**
	 * Handles messages received from the adapter via the StringCallback.
	 *
	 * @param text the message text to display
	 */
	@Override
	public void onTextReady(String text) {
		toast.setText(text);
		toast.show();
	}

	/**
	 * Displays a random note from the notes file in a dialog if enabled in settings.
	 */
	public void showNotesDialog() {
		if (!settings.isAzkar()) {
			return;
		}
		// Only the Next and Back handlers set showNotes, and it is cleared after showing. A note
		// appears at most once per page turn, never on plain resume.
		if (!showNotes) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.notes);
		TextView text = dialog.findViewById(R.id.text);
		String[] notes = readNotes();
		// split always returns at least one element, so nextInt gets a positive bound.
		text.setText(notes[new Random().nextInt(notes.length)].trim());
		Button ok = dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Set after show(), once the dialog window exists, so the layout's own background shows
		// through.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window dialogWindow = dialog.getWindow();
		lp.copyFrom(dialogWindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		// Reset so the next reload does not show another note unless a page button was pressed.
		showNotes = false;
	}

	/**
	 * Handles click events.
	 *
	 * @param view the clicked view
	 */
	public void onBackClicked(View view) {
		showNotes = true;
		previousPage();
		reloadPage();
	}

	/**
	 * Handles the system back button press, closing the activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handles configuration changes.
	 *
	 * @param newConfig the new configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the subject, chapter and book from the intent, sets up the title and views.
	 *
	 * @param savedInstanceState the previously saved state, if any
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_activity_layout);
		Intent intent = getIntent();
		subjectName = intent.getStringExtra("subjectName");
		chapterName = intent.getStringExtra("chapterName");
		bookName = intent.getStringExtra("bookName");
		setCustomTitle(getSupportActionBar(),
				AppPrefs.getSubjectLabel(subjectName, true) + " | " + chapterName);
		settings = new AppPrefs(this);
		app = (AppCore) getApplication();
		database = app.getDatabase();
		initViews();
	}

	/**
	 * Dismisses the loading dialog before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * Handles click events.
	 *
	 * @param view The clicked view.
	 */
	public void onNextClicked(View view) {
		showNotes = true;
		nextPage();
		reloadPage();
	}

	/**
	 * Handles which menu item is selected from action bar/overflow menu.
	 *
	 * @param item the selected menu item
	 * @return the result of the superclass handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the current page whenever the activity resumes.
	 */
	@Override
	protected void onResume() {
		// Every resume rebuilds the adapter for the current page. The first one also loads the
		// questions.
		new LoadTask().execute();
		super.onResume();
	}

	/**
	 * Handle click events.
	 *
	 * @param view the clicked view
	 */
	public void scrollTo(View view) {
		// Input is a one-based question number. An empty field gives -1, which is never on a page.
		// A number too long to parse also leaves -1.
		int questionNo = -1;
		if (!questionInput.getText().toString().isEmpty()) {
			try {
				questionNo = Integer.parseInt(questionInput.getText().toString());
			} catch (NumberFormatException ignored) {
			}
		}
		ArrayList<Integer> qNumbers = pageNumbers();
		if (qNumbers.contains(questionNo - 1)) {
			// The row is relative to the current page, which is what the recycler view holds.
			int row = qNumbers.indexOf(questionNo - 1);
			hideKeyboard(this);
			questionInput.setText("");
			scrollToRow(row);
		} else {
			questionInput.setText("");
			onTextReady("Please Enter a Valid Number");
		}
	}

	/**
	 * Handle click events.
	 *
	 * @param view the clicked view
	 */
	public void showAll(View view) {
		questionAdapter.applyAllAnswers();
	}

	/**
	 * Loads the questions of the current page off the UI thread and shows them.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads the questions and creates the adapter for the current page.
		 *
		 * @param params unused
		 * @return always null
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Loading must come first, because updateCurrentQuestions reads questions and
			// pageRanges.
			loadQuestions();
			updateCurrentQuestions();
			questionAdapter = new QuestionAdapter(ChapterActivity.this, pageQuestions);
			questionAdapter.setMessageSink(ChapterActivity.this);
			return null;
		}

		/**
		 * Binds the loaded page to the list and updates the navigation controls.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Skips binding views when the activity is already closing.
			if (isFinishing()) {
				return;
			}
			layoutManager = new LinearLayoutManagerWithSmoothScroll(ChapterActivity.this);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(questionAdapter);
			showBars();
			updatePageLabel();
			updateNavButtons();
			dismissLoading();
			cancel(true);
			// Runs after the loading dialog is dismissed, so the notice and note dialogs are not
			// shown under it.
			checkMultiAnswerNotice();
			showNotesDialog();
			super.onPostExecute(result);
		}

		/**
		 * This method is executed before the task running
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background load starts.
			showLoading();
			super.onPreExecute();
		}
	}
}
