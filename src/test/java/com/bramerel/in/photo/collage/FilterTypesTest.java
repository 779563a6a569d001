package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.filter.*;

@RunWith(RobolectricTestRunner.class)
public class FilterTypesTest {

    @Test
    public void filterListCreatesTheGpuFiltersInTheOrderTheAdaptersShow() {
        Context context = RuntimeEnvironment.getApplication();
        Class<?>[] expected = {GPUImageSharpenFilter.class, GPUImagePixelationFilter.class, GPUImageHueFilter.class,
                GPUImageContrastFilter.class, GPUImageGammaFilter.class, GPUImageBrightnessFilter.class,
                GPUImageSepiaToneFilter.class, GPUImageSobelEdgeDetectionFilter.class, GPUImageSketchFilter.class,
                GPUImageEmbossFilter.class, GPUImagePosterizeFilter.class, GPUImageSaturationFilter.class,
                GPUImageExposureFilter.class, GPUImageHighlightShadowFilter.class, GPUImageMonochromeFilter.class,
                GPUImageOpacityFilter.class, GPUImageVignetteFilter.class, GPUImageWhiteBalanceFilter.class,
                GPUImageColorMatrixFilter.class, GPUImageDissolveBlendFilter.class};
        // Adapter position n shows filterNames[n - 1] and applies filterList.get(n - 1) at
        // progressValues[n - 1]; the four tables must line up.
        assertEquals(expected.length, FilterTypes.filters.length);
        assertEquals(expected.length, FilterTypes.filterList.size());
        assertEquals(expected.length, FilterTypes.filterNames.length);
        assertEquals(expected.length, FilterTypes.progressValues.length);
        assertEquals("Sharpen", FilterTypes.filterNames[0]);
        assertEquals("Blend", FilterTypes.filterNames[19]);
        for (int i = 0; i < expected.length; i++) {
            GPUImageFilter filter = FilterTypes.createFilter(context, FilterTypes.filterList.get(i).getType());
            assertEquals(expected[i], filter.getClass());
        }
        // The blend filter mixes the photo with its second input, which must be loaded.
        GPUImageFilter blend = FilterTypes.createFilter(context, FilterTypes.FilterType.BLEND);
        assertNotNull(((GPUImageTwoInputFilter) blend).getBitmap());
    }
}
