/*
 * Creates a Firebase account from name, email and password and then continues with the login
 * screen's shared flow. All three fields are validated first. On success the name goes to
 * GlobalInstance and to the preference key "rmbMe_name". The result always ends in
 * Activity_Login.onSignedIn, with remembering turned off.
 */
package com.brarelix.eGeeProMaskApp;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class Activity_Signup extends AppCompatActivity {
    /**Creates an account with name, email and password, then goes on as a log-in does.*/
    EditText et_name, et_email, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setTitle(R.string.sign_up);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
    }

    public void btn_submitSignUp(View view) {
        String userName = et_name.getText().toString().trim();
        String emailId = et_email.getText().toString().trim();
        String password = et_password.getText().toString();
        // The non-short-circuit | checks every field, so each empty one is marked in a single
        // submit.
        if (!Activity_Login.isFilled(this, et_name) | !Activity_Login.isFilled(this, et_email)
                | !Activity_Login.isFilled(this, et_password)) return;

        customProgressBar.ShowProgressBar(this, "pleaseWait");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(emailId, password)
                .addOnCompleteListener(this, task -> {
                    // The name is saved only when the account was created; a failure skips
                    // straight to onSignedIn, which shows the error.
                    if (task.isSuccessful()) {
                        GlobalInstance.getInstance().setUserName(userName);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putString("rmbMe_name", userName).commit();
                    }
                    // Passes false, so sign-up never stores the email and password under the
                    // remember-me keys; only the name written above is kept.
                    Activity_Login.onSignedIn(this, task, emailId, password, false);
                });
    }
}
