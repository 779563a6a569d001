/*
 * A plain data holder whose getters and setters only read or assign, with no checks or derived
 * values. Numeric fields start at Java's zero defaults except scaleX, scaleY, alpha,
 * textLineSpacingMultiplier and layoutScale. Those start at 1, so a fresh item is unscaled and
 * fully opaque. Every reference field starts null. Several fields can be reached through methods
 * in only one direction; otherwise callers use the public field itself.
 */
package com.bramerel.in.photo.collage;

import android.graphics.Typeface;

/**
 * One decorate item of a collage (type 10 text, 11 sticker, 12 free-layout image) with its
 * transform and style; layers are the text copies drawn with it.  Built and read by
 * CollageElementUtil and saved by the editor.
 */
public class CollageItem {
    public int type;
    public int id;
    public String text;
    public int textColor;
    /**
     * Boxed, unlike textColor, so it can hold null; getStrokeColor then returns null, and unboxing
     * that into an int throws NullPointerException.
     */
    public Integer strokeColor;
    /**
     * typeface and typefaceName are set separately, and nothing here keeps the name matching the
     * Typeface.
     */
    public Typeface typeface;
    public String typefaceName;
    public float textSize;
    public boolean italic;
    public boolean bold;
    public int gravity;
    public int imageResId;
    public String imagePath;
    public int imagePathType;
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translationX;
    public float translationY;
    public int width;
    public int height;
    public float alpha = 1f;
    /**
     * alphas, shadowInfo and layers have no length fixed here and stay null until assigned, so
     * readers must check for null.
     */
    public float[] alphas;
    /**
     * visible, userVisible, locked and the three shadow values below have setters but no getters,
     * so they are read through the fields.
     */
    public boolean visible;
    public boolean userVisible;
    public boolean locked;
    public float shadowHorizontalOffset;
    public float shadowVerticalOffset;
    public float shadowRadius;
    public float[] shadowInfo;
    public int textBackgroundColorIndex;
    public int textOrientationType;
    public float freeRatioX;
    public float freeRatioY;
    public boolean flipped;
    public boolean isDefault;
    public boolean editable;
    public boolean movable;
    public float textLineSpacingExtra;
    public float textLineSpacingMultiplier = 1f;
    public float textStrokeWidth;
    public int filterType;
    /**
     * layers and every field after it up to wrapContent have getters but no setters, so they are
     * written through the public fields.
     */
    public CollageItem[] layers;
    public String stickerName;
    public float layoutScale = 1f;
    public boolean placeholder;
    public boolean reflection;
    public boolean sizeFixed;
    public boolean keepProportion;
    public boolean showButtons;
    public boolean temporary;
    public boolean wrapContent;
    /**
     * textEdited and editorShown have neither a getter nor a setter.
     */
    public boolean textEdited;
    public boolean editorShown;

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; the 10, 11 and 12 from the class comment are not checked.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    /**
     * Not checked for uniqueness; the caller supplies the id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Integer getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * italic and bold are separate flags, and nothing here merges them into the typeface's style.
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImagePathType() {
        return imagePathType;
    }

    public void setImagePathType(int imagePathType) {
        this.imagePathType = imagePathType;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Stored as given, with no wrapping, so 370 stays 370.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Any float is accepted, including 0 or negative values.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Not clamped; values outside 0..1 are stored as given.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the stored array itself, so writing into it changes this item; getShadowInfo and
     * getLayers behave the same way.
     */
    public float[] getAlphas() {
        return alphas;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes the caller makes to it show up
     * in this item.
     */
    public void setAlphas(float[] alphas) {
        this.alphas = alphas;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShadowHorizontalOffset(float shadowHorizontalOffset) {
        this.shadowHorizontalOffset = shadowHorizontalOffset;
    }

    public void setShadowVerticalOffset(float shadowVerticalOffset) {
        this.shadowVerticalOffset = shadowVerticalOffset;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float[] getShadowInfo() {
        return shadowInfo;
    }

    public void setShadowInfo(float[] shadowInfo) {
        this.shadowInfo = shadowInfo;
    }

    public int getTextBackgroundColorIndex() {
        return textBackgroundColorIndex;
    }

    public void setTextBackgroundColorIndex(int textBackgroundColorIndex) {
        this.textBackgroundColorIndex = textBackgroundColorIndex;
    }

    public int getTextOrientationType() {
        return textOrientationType;
    }

    public void setTextOrientationType(int textOrientationType) {
        this.textOrientationType = textOrientationType;
    }

    public float getFreeRatioX() {
        return freeRatioX;
    }

    public void setFreeRatioX(float freeRatioX) {
        this.freeRatioX = freeRatioX;
    }

    public float getFreeRatioY() {
        return freeRatioY;
    }

    public void setFreeRatioY(float freeRatioY) {
        this.freeRatioY = freeRatioY;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * The method shares its name with the field isDefault, which Java allows because fields and
     * methods have separate namespaces.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public float getTextLineSpacingExtra() {
        return textLineSpacingExtra;
    }

    public void setTextLineSpacingExtra(float textLineSpacingExtra) {
        this.textLineSpacingExtra = textLineSpacingExtra;
    }

    public float getTextLineSpacingMultiplier() {
        return textLineSpacingMultiplier;
    }

    public void setTextLineSpacingMultiplier(float textLineSpacingMultiplier) {
        this.textLineSpacingMultiplier = textLineSpacingMultiplier;
    }

    public float getTextStrokeWidth() {
        return textStrokeWidth;
    }

    public void setTextStrokeWidth(float textStrokeWidth) {
        this.textStrokeWidth = textStrokeWidth;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public CollageItem[] getLayers() {
        return layers;
    }

    public String getStickerName() {
        return stickerName;
    }

    public float getLayoutScale() {
        return layoutScale;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isReflection() {
        return reflection;
    }

    public boolean isSizeFixed() {
        return sizeFixed;
    }

    public boolean isKeepProportion() {
        return keepProportion;
    }

    public boolean isShowButtons() {
        return showButtons;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public boolean isWrapContent() {
        return wrapContent;
    }

    /**
     * The item holds all its values itself, so nothing is left to prepare before a save.
     */
    public void prepareForSave() {
    }
}
