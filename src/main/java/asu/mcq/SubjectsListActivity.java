/*
 * Shows a three-level picker on one ListView: subject codes passed in the launching intent, then
 * the books of the picked subject, then that book's chapters, each read from the app's
 * QuestionDatabase. Every level swaps in a new ItemAdapter and click listener and records the
 * level in stage. onBackPressed and the action bar's up button use stage to step back one level.
 * Choosing a chapter starts ChapterActivity with the subject code, book and chapter names as
 * extras. Database read failures show a message through one shared Toast instead of stopping the
 * screen.
 */
package asu.mcq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import asu.mcq.data.QuestionDatabase;

public class SubjectsListActivity extends AppCompatActivity {
    /**
     * Holds the top-level subject list, built once in onCreate from the intent's codes.
     */
    ArrayList<Subject> subjects;
    /**
     * Points at the current subject's own book list, so clearing it also empties that subject's
     * stored list.
     */
    ArrayList<Book> books;
    ArrayList<String> chapters;
    ListView listView;
    /*
      Current subject - book selected by the user
     */
    private Subject currentSubject;
    private Book currentBook;

    /**
     * Records which list is on screen; each show method sets it and onBackPressed reads it.
     */
    Stage stage = Stage.SUBJECTS;
    /**
     * Static so that showToast can be static. It is created in onCreate, and a showToast call made
     * before then throws NullPointerException.
     */
    private static Toast toast;
    // fields from app core
    private AppCore appCore;
    private QuestionDatabase database;

    /*
   Get Book list for the current subject
    */
    private ArrayList<Book> loadBooks(Subject subject) {
        // If the database read throws, booksList stays empty and the subject's current books are
        // returned unchanged. Each call appends to the subject's list, so the caller clears that
        // list first to avoid showing a book twice.
        ArrayList<String> booksList = new ArrayList<>();
        try {
            booksList = this.database.getBooks(subject.name);
        } catch (Exception e) {
            showToast("Database Read Error at: " + subject.name, Toast.LENGTH_LONG);
        }
        for (String book : booksList) {
            subject.addBook(new Book(book));
        }

        return subject.getBooks();
    }

    /**
     * Returns the database's chapter names for this subject code and book name, or an empty list
     * after showing a read error; the error message names only the subject.
     */
    private ArrayList<String> loadChapters(Subject subject, Book book) {

        ArrayList<String> chapters = new ArrayList<>();
        try {
            chapters = this.database.getChapters(subject.name, book.name);
        } catch (Exception e) {
            showToast("Database Read Error at: " + subject.name, Toast.LENGTH_LONG);
        }

        return chapters;
    }

    /**
     * ChapterActivity receives the raw subject code, not its display label.
     */
    private void openChapter(String subject, String book, String chapterString) {
        Intent intent = new Intent(this, ChapterActivity.class);
        intent.putExtra("subjectName", subject);
        intent.putExtra("bookName", book);
        intent.putExtra("chapterName", chapterString);
        startActivity(intent);
    }

