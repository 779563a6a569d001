/*
 * Links a GPUImage filter to a progress control. bindEffect installs the filter on a
 * FilterProcessor, wraps it in an EffectHolder, stores that holder in
 * GridCollageActivity.sharedFilterBuilder, and applies the value looked up in
 * FilterTypes.progressValues. The holder picks one Adjuster from the filter's runtime type. Each
 * adjuster maps progress linearly onto the range of one or two filter settings through scaleFloat
 * or scaleInt. A filter whose type matches no case gets a null adjuster and ignores progress.
 */
package com.bramerel.in.photo.collage;

import com.bramerel.in.photo.collage.app.GridCollageActivity;

import jp.co.cyberagent.android.gpuimage.filter.*;

public class EffectBinder {

    /**
     * Wraps one filter with the Adjuster matching its class. The adjusters are inner classes, so
     * each needs this holder as its enclosing instance.
     */
    public static class EffectHolder {

        /**
         * Null when the filter's type has no adjuster; it is set once, in the constructor.
         */
        public final Adjuster<? extends GPUImageFilter> adjuster;

        public EffectHolder(GPUImageFilter filter) {
            super();
            // The tests run top to bottom and the first match wins. A filter that is an instance
            // of several listed classes gets the adjuster of the earliest one, so a subclass test
            // must stay above its superclass test.
            if (filter instanceof GPUImageSharpenFilter)
                adjuster = new SharpenAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageSepiaToneFilter)
                adjuster = new SepiaAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageContrastFilter)
                adjuster = new ContrastAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageGammaFilter)
                adjuster = new GammaAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageBrightnessFilter)
                adjuster = new BrightnessAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageSobelEdgeDetectionFilter)
                adjuster = new SobelEdgeAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageSketchFilter)
                adjuster = new SketchAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageEmbossFilter)
                adjuster = new EmbossAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageHueFilter)
                adjuster = new HueAdjuster().withTarget(filter);
            else if (filter instanceof GPUImagePosterizeFilter)
                adjuster = new PosterizeAdjuster().withTarget(filter);
            else if (filter instanceof GPUImagePixelationFilter)
                adjuster = new PixelateAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageSaturationFilter)
                adjuster = new SaturationAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageExposureFilter)
                adjuster = new ExposureAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageHighlightShadowFilter)
                adjuster = new HighlightShadowAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageMonochromeFilter)
                adjuster = new MonochromeAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageOpacityFilter)
                adjuster = new OpacityAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageVignetteFilter)
                adjuster = new VignetteAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageWhiteBalanceFilter)
                adjuster = new WhiteBalanceAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageColorMatrixFilter)
                adjuster = new ToneAdjuster().withTarget(filter);
            else if (filter instanceof GPUImageMixBlendFilter)
                adjuster = new BlendAdjuster().withTarget(filter);
            else
                adjuster = null;
        }

        /**
         * Does nothing for unsupported filters, so callers can pass any progress without checking
         * the type.
         */
        public void applyProgress(int progress) {
            if (adjuster != null)
                adjuster.applyProgress(progress);
        }

        /**
         * Holds the filter being tuned and turns a progress value into concrete settings;
         * subclasses only choose the setter and the range.
         */
        public abstract class Adjuster<T extends GPUImageFilter> {

            public T target;

            /**
             * The cast is unchecked, so a filter of the wrong class only fails, with a
             * ClassCastException, when applyProgress calls a setter on it. The instanceof pairing
             * in the constructor keeps filter and adjuster matched.
             */
            public Adjuster<T> withTarget(GPUImageFilter filter) {
                @SuppressWarnings("unchecked")
                T casted = (T) filter;
                target = casted;
                return this;
            }

            public T getTarget() {
                return target;
            }

            public abstract void applyProgress(int progress);

            // Maps a 0..100 progress value linearly onto [min, max]
            public int scaleInt(int progress, int min, int max) {
                // Integer division truncates toward zero: progress 50 on [1, 50] gives range 49,
                // then 49 * 50 / 100 = 24, so the result is 25. Progress outside 0..100 is not
                // clamped and extrapolates past the bounds.
                final int range = max - min;
                return min + range * progress / 100;
            }

            /**
             * The same linear mapping in float, without truncation: progress 25 on [-4, 4] gives
             * -4 + 8 * 25 / 100 = -2.
             */
            public float scaleFloat(int progress, float min, float max) {
                final float range = max - min;
                return min + range * progress / 100f;
            }
        }

        public class SharpenAdjuster extends Adjuster<GPUImageSharpenFilter> {

            @Override
            public void applyProgress(int progress) {
                // Progress 50 yields 0, the midpoint of the symmetric range.
                getTarget().setSharpness(scaleFloat(progress, -4f, 4f));
            }
        }

        public class PixelateAdjuster extends Adjuster<GPUImagePixelationFilter> {

            @Override
            public void applyProgress(int progress) {
                // Progress 0 gives a pixel size of 1, and 100 gives 100.
                getTarget().setPixel(scaleFloat(progress, 1f, 100f));
            }
        }

        public class HueAdjuster extends Adjuster<GPUImageHueFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setHue(scaleFloat(progress, 0f, 360f));
            }
        }

        public class ContrastAdjuster extends Adjuster<GPUImageContrastFilter> {

            @Override
            public void applyProgress(int progress) {
                // Progress 50 yields 1, the middle of the range.
                getTarget().setContrast(scaleFloat(progress, 0, 2f));
            }

        }

        public class GammaAdjuster extends Adjuster<GPUImageGammaFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setGamma(scaleFloat(progress, 0f, 3f));
            }

        }

        public class BrightnessAdjuster extends Adjuster<GPUImageBrightnessFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setBrightness(scaleFloat(progress, -1f, 1f));
            }

        }

        public class SepiaAdjuster extends Adjuster<GPUImageSepiaToneFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setIntensity(scaleFloat(progress, 0f, 2f));
            }

        }

        public class SobelEdgeAdjuster extends Adjuster<GPUImageSobelEdgeDetectionFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setLineSize(scaleFloat(progress, 0f, 5f));
            }

        }

        /**
         * Tunes a filter inside the sketch group rather than the group itself. get(1) throws if
         * the group holds fewer than two filters, and the cast throws if the second filter is of
         * another type.
         */
        public class SketchAdjuster extends Adjuster<GPUImageSketchFilter> {

            @Override
            public void applyProgress(int progress) {
                // The sketch lines are drawn by the second filter of the group.
                ((GPUImage3x3TextureSamplingFilter) getTarget().getFilters().get(1))
                        .setLineSize(scaleFloat(progress, 0f, 5f));
            }

        }

        public class EmbossAdjuster extends Adjuster<GPUImageEmbossFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setIntensity(scaleFloat(progress, 0f, 4f));
            }

        }

        public class PosterizeAdjuster extends Adjuster<GPUImagePosterizeFilter> {

            @Override
            public void applyProgress(int progress) {
                // Uses the integer mapping because color levels are whole numbers: progress 0
                // gives 1 level and 100 gives 50.
                getTarget().setColorLevels(scaleInt(progress, 1, 50));
            }

        }

        public class SaturationAdjuster extends Adjuster<GPUImageSaturationFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setSaturation(scaleFloat(progress, 0f, 2f));
            }

        }

        public class ExposureAdjuster extends Adjuster<GPUImageExposureFilter> {

            @Override
            public void applyProgress(int progress) {
                // Progress 50 yields 0, and each progress step moves exposure by 0.2.
                getTarget().setExposure(scaleFloat(progress, -10f, 10f));
            }

        }

        public class HighlightShadowAdjuster extends Adjuster<GPUImageHighlightShadowFilter> {

            @Override
            public void applyProgress(int progress) {
                // Both settings get the same value, so shadows and highlights can't be set
                // separately from here.
                getTarget().setShadows(scaleFloat(progress, 0f, 1f));
                getTarget().setHighlights(scaleFloat(progress, 0f, 1f));
            }

        }

        public class MonochromeAdjuster extends Adjuster<GPUImageMonochromeFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setIntensity(scaleFloat(progress, 0f, 1f));
            }

        }

        public class OpacityAdjuster extends Adjuster<GPUImageOpacityFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setOpacity(scaleFloat(progress, 0f, 1f));
            }

        }

        public class VignetteAdjuster extends Adjuster<GPUImageVignetteFilter> {

            @Override
            public void applyProgress(int progress) {
                // Only the vignette start moves; the other vignette settings keep whatever the
                // filter already has.
                getTarget().setVignetteStart(scaleFloat(progress, 0f, 1f));
            }

        }

        public class WhiteBalanceAdjuster extends Adjuster<GPUImageWhiteBalanceFilter> {

            @Override
            public void applyProgress(int progress) {
                // Progress 50 yields 5000, which is 2000 + 6000 * 50 / 100.
                getTarget().setTemperature(scaleFloat(progress, 2000f, 8000f));
            }

        }

        public class ToneAdjuster extends Adjuster<GPUImageColorMatrixFilter> {

            @Override
            public void applyProgress(int progress) {
                // Any color-matrix filter that reaches this branch, after all earlier tests fail,
                // gets its intensity tuned whatever its matrix.
                getTarget().setIntensity(scaleFloat(progress, 0f, 1f));
            }

        }

        public class BlendAdjuster extends Adjuster<GPUImageMixBlendFilter> {

            @Override
            public void applyProgress(int progress) {
                getTarget().setMix(scaleFloat(progress, 0f, 1f));
            }

        }

    }

    /**
     * progress is an index into FilterTypes.progressValues, so it must be valid there; the entry
     * found there is the value that reaches the adjuster.
     */
    public static void bindEffect(int progress, FilterProcessor dst, GPUImageFilter src, GPUImageFilter dstOld) {
        // The processor and the holder share this same filter instance, so the settings written by
        // applyProgress below act on the installed filter.
        dst.setFilter(src);

        EffectHolder holder = new EffectHolder(src);
        // Each call replaces the holder stored in this static field, so only the latest filter
        // stays reachable through it.
        GridCollageActivity.sharedFilterBuilder = holder;
        if (holder != null)
            holder.applyProgress(FilterTypes.progressValues[progress]);
    }

    /**
     * Callback that receives the filter that was applied.
     */
    public interface EffectListener {
        void onEffectApplied(GPUImageFilter filter);
    }

}
