/*
 * The start command (not a test): runs the app the way its host does, under Robolectric, from
 * the manifest's launcher activity, with the mask's stand-in in range and the permissions
 * granted, then prints which screen shows and its texts.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.brarelix.eGeeProMaskApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the launcher activity as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Application app) throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = AppHost.phone();
        new MaskStandIn(app);
        Activity activity = launch(app);
        AppHost.runFor(2000);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (next == null ? "" : ", opening " + next.getComponent().getShortClassName()));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
