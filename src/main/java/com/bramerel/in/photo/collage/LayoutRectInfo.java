/*
 * Holds one layout cell's data. setPath parses the SVG path once into originPath. scalePath then
 * rebuilds path from that origin for each new scale, so getPath always reflects the latest factors
 * only. params and the flip flag are only stored.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Matrix;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * One cell of a layout template: its params (see GridCollageActivity.TemplateLoader), an optional
 * clip path given as SVG path data, and the flip state of its image.
 */
public class LayoutRectInfo {
    public boolean leftEdge;
    public boolean topEdge;
    public boolean rightEdge;
    public boolean bottomEdge;
    public float[] params;
    /**
     * Unscaled, as parsed. It stays null until setPath, and scalePath does nothing without it.
     */
    public Path originPath;
    /**
     * The scaled clip path; null until setPath has run.
     */
    public Path path;
    public boolean flipped;

    public float[] getParams() {
        return params;
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(String pathData, float factorX, float factorY) {
        originPath = PathParser.createPathFromPathData(pathData);
        scalePath(factorX, factorY);
    }

    /**
     * Rebuilds the clip path from the template's own path, so repeated scaling does not compound.
     */
    public void scalePath(float factorX, float factorY) {
        if (originPath == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // For example, factors 2 and 0.5 move the point (100, 40) to (200, 20).
        matrix.setScale(factorX, factorY);
        // A new Path each time, so a Path already handed out by getPath is not changed.
        path = new Path();
        originPath.transform(matrix, path);
    }
}
