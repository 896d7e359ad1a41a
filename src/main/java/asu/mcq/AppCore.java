package asu.mcq;

import android.app.Application;

import asu.mcq.data.QuestionDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppCore extends Application
{
	private String key;
	private QuestionDatabase database;

	/**
	 * Loads the application key from the raw resource and combines it with part of the stored secret key.
	 */
	private void loadKey() {
		// Lines are trimmed and joined with no separator.
		String code = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.note2), "utf-8"));
			while (true) {
				String part = reader.readLine();
				if (part == null) {
					break;
				}
				code += part.trim();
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
		// Keeps only the text before the first "11". If there is none, the whole string is kept.
		String prelim = code.split("11")[0];
		AppPrefs settings = new AppPrefs(getApplicationContext());
		// Needs a stored secret key of at least 10 characters, or substring throws
		// StringIndexOutOfBoundsException.
		String part = settings.getSecretKey().substring(5, 10).replace("620", "832");
		key = prelim + part + "2";
	}

	/**
	 * Returns the loaded application key.
	 *
	 * @return the application key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns the shared database instance, initializing it if necessary.
	 *
	 * @return the shared QuestionDatabase
	 */
	public QuestionDatabase getDatabase()
	{
		// The key is loaded lazily, and always before the first database is created.
		if (key == null) {
			loadKey();
		}
		if (database == null) {
			database = new QuestionDatabase(getApplicationContext());
		}
		return database;
	}
	
	/**
	 * Closes and releases the shared database instance.
	 */
	public void closeDatabase()
	{
		if (database != null)
		{
			database.close();
			// Clearing the field lets the next getDatabase call open a new instance.
			database = null;
		}
	}
}
