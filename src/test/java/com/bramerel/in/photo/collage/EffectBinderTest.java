/*
 * Checks how FilterTypes filters are bound to a FilterProcessor and given adjusters that map a
 * 0..100 progress onto each filter's own setting. The filter settings are private fields, so
 * read() fetches them by reflection from the class that declares them. Two setup steps run before
 * each test. The first waits until AsyncTask's serial executor is empty, so previews queued by
 * earlier tests cannot publish into shared state during this one. The second makes the device
 * report OpenGL ES 2.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.AsyncTask;

import com.bramerel.in.photo.collage.app.GridCollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

@RunWith(RobolectricTestRunner.class)
public class EffectBinderTest {

    /**
     * One application context serves every filter creation and the processor.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void earlierFilterPreviewsHaveEnded() throws Exception {
        // Filter previews left by earlier tests run on AsyncTask's serial executor and publish
        // their holders too: wait until the last of them is done.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // The serial executor runs one task at a time, so this empty task finishes only after
        // every task queued before it; get waits up to 60 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(60, TimeUnit.SECONDS);
    }

    @Before
    public void deviceHasOpenGlEs2() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // In reqGlEsVersion, the major version sits in the high 16 bits, so this value reports
        // version 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /**
     * getDeclaredField looks only at owner and not at its superclasses, so owner must be the class
     * that declares the field, such as GPUImage for "filter".
     */
    private static Object read(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private GPUImageFilter create(FilterTypes.FilterType type) {
        return FilterTypes.createFilter(context, type);
    }

    @Test
    public void bindEffectInstallsTheFilterAtTheProgressListedForItsIndex() throws Exception {
        FilterProcessor processor = new FilterProcessor(context);
        GPUImageFilter contrast = create(FilterTypes.FilterType.CONTRAST);

        // bindEffect must install the filter on the processor and also aim the shared filter
        // builder's adjuster at it.
        EffectBinder.bindEffect(FilterTypes.filterList.indexOf(FilterTypes.FilterType.CONTRAST), processor, contrast, null);

        assertSame(contrast, read(processor, GPUImage.class, "filter"));
        assertSame(contrast, GridCollageActivity.sharedFilterBuilder.adjuster.getTarget());
        // progressValues[3] = 75 on the 0..2 range.
        assertEquals(1.5f, (float) read(contrast, contrast.getClass(), "contrast"), 1e-6f);
    }

    @Test
    public void everyListedFilterGetsTheAdjusterOfItsOwnType() {
        // The names follow the order of FilterTypes.filters, and each adjuster's simple name is
        // that name followed by "Adjuster".
        String[] expected = {"Sharpen", "Pixelate", "Hue", "Contrast", "Gamma", "Brightness", "Sepia", "SobelEdge",
                "Sketch", "Emboss", "Posterize", "Saturation", "Exposure", "HighlightShadow", "Monochrome", "Opacity",
                "Vignette", "WhiteBalance", "Tone", "Blend"};
        assertEquals(expected.length, FilterTypes.filters.length);
        for (int i = 0; i < expected.length; i++) {
            GPUImageFilter filter = create(FilterTypes.filters[i]);
            EffectBinder.EffectHolder holder = new EffectBinder.EffectHolder(filter);
            // Sepia is a colour-matrix (tone) filter too: it must not fall through to the tone adjuster.
            assertEquals(expected[i] + "Adjuster", holder.adjuster.getClass().getSimpleName());
            assertSame(filter, holder.adjuster.getTarget());
        }
        // bindEffect reads the progress of each listed filter.
        assertEquals(FilterTypes.filters.length, FilterTypes.progressValues.length);
        // The blend filter mixes the photo with its second input, which must be loaded.
        assertNotNull(((GPUImageTwoInputFilter) create(FilterTypes.FilterType.BLEND)).getBitmap());
    }

    @Test
    public void progressMapsLinearlyOntoEachFilterRange() throws Exception {
        GPUImageFilter sharpen = create(FilterTypes.FilterType.SHARPEN);
        new EffectBinder.EffectHolder(sharpen).applyProgress(25);
        // Progress 25 puts sharpness at -2.
        assertEquals(-2f, (float) read(sharpen, sharpen.getClass(), "sharpness"), 1e-6f);

        // Integer levels round down: 1 + 49 * 10 / 100 = 5.
        GPUImageFilter posterize = create(FilterTypes.FilterType.POSTERIZE);
        new EffectBinder.EffectHolder(posterize).applyProgress(10);
        assertEquals(5, read(posterize, posterize.getClass(), "colorLevels"));

        GPUImageFilter shadow = create(FilterTypes.FilterType.HIGHLIGHT_SHADOW);
        new EffectBinder.EffectHolder(shadow).applyProgress(40);
        // One progress value drives both shadows and highlights, so 40 sets each to 0.4.
        assertEquals(0.4f, (float) read(shadow, shadow.getClass(), "shadows"), 1e-6f);
        assertEquals(0.4f, (float) read(shadow, shadow.getClass(), "highlights"), 1e-6f);

        // The sketch group draws its lines with its second filter.
        GPUImageFilter sketch = create(FilterTypes.FilterType.SKETCH);
        new EffectBinder.EffectHolder(sketch).applyProgress(20);
        Object lines = ((jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup) sketch).getFilters().get(1);
        // The sketch filter is a group, and its second filter, at index 1, holds lineSize;
        // progress 20 gives 1.
        assertEquals(1f, (float) read(lines, lines.getClass(), "lineSize"), 1e-6f);
    }
}
