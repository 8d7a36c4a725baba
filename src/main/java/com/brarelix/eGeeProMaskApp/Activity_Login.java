/*
 * Signs a user in with email and password, shared with the sign-up screen through the static
 * isFilled and onSignedIn. A submit first checks both fields and shows a progress dialog. It then
 * hands the Firebase result to onSignedIn, which closes the dialog and, on success, records the
 * login in GlobalInstance. When the box is ticked it also stores the credentials in the default
 * shared preferences, then moves to the pairing screen.
 */
package com.brarelix.eGeeProMaskApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class Activity_Login extends AppCompatActivity {
    /**Signs the user in with email and password, remembering them when asked.*/
    EditText et_email, et_password;
    CheckBox cb_rememberMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle(R.string.login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        cb_rememberMe = findViewById(R.id.cb_rememberMe);
    }

    public void btn_submitLogin(View view) {
        String emailId = et_email.getText().toString().trim();
        String password = et_password.getText().toString();
        // The non-short-circuit | runs isFilled on both fields, so an empty email and an empty
        // password each get their error marker at once instead of only the first.
        if (!isFilled(this, et_email) | !isFilled(this, et_password)) return;

        // "pleaseWait" is the name of a string resource, which the dialog looks up by name.
        customProgressBar.ShowProgressBar(this, "pleaseWait");
        // The checkbox is read when the sign-in finishes, not when the button is pressed, so
        // changing it while the request runs still counts.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emailId, password)
                .addOnCompleteListener(this, task -> onSignedIn(this, task, emailId, password, cb_rememberMe.isChecked()));
    }

    //Shows an error on an empty field.
    static boolean isFilled(Activity activity, EditText field) {
        // Only whitespace counts as empty, matching the trimmed email that is sent.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(activity.getString(R.string.field_required));
            return false;
        }
        return true;
    }

    /**
     * Shared with the sign-up screen: a failure shows its message and stays; a success stores the
     * login, remembers the values under the keys the welcome page reads and opens the pairing screen.
     */
    static void onSignedIn(Activity activity, Task<AuthResult> task, String emailId, String password, boolean rememberMe) {
        // Closes the dialog on both outcomes, so a failed sign-in does not leave the
        // non-cancelable dialog blocking the screen.
        customProgressBar.closeDialog(0);
        if (!task.isSuccessful()) {
            Toast.makeText(activity, task.getException().getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        GlobalInstance.getInstance().setLogin(true);
        GlobalInstance.getInstance().setEmailId(emailId);
        // Without the tick nothing is written, so any credentials remembered earlier stay as they
        // were.
        if (rememberMe) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            sharedPref.edit()
                    .putString("rmbMe_email", emailId)
                    .putString("rmbMe_password", password)
                    .putBoolean("rmbMe_isLogin", true)
                    .commit();
        }
        activity.startActivity(new Intent(activity, Activity_Pairing.class));
        // Finishing this screen keeps Back on the pairing screen from returning to the login form.
        activity.finish();
    }
}
