/*
 * Opens an encrypted SQLCipher database of questions, first copying it from the app's assets into
 * the databases directory when the file is missing. The constructor takes the file name from
 * settings and the key from the application object. openDatabase must run before any query method,
 * since they all use the database field it sets. Each subject is a table with Book, Chapter, ID,
 * Question, AnswerID and Answer1 to Answer5 columns, which are read into Question objects or into
 * lists of distinct books and chapters.
 */
package asu.mcq.data;

import android.content.Context;
import android.database.Cursor;

import asu.mcq.AppCore;
import asu.mcq.AppPrefs;
import asu.mcq.R;
import asu.mcq.model.Question;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/*
*
* Abstracts database for all of the app
*/

public class QuestionDatabase extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String dbDirectory;
    /**
     * dbName, dbDirectory and dbKey are static, so every instance shares the values set by the
     * most recent constructor.
     */
    private static String dbName = "";
    private SQLiteDatabase database;
    private final Context context;
    private static String dbKey = "";
    AppPrefs settings;
    AppCore app;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public QuestionDatabase(Context context) {
        super(context, dbName, null, 1);
        this.context = context;
        settings = new AppPrefs(context);
        app = ((AppCore) context.getApplicationContext());
        dbName = settings.getSalt();
        // The databases directory sits beside the files directory, under the app's data directory.
        dbDirectory = context.getFilesDir().getParentFile().getPath() + "/databases/";
        dbKey = loadKey();
    }

    /**
     * Copies the database from the assets if it does not exist yet.
     */
    private void ensureDatabase() {

        // Only existence is checked; a file already present is used as it is.
        boolean dbExist = new File(dbDirectory + dbName).exists();

        if (!dbExist) {
            try {
                copyFromAssets();
            } catch (Exception e) {
                // Error is not an Exception subclass, so the catch in openDatabase lets this pass
                // through unchanged.
                throw new Error(context.getString(R.string.err_copy_db));
            }
        }
    }

    /* Copy the database from assets
     */
    private void copyFromAssets() throws IOException {

        String path;

        File dbFileLoc = new File(dbDirectory);
        dbFileLoc.mkdirs();

        //delete any other db files
        if (dbFileLoc.exists()) {
            // Every file in the directory is deleted before copying, so database files under other
            // names are removed too.
            for (File f : dbFileLoc.listFiles()) {
                f.delete();
            }
        }

		/* Open your local db as the input stream */
        InputStream myInput = context.getAssets().open(QuestionDatabase.dbName);

		/* Open the empty db as the output stream */
        path = dbDirectory + QuestionDatabase.dbName;
        OutputStream myOutput = new FileOutputStream(path);

		/* transfer bytes from the input file to the output file */
        byte[] buffer = new byte[2048];
        int length;
        // Copies in chunks of up to 2048 bytes until read returns -1 at end of stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

		/* Close the streams */
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * AnswerID holds one or more 1-based option numbers joined by '-'. For example, "2-4" gives
     * [2, 4] and "3" gives [3], while null or empty gives an empty list. A part that is not a
     * number makes parseInt throw NumberFormatException.
     */
    private ArrayList<Integer> parseAnswerIds(String ansId) {
        ArrayList<Integer> intList = new ArrayList<>();
        String[] array;
        if (ansId == null || ansId.isEmpty())
            return intList;
        if (ansId.contains("-")) {
            array = ansId.split(Pattern.quote("-"));
        } else array = new String[]{ansId};

        for (String s : array)
            intList.add(Integer.parseInt(s));
        return intList;
    }

    /**
     * Loads the database key from the application
     */
    private String loadKey() {
       return app.getKey();
    }

    /**
     * Linear scan, so building a distinct list costs one pass over the list for each row.
     */
    private boolean isNotInList(String s, ArrayList<String> list) {
        for (String s2 : list) {
            if (s2.equals(s))
                return false;
        }

        return true;
    }

    /**
     * @return List of all books
     */
    public ArrayList<String> getBooks(String subj) {
        ArrayList<String> books;

        // The subject is joined into the SQL text as the table name rather than bound as a
        // parameter.
        String sql = "SELECT Book FROM " + subj + ";";
        Cursor c = database.rawQuery(sql, null);

        books = new ArrayList<String>();

        try {
            // Reads the first row, then count - 1 more, keeping each value only the first time it
            // appears, in query order.
            c.moveToFirst();
            books.add(c.getString(0));

            for (int i = 0; i < c.getCount() - 1; i++) {
                c.moveToNext();

                String b = c.getString(0);
                if (isNotInList(b, books))
                    books.add(b);
            }

        } finally {
            if (c != null)
                c.close();
        }

        return books;
    }

    /**
     * Closes the database
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * @param book
     * @return List of all chapters given a book
     */
    public ArrayList<String> getChapters(String subject, String book) {

        // Only the book is bound as a parameter; the subject is used as the table name.
        String sql = "SELECT Chapter FROM " + subject + " WHERE Book = ?;";

        Cursor c = database.rawQuery(sql, new String[]{book});
        c.moveToFirst();

        ArrayList<String> chapters = new ArrayList<>();
        chapters.add(c.getString(0));
        for (int i = 0; i < c.getCount() - 1; i++) {
            c.moveToNext();
            String ch = c.getString(0);
            if (isNotInList(ch, chapters))
                chapters.add(ch);
        }
        c.close();
        return chapters;
    }

    /**
     * @param id
     * @param chapter
     * @return A single question given a chapter and an ID
     */
    public Question getQuestion(int id, String subject, String chapter) {
        Question q = null;
        ArrayList<String> options;

        // The integer id is written into the SQL text; only the chapter is bound.
        String sql = "SELECT * FROM " + subject + " WHERE ID = " + id + " And Chapter = ? ;";
        Cursor cursor = database.rawQuery(sql, new String[]{chapter});

        try {
            cursor.moveToFirst();

            ArrayList<Integer> answers = parseAnswerIds(cursor.getString(cursor.getColumnIndex("AnswerID")));
            String questionText = cursor.getString(cursor.getColumnIndex("Question"));

            String book = cursor.getString(cursor.getColumnIndex("Book"));
            options = new ArrayList<>(5);

            // The options list is shared and grows by one on each pass, and each pass builds a new
            // Question, so the Question returned is the one from the fifth pass, holding all five
            // options.
            for (int j = 0; j < 5; j++) {

                String option = cursor.getString(cursor.getColumnIndex("Answer" + (j + 1)));
                options.add(j, option);

                q = new Question(id, chapter, book, subject);

                q.setText(questionText);
                q.setAnswerIds(answers);
                q.setOptions(options);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return q;
    }

    /**
     * Opens the database
     */
    public void openDatabase() {
        // Returns at once if the database is already open, so repeated calls do not copy or
        // reopen.
        if (database != null && database.isOpen())
            return;

        try {
            ensureDatabase();
        } catch (Exception e) {
            // Exceptions from the copy step are rethrown as SQLCipher's SQLException, carrying the
            // same message.
            throw new SQLException(e.getMessage());
        }

        // SQLCipher's native libraries must be loaded before the file is opened with the key.
        SQLiteDatabase.loadLibs(context);
        database = SQLiteDatabase.openDatabase(dbDirectory + dbName, dbKey, null, 1);
    }

    /**
     * @param chapter
     * @param book
     * @return Number of questions added to qList for the given book and chapter
     */
    public int loadQuestions(String subject, String chapter, String book, ArrayList<Question> qList) {

        //Temp. vars
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> answers = new ArrayList<>();
        ArrayList<String> questions = new ArrayList<>();
        ArrayList<ArrayList<String>> options = new ArrayList<>();

        //Query string
        String sql = "SELECT * FROM " + subject + " WHERE Chapter = ? And Book = ?;";
        // Rows are first gathered into parallel lists, one per column; one Question per row is
        // then appended to qList in query order, and the row count is returned.
        Cursor cursor = database.rawQuery(sql, new String[]{chapter, book});

        try {
            cursor.moveToFirst();
            int i, j;

            // do-while reads the row the cursor is already on before moveToNext decides whether to
            // continue.
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex("ID")));

                answers.add(cursor.getString(cursor.getColumnIndex("AnswerID")));

                questions.add(cursor.getString(cursor.getColumnIndex("Question")));

                ArrayList<String> options1 = new ArrayList<>();
                for (j = 0; j < 5; j++)
                    options1.add(j, cursor.getString(cursor.getColumnIndex("Answer" + (j + 1))));
                options.add(options1);

            } while (cursor.moveToNext());

            for (i = 0; i < ids.size(); i++) {
                Question question = new Question(ids.get(i), chapter, book, subject);
                question.setText(questions.get(i));
                question.setAnswerIds(parseAnswerIds(answers.get(i)));
                question.setOptions(options.get(i));
                qList.add(question);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ids.size();
    }
}
