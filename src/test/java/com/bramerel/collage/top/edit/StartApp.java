/*
 * Runs the app once under Robolectric and dumps its view tree to standard output twice. start
 * builds the activity and prints the decor view. It then polls: each pass sleeps so the background
 * wait can move on, and idles the main looper so the wait's posted end can run. Polling stops once
 * the splash is no longer visible or after 20 seconds, and the tree is printed again. print walks
 * the tree depth first and indents each level by two more spaces.
 */
package com.bramerel.collage.top.edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.collage.top.edit.activity.MainActivity;
import com.bramerel.in.photo.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README (not a test: surefire's name patterns leave it out of
 * `mvn test`). Robolectric is the host: it creates App and MainActivity from the manifest, runs
 * the activity to its resumed screen and prints each visible view with its id and text, then
 * again once the splash has hidden (the screen as a person sees it after SPLASH_DELAY).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        long started = System.currentTimeMillis();
        // setup() takes the activity through create, start, resume and visible, so the state
        // printed next is the resumed one and the views are laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " started "
                + activity.getClass().getName() + ": " + activity.getLifecycle().getCurrentState());
        print(activity.getWindow().getDecorView(), "");

        // The splash hides when its background wait of SPLASH_DELAY ms posts its end to the main looper.
        View splash = activity.findViewById(R.id.splash);
        // The 20 s cap ends the loop even if the splash never hides; the second dump then still
        // shows it.
        while (splash.getVisibility() == View.VISIBLE && System.currentTimeMillis() - started < 20000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Splash hidden " + (System.currentTimeMillis() - started) + " ms after the start:");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so only what is on
        // screen is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry makes the lookup throw; the raw number is printed in
            // its place.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