    /*
   Show books of the current subject
    */
    private void showBooks() {
        this.setTitle("Choose Book");
        this.stage = Stage.BOOKS;
        // books must already hold the current subject's list, which lets a step back from chapters
        // redraw it without another database read.
        this.listView.setAdapter(new ItemAdapter(this, books, R.drawable.ic_book));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // save the current selected book
                currentBook = books.get(position);
                // clear the chapters list if exits
                if (SubjectsListActivity.this.chapters != null) {
                    SubjectsListActivity.this.chapters.clear();
                }
                // loading chapters from database
                SubjectsListActivity.this.chapters = loadChapters(SubjectsListActivity.this.currentSubject, SubjectsListActivity.this.currentBook);
                // show chapters
                showChapters();
            }
        });
    }

    private void showChapters() {
        this.setTitle("Choose Chapter");
        this.stage = Stage.CHAPTERS;
        // Chapter names are plain Strings, so the adapter shows them as they are.
        this.listView.setAdapter(new ItemAdapter(this, chapters, R.drawable.ic_bookmark_outline));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChapter(currentSubject.name, currentBook.name, chapters.get(position));
            }
        });
    }

    private void showSubjects() {
        this.setTitle("Choose Subject");
        this.stage = Stage.SUBJECTS;
        // Subjects display through Subject.toString, which gives the label without the year.
        this.listView.setAdapter(new ItemAdapter(this, subjects, R.drawable.ic_library_books));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // save the current selected subject
                currentSubject = subjects.get(i);
                // clear the books list if exits
                if (SubjectsListActivity.this.books != null) {
                    // this.books is the previously selected subject's own list. Clearing it means
                    // that reselecting that subject rebuilds its list from empty instead of
                    // appending its books a second time.
                    SubjectsListActivity.this.books.clear();
                }
                // loading subject's books from database
                SubjectsListActivity.this.books = loadBooks(SubjectsListActivity.this.currentSubject);
                // show books
                showBooks();
            }
        });
    }

    /**
     * Reuses the one Toast, setting a new text and duration each time rather than creating another
     * toast.
     */
    public static void showToast(String message, int duration) {
        toast.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // At the top level the back press leaves the screen; at a deeper level it redraws the
        // level above from the lists already held.
        if (stage == Stage.SUBJECTS) {
            super.onBackPressed();
            finish();
        } else if (stage == Stage.CHAPTERS) {
            showBooks();
        } else if (stage == Stage.BOOKS) {
            showSubjects();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subjects_list_layout);

        // onOptionsItemSelected routes the up arrow to onBackPressed, so it steps back one level
        // and leaves only from the subject list.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Choose Subject");
        // Must run before any showToast call, including the ones the load methods make.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        this.appCore = (AppCore) this.getApplication();
        this.database = this.appCore.getDatabase();
        this.subjects = new ArrayList<>();
        // The launcher must supply this string array of subject codes; without it, the loop below
        // throws NullPointerException.
        String[] stringSubjects = getIntent().getStringArrayExtra("subjects");
        for (String subject : stringSubjects) {
            subjects.add(new Subject(subject));
        }
        this.listView = findViewById(R.id.subjectList);
        showSubjects();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*
    Subject class contains name of the subject and list of Books
     */
    private class Subject {
        ArrayList<Book> books;
        String name;

        public Subject(String name) {
            this.name = name;
        }

        /**
         * The list is created lazily, so a subject whose books were never loaded has a null list.
         */
        public void addBook(Book book) {
            if (this.books == null) {
                this.books = new ArrayList<>();
            }
            this.books.add(book);
        }

        /**
         * Returns the live list once it exists, so callers that change the result change the
         * subject. Before any book is added, it returns a fresh empty list instead.
         */
        public ArrayList<Book> getBooks() {
            if (this.books != null) {
                return this.books;
            }
            return new ArrayList<>();
        }


        @Override
        public String toString() {
            // The list rows show the label without the year.
            return AppPrefs.getSubjectLabel(name, false);
        }


    }
    /*
    Book class contains the name of the book
     */

    private class Book {
        String name;

        public Book(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Renders any list of objects as text rows that share one icon, using each item's toString for
     * the text.
     */
    private class ItemAdapter extends BaseAdapter {

        int iconResId;
        Context context;
        ArrayList items;

        public ItemAdapter(Context context, ArrayList items, int iconResId) {
            this.context = context;
            this.items = items;
            this.iconResId = iconResId;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * Every row reports id 0; the click listeners use the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses a recycled row when the ListView offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chosen_list_item, null);
            }

            TextView item = convertView.findViewById(R.id.text);
            ImageView icon = convertView.findViewById(R.id.icon);

            item.setText(this.items.get(position).toString());
            icon.setImageResource(this.iconResId);
            return convertView;
        }
    }

    /**
     * The three list levels, from the top level down.
     */
    enum Stage {SUBJECTS, BOOKS, CHAPTERS}
}
