package com.weltanor.onepay;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README: starts the gateway stand-in, launches SplashScreen, waits for
 * the version check to open Login and prints the texts each screen shows. Its name keeps it out
 * of the default test run.
 */
public class StartExample extends AppRun {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show("SplashScreen", splash);
        Intent next = nextStarted(Login.class);
        show("Login", open(Login.class, next));
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " ==");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
