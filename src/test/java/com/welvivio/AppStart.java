/*
 * One test drives the whole start. The launch intent comes from the package manager, and start
 * builds and sets up the activity it names. The main looper is then advanced past the splash
 * delay, and the next started activity, if any, is built the same way. print walks the visible
 * view tree and writes each text or hint to standard output.
 */
package com.welvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start in its host: starts the launcher activity that the manifest names, lets the
 * splash time pass, and prints the screen that then shows. Run it with the README's start command.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // Runs the main-thread tasks due within 1500 ms, so a splash that posts a delayed start of
        // the next screen reaches it; if nothing is started, the splash itself is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = next == null ? splash : start(next);
        System.out.println("Showing " + shown.getClass().getName() + " (server stand-in at " + server.baseUrl() + ")");
        print(shown.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets, so input boxes still appear in the
            // output.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
