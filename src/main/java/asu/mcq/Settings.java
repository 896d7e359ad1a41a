/*
 * Settings screen with two switches and a reset button. Each switch starts from an AppPrefs flag
 * and writes the new value back at once. Reset asks for confirmation, then clears all stored data,
 * closes the database through AppCore and returns to MainActivity.
 */
package asu.mcq;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class Settings extends AppCompatActivity {

    private AppCore appCore;
    private AppPrefs storage;

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the user has to choose yes or
     * no.
     */
    private void confirmReset() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.reset_app_data));
        alertDialogBuilder.setMessage(getString(R.string.are_u_sure_reset_app_data));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        storage.clearAll();
                        // MainActivity's InitTask opens the database again through AppCore when it
                        // resumes.
                        appCore.closeDatabase();
                        Intent intent = new Intent(Settings.this, MainActivity.class);
                        startActivity(intent);
                        // This activity finishes so back does not return to a screen that shows
                        // values from before the reset.
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Each switch is checked before its listener is attached, so setting the starting value does
     * not write it back to storage.
     */
    public void bindSettings() {
        final SwitchCompat autoAns = findViewById(R.id.autoans);
        final SwitchCompat saveSync = findViewById(R.id.saved_sync);

        autoAns.setChecked(storage.isAutoAnswer());
        saveSync.setChecked(storage.isSavedSync());

        autoAns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storage.setAutoAnswer(isChecked);
            }
        });

        saveSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storage.setSavedSync(isChecked);
            }
        });

        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReset();
            }
        });

    }

    @Override
    public void onBackPressed() {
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
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storage = new AppPrefs(this);
        appCore = (AppCore) getApplication();
        bindSettings();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
