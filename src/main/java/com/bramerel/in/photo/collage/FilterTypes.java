/*
 * Lists the available filters and builds each one. FilterType's declaration order is the filter
 * index. filters, filterList, filterNames and progressValues are all read by that index, so
 * filterNames[i] and progressValues[i] belong to filters[i]. createFilter turns a type into a new
 * GPUImage filter; only BLEND needs the Context.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filters of the Style filter tab and the single-photo filter dialog, in the order they show
 * after the unfiltered entry at adapter position 0. The tables are indexed by filter index.
 */
public class FilterTypes {

    /**
     * Adding or moving a constant shifts every index, so filterNames and progressValues must
     * change at the same place. All three currently hold 20 entries.
     */
    public enum FilterType {
        SHARPEN, PIXELATE, HUE, CONTRAST, GAMMA, BRIGHTNESS, SEPIA, SOBEL_EDGE, SKETCH, EMBOSS,
        POSTERIZE, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, VIGNETTE, WHITE_BALANCE,
        TONE, BLEND;

        /**
         * Returns the constant itself.
         */
        public FilterType getType() {
            return this;
        }
    }

    /**
     * Holds values() in declaration order. For example, index 14 is MONOCHROME, shown as "Mono"
     * with progress 100.
     */
    public static final FilterType[] filters = FilterType.values();

    /**
     * A fixed-size list view of filters, for indexOf and other list lookups.
     */
    public static final List<FilterType> filterList = Arrays.asList(filters);

    /**
     * Display names differ from the constant names in places: SOBEL_EDGE is "Edge",
     * HIGHLIGHT_SHADOW is "Shadow" and WHITE_BALANCE is "Warm".
     */
    public static final String[] filterNames = {"Sharpen", "Pixelate", "Hue", "Contrast", "Gamma",
            "Brightness", "Sepia", "Edge", "Sketch", "Emboss", "Posterize", "Saturation", "Exposure",
            "Shadow", "Mono", "Opacity", "Vignette", "Warm", "Tone", "Blend"};

    // Slider progress (0..100) each filter is applied with; EffectBinder maps it onto the parameter.
    public static final int[] progressValues = {75, 10, 50, 75, 60, 65, 50, 20, 20, 25, 10, 75, 55, 50, 100,
            50, 30, 70, 100, 30};

    // A cool tone: the sepia matrix with its red and blue rows swapped.
    private static final float[] TONE_MATRIX = {0.2392f, 0.4696f, 0.0912f, 0f, 0.2990f, 0.5870f, 0.1140f, 0f,
            0.3588f, 0.7044f, 0.1368f, 0f, 0f, 0f, 0f, 1f};

    /**
     * The context is ignored; every member used here is static.
     */
    public FilterTypes(Context context) {
    }

    /**
     * Each call returns a new filter with GPUImage's default parameters. Callers apply the
     * strength afterwards.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case SHARPEN: return new GPUImageSharpenFilter();
            case PIXELATE: return new GPUImagePixelationFilter();
            case HUE: return new GPUImageHueFilter();
            case CONTRAST: return new GPUImageContrastFilter();
            case GAMMA: return new GPUImageGammaFilter();
            case BRIGHTNESS: return new GPUImageBrightnessFilter();
            case SEPIA: return new GPUImageSepiaToneFilter();
            case SOBEL_EDGE: return new GPUImageSobelEdgeDetectionFilter();
            case SKETCH: return new GPUImageSketchFilter();
            case EMBOSS: return new GPUImageEmbossFilter();
            case POSTERIZE: return new GPUImagePosterizeFilter();
            case SATURATION: return new GPUImageSaturationFilter();
            case EXPOSURE: return new GPUImageExposureFilter();
            case HIGHLIGHT_SHADOW: return new GPUImageHighlightShadowFilter();
            case MONOCHROME: return new GPUImageMonochromeFilter();
            case OPACITY: return new GPUImageOpacityFilter();
            case VIGNETTE: return new GPUImageVignetteFilter();
            case WHITE_BALANCE: return new GPUImageWhiteBalanceFilter();
            // Intensity 1 applies TONE_MATRIX fully.
            case TONE: return new GPUImageColorMatrixFilter(1f, TONE_MATRIX);
            // Reached only by BLEND now, but any new constant without its own case would also get
            // a blend filter.
            default:
                GPUImageDissolveBlendFilter blend = new GPUImageDissolveBlendFilter();
                // Decodes R.drawable.filter_blend on every call, as the second image the dissolve
                // blends with.
                blend.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_blend));
                return blend;
        }
    }
}
