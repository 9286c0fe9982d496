/*
 * Activity that collects a subject and a message and hands them to a mail app through a mailto
 * ACTION_SENDTO intent shown in a chooser.
 */
package ru.talrolor.kino.hd.Extensions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Write to the app's developers: the message goes to the app's address through the mail app.
 */
public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout picks it up; any value without "Dark" gets the
        // light theme.
        if (Settings.Theme.GetTheme(this).contains("Dark")) setTheme(R.style.AppDarkTheme_actionBar);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle(R.string.contact_title);
    }

    public void on_send_click(View view) {
        String subject = ((EditText) findViewById(R.id.contact_subject)).getText().toString().trim();
        String message = ((EditText) findViewById(R.id.contact_message)).getText().toString().trim();
        // Only the message is required; an empty subject is sent as an empty string.
        if (message.length() == 0) {
            Toast.makeText(this, R.string.contact_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The mailto scheme limits the choice to apps that handle mail; the recipient comes from a
        // string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // finish runs only when startActivity returns; if it throws, the screen stays open with
        // the typed text and a toast.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.contact_send)));
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.contact_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
