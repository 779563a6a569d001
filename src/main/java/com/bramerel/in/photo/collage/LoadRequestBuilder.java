/*
 * Builds one ImageLoader request and sends it. placeholder and crossFade store options and return
 * this for chaining. into or intoTarget then shows the placeholder, turns the model into a file
 * path, attaches the fade, and asks the loader to display the file at the view's size. Only into
 * or intoTarget starts a load. The extra type parameters are not used by the code here.
 */
package com.bramerel.in.photo.collage;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * One ImageLoader request: the model to load (a path, a "file://" URL or a File), a placeholder
 * and a fade-in, then the view or target that shows it.
 */
public class LoadRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> {

    /**
     * In milliseconds.
     */
    public static final int DEFAULT_FADE_DURATION = 300;

    public ImageLoader loader;
    public ModelType model;
    /**
     * 0 means no placeholder.
     */
    public int placeholderId;
    /**
     * 0 means no fade; crossFade() with no argument sets 300.
     */
    public int fadeDuration;

    public LoadRequestBuilder(ImageLoader loader, ModelType model) {
        this.loader = loader;
        this.model = model;
    }

    public LoadRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> crossFade() {
        return crossFade(DEFAULT_FADE_DURATION);
    }

    public LoadRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> crossFade(int duration) {
        fadeDuration = duration;
        return this;
    }

    public LoadRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        intoTarget(new DrawableViewTarget(view));
    }

    /**
     * The file is decoded no larger than the view, or the screen while the view has no size.
     */
    public void intoTarget(DrawableViewTarget target) {
        ImageView view = target.view;
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        // String.valueOf gives a File's path, and "null" for a null model.
        String path = String.valueOf(model);
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        ImageLoader.ImageRequest request = loader.new ImageRequest(path, view);
        request.target = target;
        if (fadeDuration > 0) {
            // Copied into a final local, so the animation keeps this duration.
            final int duration = fadeDuration;
            request.animation = new LoadAnimation<LoadedDrawable>() {
                @Override
                public void animate(LoadedDrawable resource, ImageView view) {
                    // Fades the view from transparent to opaque over the duration.
                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                    fade.setDuration(duration);
                    view.startAnimation(fade);
                }
            };
        }
        // A view that is not laid out yet reports 0, so the screen size is the limit instead.
        int width = view.getWidth() > 0 ? view.getWidth() : DensityUtil.getScreenWidth(view.getContext());
        int height = view.getHeight() > 0 ? view.getHeight() : DensityUtil.getScreenHeight(view.getContext());
        // Height is passed before width.
        loader.display(request, ImageLoader.FROM_DISK_PRIMARY, height, width);
    }
}
