/*
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: accounts live in memory
 * while the app runs. Results come back as play-services-tasks' Task, as the real service's do.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private String signedInEmail;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            // A plain Exception, where the real service fails with
            // FirebaseAuthUserCollisionException.
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        // No email format or six-character password check, which the real service makes.
        passwords.put(email, password);
        return signIn(email);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(email);
    }

    private Task<AuthResult> signIn(String email) {
        signedInEmail = email;
        return Tasks.forResult(new AuthResult() { });
    }

    public void signOut() {
        signedInEmail = null;
    }
}
