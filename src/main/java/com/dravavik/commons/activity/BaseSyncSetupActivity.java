package com.dravavik.commons.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.TextPair;

/**
 * Sync account screen: the e-mail and password are stored with AppPreferences.setSyncCredentials;
 * the reset button clears the sync state through the subclass's resetSync.
 */
public abstract class BaseSyncSetupActivity extends Activity {

    /**
     * Both fields are null until onCreate has run; subclasses may read them only after that.
     */
    protected EditText emailEdit;

    protected EditText passwordEdit;

    /**
     * Clears the local sync state, so the next sync sends everything again.
     */
    protected abstract void resetSync();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        emailEdit = new EditText(this);
        emailEdit.setHint("E-mail");
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailEdit);

        passwordEdit = new EditText(this);
        passwordEdit.setHint("Password");
        // This only masks the typed text; the password is stored untrimmed, unlike the e-mail.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit);

        // A stored account is shown for editing.
        TextPair credentials = AppPreferences.getSyncCredentials(this);
        // A null result means no account is stored, and both fields stay empty.
        if (credentials != null) {
            // The pair holds the e-mail as label and the password as value; saveCredentials writes
            // them back the same way.
            emailEdit.setText(credentials.getLabel());
            passwordEdit.setText(credentials.getValue());
        }

        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCredentials();
            }
        });
        root.addView(saveButton);

        Button resetButton = new Button(this);
        resetButton.setText("Reset sync");
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset neither saves the edited fields nor closes the screen.
                resetSync();
            }
        });
        root.addView(resetButton);

        setContentView(root);
    }

    /**
     * Stores the entered account and closes the screen; an empty e-mail clears the stored account.
     */
    protected void saveCredentials() {
        // Trimming makes an e-mail of only spaces count as empty, which clears the stored account.
        String email = emailEdit.getText().toString().trim();
        TextPair credentials = null;
        if (email.length() > 0) {
            credentials = new TextPair();
            credentials.setLabel(email);
            credentials.setValue(passwordEdit.getText().toString());
        }
        AppPreferences.setSyncCredentials(this, credentials);
        // RESULT_OK is returned even when the account was cleared.
        setResult(RESULT_OK);
        finish();
    }
}
