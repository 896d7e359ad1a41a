/*
 * Shows a list of books and lets a tap on a row briefly enlarge that book's cover. onCreate pairs
 * three constant arrays into Book items for the list adapter. The item listener resizes the tapped
 * icon, locks the list, and restores everything four seconds later; the open flag is shared
 * between the two so no other row reacts in the meantime. Header taps and the menu key both go to
 * handleHeaderTap, which counts quick taps and, once enough arrive, calls toggleSplash to flip the
 * stored splash preference.
 */
package asu.mcq;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import asu.mcq.data.ListItemAdapter;
import asu.mcq.model.Book;
import asu.mcq.views.CustomListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("NewApi")
public class About extends AppCompatActivity
{
	CustomListView listView;
	AppPrefs settings;
	List<Book> items;
	int tapCount;
	long lastTapTime;
	/**
	 * Entries line up by index with TITLES and ICONS. onCreate reads all three arrays with indexes
	 * taken from TITLES, so AUTHORS and ICONS must be at least as long as TITLES.
	 */
	public static final String[] AUTHORS = new String[]
	{
	        "By Prof.Adam Reed & others",
			"By Prof.Nora Hale & others",
			"By staff of Anatomy dept.",
			"By staff of Physiology dept.",
			"By Prof.Samuel Brooks",
			"By Dr.Peter Lane",
			"By Dr.Lina Moss & Dr.Rita Shaw",
			"By staff of Anatomy dept.",
			"By staff of Physiology dept.",
			"By Dr. Samuel Brooks",
			"By Dr.Peter Lane",
	        "By staff of Psychology dept.",
			"By staff of Pathology dept.",
			"By staff of Pharmacology dept.",
			"By staff of Parasitology dept.",
			"By Dr.Karl",
			"By Dr.Ivan",
			"By Prof. Victor Stone",
			"By Profs. Emma West, Clara Young & Julia Price",
			"By staff of Ophthalmology dept.",
			"By staff of community, environmental & occupational dept.",
	        "Dr.Leon",
			"Dr.Felix"
	};
	public static final String[] TITLES = new String[]
	{
			"Anatomy M.C.Q",
			"Embryology",
			"MCQ book",
			"MCQ book",
			"Biochemistry Review MCQ",
			"1001 MCQ questions & answers",
			"MCQ questions for final revision",
			"MCQ book",
			"MCQ book",
			"Biochemistry Review MCQ",
			"1000 MCQ questions & answers",
			"MCQ book",
			"MCQ book",
			"MCQ book",
			"MCQ book",
			"MCQ book",
			"MCQ book",
			"1000 MCQs in ENT",
			"600 MCQ _Blue Book_",
			"MCQs of spotlight on ophthalmology",
			"MCQ book",
			"MCQ book",
			"MCQ book"
	};
	public static final Integer[] ICONS = new Integer[]
	{
			R.drawable.a111,
			R.drawable.a112,
			R.drawable.a113,
			R.drawable.a121,
			R.drawable.a131,
			R.drawable.a141,
			R.drawable.a142,
			R.drawable.a212,
			R.drawable.a221,
			R.drawable.a231,
			R.drawable.a241,
			R.drawable.a251,
			R.drawable.a311,
			R.drawable.a321,
			R.drawable.a331,
			R.drawable.a341,
			R.drawable.a342,
			R.drawable.a411,
			R.drawable.a421,
			R.drawable.a422,
			R.drawable.a431,
			R.drawable.a432,
			R.drawable.a433
	};
	/**
	 * Whole display size in pixels, read once in onCreate; used to size the enlarged cover and to
	 * place the toast.
	 */
	int screenHeight;
	int screenWidth;
	boolean open = false; // flag to prevent consecutive clicks

