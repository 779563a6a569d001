package com.bramerel.in.photo.collage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.StyleGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GridCollageActivityTest {

    @Test
    public void theEditorStartsFromThePickersIntentAndBuildsItsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GPUImage, behind the filter grid, needs a device that reports OpenGL ES 2.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(context.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(photo.getPath());
        }
        Intent intent = new Intent(context, GridCollageActivity.class);
        intent.putExtra("CollageStringPathArray", paths);

        ActivityController<GridCollageActivity> controller = Robolectric.buildActivity(GridCollageActivity.class, intent);
        GridCollageActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(2, activity.imagePaths.length);
        assertNotNull(activity.findViewById(R.id.layoutMainMenu));
        assertNotNull(activity.getPreviewLayout());
        // The layout panel of the two-photo templates is open in its strip.
        assertTrue(activity.itemChangeListener instanceof StyleGridView);
        assertSame(activity.scrollView, activity.itemChangeListener.getParent());

        // The first focus loads the template. Templates are ciphered and not shipped, so the load
        // ends where the loader's own code ends for one it can't read: new Scanner(null).
        try {
            controller.windowFocusChanged(true);
            fail();
        } catch (NullPointerException e) {
            boolean inLoader = false;
            for (StackTraceElement frame : e.getStackTrace()) {
                inLoader |= frame.getMethodName().equals("openScanner");
            }
            assertTrue(inLoader);
        }
    }
}
