package com.brarelix.eGeeProMaskApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_welcomePage extends AppCompatActivity {
    /**This is a splash page activity.*/
    Handler mHandler;
    Context context;
    SharedPreferences sharedPref;

    //Used to create an auto login with one second delay if the user is already logged in.
    Runnable task=new Runnable(){
        public void run(){
            // Closes the progress dialog opened in onCreate before leaving, so it does not stay
            // over the next screen.
            customProgressBar.closeDialog(0);
            Intent myIntent = new Intent(Activity_welcomePage.this,Activity_Pairing.class);
            Activity_welcomePage.this.startActivity(myIntent);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //To remove the top status bar in the app
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Both flags are set on the window before any handler work, so the splash page draws
        // fullscreen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A Handler built with no argument uses the looper of the creating thread, which is the
        // main thread in onCreate, so task runs on the UI thread.
        mHandler = new Handler();
        context = Activity_welcomePage.this;

        //Loading the share preference values to refer the remembers user details.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String emailId= sharedPref.getString("rmbMe_email","");
        String password= sharedPref.getString("rmbMe_password","");
        boolean isLogin= sharedPref.getBoolean("rmbMe_isLogin",false);

        //Checking whether login details is remembered or not.
        System.out.println("Hello checking the login details : email: "+emailId+" isLogin:"+isLogin);
        // Empty string is the default for a missing key, so auto navigation needs the stored flag
        // plus both values present; otherwise the page waits for a button.
        if(isLogin && !"".equals(emailId) && !"".equals(password))
        {
            // Shown here and closed in task, so the dialog covers the one second delay.
            customProgressBar.ShowProgressBar(context,"pleaseWait");

            //Below code will navigate into the pairing page after a second.
            mHandler.postDelayed(task, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(task);
        super.onDestroy();
    }


    //Code to navigate into the login page
    public void btn_login(View view) {
        Intent myIntent = new Intent(this, Activity_Login.class);
        this.startActivity(myIntent);
    }

    //Code to navigate into the signup page.
    public void btn_signUp(View view) {
        Intent myIntent = new Intent(this, Activity_Signup.class);
        this.startActivity(myIntent);
    }

    //below code will skip the user login steps and moves into the pairing screen.
    public void btn_skip(View view) {
        // Goes to the same page as auto navigation without checking any stored values.
        Intent myIntent = new Intent(this, Activity_Pairing.class);
        this.startActivity(myIntent);
    }
}
