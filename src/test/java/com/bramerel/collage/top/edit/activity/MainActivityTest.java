/*
 * Drives MainActivity under Robolectric through its splash, its left drawer and back handling, its
 * two buttons and the storage permission flow. Each test builds a fresh activity with start.
 * Drawer checks need runFrames, because the slide only advances on drawn frames. Permission checks
 * read the shadow activity's queue of started intents and its last permission request. They feed
 * the system's answer back by calling onRequestPermissionsResult by hand.
 */
package com.bramerel.collage.top.edit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bramerel.collage.top.edit.App;
import com.bramerel.in.photo.collage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both storage permissions in the order the activity must request them; assertArrayEquals also
     * compares the order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Robolectric draws no frames, and the drawer's slide moves on each drawn frame: draw 40 of 16 ms. */
    private static void runFrames(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out with a non-zero size, which setup's visible step
        // gives, or the bitmap cannot be created.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            // Each pass moves the looper clock 16 ms before drawing, so time-based animation steps
            // see time pass; 40 passes cover 640 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Before
    public void splashWaitsOnItsOwnThread() {
        // AsyncTask's serial executor lives through the whole run: a splash's 3 s wait there would
        // hold up the background tasks of whatever runs after it.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @Test
    public void theAppStartsOnTheMainScreenAndItsSplashHidesAfterItsDelay() throws Exception {
        long started = System.currentTimeMillis();
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof App);
        // The App keeps the live activities in its list, and this one must be in it once created.
        assertTrue(((App) activity.getApplication()).activities.contains(activity));
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // The wait runs on a real background thread; its end is posted to the main looper.
        while (splash.getVisibility() == View.VISIBLE && System.currentTimeMillis() - started < 20000) {
            // Sleeping lets the background wait progress; idle then runs its posted end if it has
            // arrived.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, splash.getVisibility());
        // Time is counted from before the activity was built, so a splash that waited its full
        // delay gives at least SPLASH_DELAY ms here.
        assertTrue(System.currentTimeMillis() - started >= MainActivity.SPLASH_DELAY);
    }

    @Test
    public void theDrawerOpensAndClosesAndBackClosesItThenFinishesEveryTrackedActivity() {
        MainActivity activity = start();
        // A second tracked activity, so the final back can show that every tracked activity
        // finishes, not only the one pressed.
        MainActivity other = start();
        View menu = activity.findViewById(R.id.lvLeftSliderMenu);

        // The open state is checked only after the frames have run the slide to its end.
        activity.leftSliderIndicator.performClick();
        runFrames(activity);
        assertTrue(activity.drawerOpen);
        assertTrue(activity.drawerLayout.isDrawerOpen(menu));
        // Tapping the first menu row closes the drawer.
        activity.leftMenuList.performItemClick(activity.leftMenuList.getChildAt(0), 0, 0);
        runFrames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(menu));

        activity.leftSliderIndicator.performClick();
        runFrames(activity);
        // With the drawer open, back only closes it and the activity stays.
        activity.onBackPressed();
        runFrames(activity);
        assertFalse(activity.drawerOpen);
        assertFalse(activity.drawerLayout.isDrawerOpen(menu));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back finishes this activity and the other one started above.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void eachButtonWithBothPermissionsOpensItsScreen() {
        // With both permissions granted up front, a click opens its screen directly and makes no
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Fails a start of an activity that the manifest does not declare.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.picSelectView.performClick();
        // getNextStartedActivity takes intents off the queue in start order, so each check matches
        // the start made by the click just before it.
        assertEquals(PuzzlePickerNewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.myMomentView.performClick();
        assertEquals(MyCollageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Null means no permission request was made at all.
        assertNull(shadow.getLastRequestedPermission());
    }

    @Test
    public void withoutPermissionsAButtonAsksForThemAndItsScreenOpensOnTheGrant() {
        // Nothing is granted here, so both storage permissions read as denied and a click must ask
        // for them.
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.myMomentView.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQUEST, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Only the system's permission dialog starts, no screen of the app.
        assertNull(shadow.getNextStartedActivity().getComponent());

        int granted = PackageManager.PERMISSION_GRANTED;
        // The grant is delivered by hand, one result per requested permission, as the system would
        // deliver it after its dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertEquals(activity.getString(R.string.permission_open), ShadowToast.getTextOfLatestToast());
        assertEquals(MyCollageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Two grants in one result open the screen once.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aDenialWithoutRationaleToastsAndOpensTheAppSettingsPage() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        // The click asks for the permissions; the denial below is then delivered by hand with no
        // grant in between.
        activity.picSelectView.performClick();
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST, STORAGE, new int[]{denied, denied});
        assertEquals(activity.getString(R.string.open_permission_open_memory), ShadowToast.getTextOfLatestToast());
        // The settings page is started for a result, under APP_SETTINGS_REQUEST, with a package
        // URI for this app.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        assertEquals(MainActivity.APP_SETTINGS_REQUEST, settings.requestCode);
        // The settings page is the last start: the button's screen does not open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
    }
}