	/**
	 * Toggles the splash screen between enabled and disabled states.
	 */
	private void toggleSplash() {
		// Maps the new skip flag to the word shown: true (splash skipped) reads Disabled, false
		// reads Enabled.
		Hashtable<Boolean, String> hashtable = new Hashtable<>();
		hashtable.put(true, "Disabled");
		hashtable.put(false, "Enabled");
		boolean skipSplash = settings.isSkipSplash();
		if (skipSplash) {
			settings.setSkipSplash(false);
		} else {
			settings.setSkipSplash(true);
		}
		// Resets the counter so another full run of quick taps is needed before the next toggle.
		tapCount = 0;
		lastTapTime = System.currentTimeMillis();
		Toast.makeText(getApplicationContext(),
				"Splash Screen is " + hashtable.get(settings.isSkipSplash()) + "\nJOHN_DOE",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Scales the height proportionally based on the image width changes.
	 *
	 * @param height the original height
	 * @param oldWidth the original width
	 * @param newWidth the target width
	 * @return the scaled height
	 */
	private int scaleHeight(int height, int oldWidth, int newWidth) {
		// Multiplies before dividing so integer truncation happens only once: height 200, old
		// width 100 and new width 720 give 1440. oldWidth must not be zero.
		return height * newWidth / oldWidth;
	}

	/**
	 * Sets up the click listener on the header to detect tap count.
	 */
	private void setupHeaderClick() {
		findViewById(R.id.head).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				About.this.handleHeaderTap();
			}
		});
	}

	/**
	 * Shows a toast with the selected book information.
	 *
	 * @param position the book position in the list
	 */
	private void showToast(int position) {
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(getApplicationContext(), R.layout.custom_toast, null);
		((TextView) layout.findViewById(R.id.toast_text)).setText("" + items.get(position));
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		// Pins the toast across the full width near the top, offset by a tenth of the screen
		// height, e.g. 192 px on a 1920 px tall screen.
		toast.setGravity(Gravity.TOP | Gravity.LEFT | Gravity.FILL_HORIZONTAL, 0, screenHeight / 10);
		toast.show();
	}

	/**
	 * Handles the tap count logic for triggering the splash toggle.
	 */
	private void handleHeaderTap() {
		long tapTime = System.currentTimeMillis();
		// A tap counts only if it comes within 400 ms of the previous one. A longer gap resets the
		// count to zero, and that tap starts a new run. From a reset, ten quick taps raise
		// tapCount to 9, which passes the check below and toggles the splash.
		if (lastTapTime == 0) {
			lastTapTime = tapTime;
		} else {
			int count = 0;
			if (tapTime - lastTapTime > 400) {
				// The zero written here is overwritten by the assignment after this block, so only
				// the zeroed count takes effect.
				lastTapTime = 0;
			} else {
				count = tapCount + 1;
			}
			tapCount = count;
		}
		lastTapTime = tapTime;
		if (tapCount > 8) {
			toggleSplash();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.about_activity);
		settings = new AppPrefs(this);
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		items = new ArrayList<>();
		for (int i = 0; i < TITLES.length; ++i)
		{
			Book book = new Book(ICONS[i], TITLES[i], AUTHORS[i]);
			items.add(book);
		}
		listView = this.findViewById(R.id.list);
		ListItemAdapter adapter = new ListItemAdapter(this, R.layout.listitem, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View clicked,
			                        final int position, long id)
			{
				// Ignores taps while a cover is enlarged; the delayed runnable below clears the
				// flag after 4000 ms.
				if (open) return;
				showToast(position);
				final LinearLayout details = clicked.findViewById(R.id.details);
				details.setVisibility(View.GONE);
				final ImageView icon = clicked.findViewById(R.id.icon);
				// The icon's current size on screen. The new size keeps its aspect ratio at two
				// thirds of the screen width, e.g. a 100x150 icon on a 720 px screen becomes
				// 480x720.
				int imgWidth = icon.getWidth();
				int imgHeight = icon.getHeight();
				// Kept so the delayed runnable can put the icon back to its list size.
				final ViewGroup.LayoutParams backup = icon.getLayoutParams();
				// resize the image
				icon.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 3,
						scaleHeight(imgHeight, imgWidth, screenWidth) * 2 / 3));
				// ensure it's visible
				listView.clearFocus();
				// Posted so the selection runs after the current click is handled, once the resize
				// has been requested.
				listView.post(new Runnable()
				{
					@Override
					public void run()
					{
						listView.setSelection(position);
					}
				});
				// disable scrolling
				listView.setScrollingEnabled(false);
				open = true;
				// restore normal
				icon.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Undoes each change made on click: the icon size, the hidden details, the
						// open flag and the disabled scrolling.
						icon.setLayoutParams(backup);
						details.setVisibility(View.VISIBLE);
						open = false;
						listView.setScrollingEnabled(true);
					}
				}, 4000);
			}
		});
		setupHeaderClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The menu key counts as a header tap, so the splash toggle can be reached without
			// touching the header. Returning true consumes the key.
			handleHeaderTap();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action bar's up arrow closes the screen, the same as back.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
