package com.bramerel.in.photo.collage.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.bramerel.in.photo.collage.ActionListener;
import com.bramerel.in.photo.collage.CollageActionListener;
import com.bramerel.in.photo.collage.CollageElementUtil;
import com.bramerel.in.photo.collage.CollageHandler;
import com.bramerel.in.photo.collage.CollageItem;
import com.bramerel.in.photo.collage.DecorateItemView;
import com.bramerel.in.photo.collage.GridCell;
import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.StateWriter;
import com.bramerel.in.photo.collage.StringUtils;
import com.bramerel.in.photo.collage.SubStickerListView;
import com.bramerel.in.photo.collage.TaggedBitmapDrawable;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;
import java.util.ArrayList;

/**
 * Base activity for the collage screens. It keeps the grid images, the floating decorate views and
 * their image paths, and saves floating items to a StateWriter or a Bundle.
 */
public abstract class ParentCollageActivity extends AppCompatActivity implements View.OnClickListener,
        CollageHandler.Callback, GridCell.Listener, ActionListener, CollageActionListener, SubStickerListView.Listener {
    /**
     * Uses the runtime class, so this holds the concrete subclass name, not ParentCollageActivity.
     */
    public final String className = getClass().getSimpleName();

    public ActionBar actionBar;

    public ValueAnimator animator;
    public boolean changed = false;


    public int currentMode = -1;

    /**
     * applyShadowColor indexes into this array by type.
     */
    public int[] colors = {
            Color.WHITE, Color.BLACK
    };

    public int mode = 1;

    public DecorateItemView[] textViews = null;
    public GridCollageImageView[] gridImages = null;
    public String[] imagePaths2 = null;

    public Toast toast = null;

    private void applyTextStyle(DecorateItemView decoView, String content, int gravity, float textSizeDim, int textColor,
                                                  float strokeWidth, Integer strokeColor, Typeface type, boolean italic, boolean bold,
                                                  float lineSpacingExtra, float lineSpacingMulti, float[] alpha, int bgColorIndex,
                                                  float[] shadowInfo, float scale, int textOrientationType) {

       if (decoView != null) {
          DecorateTextView textView = decoView.getTextView();
          textView.setOrientationType(textOrientationType);
          int padding = getResources()
                  .getDimensionPixelSize(com.bramerel.in.photo.collage.R.dimen.collage_padding_outside_size);
          int btnWidth = getResources()
                  .getDimensionPixelSize(com.bramerel.in.photo.collage.R.dimen.decorate_view_btn_width);
          // Orientation type 2 caps the text box to the collage area minus padding on both sides
          // and one button width. For example, a 1080x1920 collage with 20 px padding, a 40 px
          // button and scale 1 gives a max width of 1000 and a max height of 1840.
          if(textView.getOrientationType() == 2){
             int[] screenSize = getCollageSize();
             int maxHeight = (int) ((screenSize[1] - 2 * padding - btnWidth) * scale);
             textView.setMaxHeight(maxHeight);

             int maxWidth = (int) ((screenSize[0] - 2 * padding - btnWidth) * scale);
             textView.setMaxWidth(maxWidth);
          }

          textView.setSaveScale(scale);
          textView.setText(content);
          textView.setGravity(gravity);
          // The size is taken as raw pixels and multiplied by scale. A 40 px size at scale 0.5
          // draws at 20 px.
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDim * scale);
          textView.setTextColor(textColor);

          textView.setStroke(strokeWidth, strokeColor);
          // Bold and italic are combined as bits, so both set gives BOLD|ITALIC, which equals
          // Typeface.BOLD_ITALIC.
          int style = 0;
          if (bold)
             style |= Typeface.BOLD;
          if (italic)
             style |= Typeface.ITALIC;
          textView.setTypeface(type, style);
          textView.getPaint().setAntiAlias(true);
          textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          // Only the extra spacing is in pixels and is scaled. The multiplier is a ratio and is
          // left as is.
          textView.setLineSpacing(lineSpacingExtra * scale, lineSpacingMulti);
          setTextBackground(decoView, bgColorIndex, scale);
          setTextAlphas(decoView, alpha);
          textView.setShadow(shadowInfo);
       }
   }

    private void applyShadowRecursive(CollageItem collageItem, DecorateItemView decoView, int shadow) {
        if (collageItem != null && decoView != null) {
            DecorateTextView textView = decoView.getTextView();
            if (textView != null) {
                // the shadow value is stored shifted by 10 so that it can be negative
                int normalShadow = shadow - 10;
                textView.applyShadow(2.0f, normalShadow, Math.abs(normalShadow), textView.getShadowColor());
                textView.postInvalidate();
                decoView.setmShadowValue(shadow);
            }
            // Each reflection with a live view gets the same raw shadow value. A reflection whose
            // view is not found is skipped, and so are its own reflections.
            CollageItem[] reflections = collageItem.getReflections();
            if (reflections != null) {
                for (int m = 0; m < reflections.length; m++) {
                    CollageItem reflectElement = reflections[m];
                    DecorateItemView tmpView = (DecorateItemView) findViewById(reflectElement.getId());
                    if (tmpView != null) {
                        applyShadowRecursive(reflectElement, tmpView, shadow);
                    }
                }
            }
        }
    }

    private void applyShadowColor(DecorateItemView decoView, int type) {
        if (decoView == null) return;
        // Only views of type 10 take a shadow color. For any other type this method does nothing.
        if (decoView.getType() == 10) {
            DecorateTextView textView = decoView.getTextView();
            if (textView != null) {
                // type indexes the two-entry colors array, so only 0 (white) and 1 (black) are
                // valid. Any other value throws ArrayIndexOutOfBoundsException.
                textView.setShadowColor(colors[type]);
                // Writes the new view state back into the matching item so that it survives a save
                // and restore.
                CollageElementUtil.updateTextElement(decoView, getItems(), findElement(decoView.getId()));
            }
        }
    }


    public void addViewToLayout(FrameLayout frameLayout, View view, Integer viewId){
        // The child is added only when no view with this id exists yet, so repeated calls never
        // stack duplicates. viewId is unboxed here, so a null id throws NullPointerException.
        if(frameLayout != null && frameLayout.findViewById(viewId) == null) {
            view.setId(viewId);
            // A width or height of 0 means the frame has not been laid out yet, so the child falls
            // back to MATCH_PARENT. Otherwise padding is subtracted: a 1080 px wide frame with 24
            // px start and end padding gives a 1032 px child.
            int width = frameLayout.getWidth() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                frameLayout.getWidth() - frameLayout.getPaddingStart() - frameLayout.getPaddingEnd();
            int height = frameLayout.getHeight() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                frameLayout.getHeight() - frameLayout.getPaddingTop() - frameLayout.getPaddingBottom();
            frameLayout.addView(view, width, height);
        }
    }

    @Override
    public void onCellClick(int id, String path) {
        selectPage(id);
    }


    @Override
    public final void onModeSelected(int mode, int previousMode, int pgPos) {
        // Modes 3, 4 and 5 bypass selectMode and drop pgPos. They only store the mode and call
        // updateMode.
        if (mode == 3
                || mode == 4
            || mode == 5) {
            setOrientation2(mode, previousMode);
        } else {
            selectMode(mode, previousMode, pgPos);
        }
    }

    public void setOrientation2(int mode, int previousMode) {
        this.mode = mode;
        updateMode(mode, previousMode);
    }



    public boolean setImagePath(int id, String path, boolean typeDif) {
        // id is checked against imagePaths2 only, so gridImages or textViews must be at least as
        // long. imagePaths2 must already be set by setImagePaths, or this line throws
        // NullPointerException.
        if (id >= 0 && id < imagePaths2.length && path != null && path.length() != 0) {
            // When the bitmap fails to load, the method returns false and leaves the previous
            // image and stored path unchanged.
            if (!typeDif) {//grid
                GridCollageImageView img = gridImages[id];
                Bitmap bmp = ImageUtils.loadBitmap((Context) this, (Object) path, img.getWidth(),
                        img.getHeight());
                if (bmp != null) {
                    TaggedBitmapDrawable old = img.getDrawable();
                    // The restoring flag is set before the new bitmap goes in, so the view handles
                    // this swap as a restore.
                    img.setRestoring(true);
                    img.setImageBitmap(bmp);
                    // The old bitmaps are recycled only after the new one is attached, so the view
                    // never draws a recycled bitmap.
                    if (old != null) {
                        old.recycleBitmaps();
                    }
                    img.getDrawable().setTag(path);
                    imagePaths2[id] = path;
                    return true;
                }
            } else {
                DecorateItemView decorateItemView = textViews[id];
                DecorateImageView imageView = decorateItemView.getImageView();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                Bitmap bmp = ImageUtils.loadBitmap((Context) this, (Object) path, decorateItemView.getWidth(),
                        decorateItemView.getHeight());
                if (bmp != null) {
                    // The cast requires the image view to hold a TaggedBitmapDrawable or nothing.
                    // Any other drawable throws ClassCastException.
                    TaggedBitmapDrawable oldDrawable = (TaggedBitmapDrawable) imageView.getDrawable();
                    imageView.setImageBitmap(bmp);
                    if (oldDrawable !=  null) oldDrawable.recycleBitmaps();
                    TaggedBitmapDrawable newDrawable = (TaggedBitmapDrawable) imageView.getDrawable();
                    newDrawable.setTag(path);
                    imageView.setImagePath(path);
                    imagePaths2[id] = path;
                    return true;
                }
            }
        }
        return false;
    }

    public void setImagePaths(String[] paths) {
        // The array is copied, so later writes to the caller's array do not change the stored
        // paths. A null argument throws NullPointerException.
        imagePaths2 = new String[paths.length];
        System.arraycopy(paths, 0, imagePaths2, 0, paths.length);
    }


    /**
     * Keys follow the pattern name[i] for an item and name[i].reflection[j] for its reflections,
     * for example dx[2].reflection[0]. A null or empty list writes nothing, not even a count of 0.
     */
    public void saveFloatingViewsState(ArrayList<CollageItem> collageElementArrayList, StateWriter stateWriter) {
        if (collageElementArrayList != null && !collageElementArrayList.isEmpty()) {
            for (int i = 0; i < collageElementArrayList.size(); i++) {
                CollageItem collageElement = collageElementArrayList.get(i);
                // A null entry writes no keys, but it still counts toward floatingViewCount. A
                // reader must therefore tolerate missing indices.
                if (collageElement != null) {
                    saveFloatingViewState(i, collageElement, "", stateWriter);
                    CollageItem[] reflections = collageElement.getReflections();
                    if (reflections != null) {
                        stateWriter.putInt(StringUtils.concat("reflections.length[", i, "]"), reflections.length);
                        for (int j = 0; j < reflections.length; j++) {
                            CollageItem reflection = reflections[j];
                            saveFloatingViewState(i, reflection, StringUtils.concat(".reflection[", j, "]"), stateWriter);
                        }
                    } else {
                        // The length is written as 0 here so that a reader finds a value for every
                        // non-null item.
                        stateWriter.putInt("reflections.length[" + i + "]", 0);
                    }
                }
            }
            // The count is the full list size, including null entries.
            stateWriter.putInt("floatingViewCount", collageElementArrayList.size());
        }
    }

    /**
     * Keep this in step with saveFloatingViewsState. Both write the same key layout, one to a
     * StateWriter and one to a Bundle.
     */
    public void saveFloatingViewsBundle(Bundle bundle, ArrayList<CollageItem> collageItems){
        if(bundle != null && collageItems != null && !collageItems.isEmpty()){
            for (int i = 0; i < collageItems.size(); i++) {
                CollageItem collageItem = collageItems.get(i);
                if(collageItem != null){
                    saveFloatingViewBundle(bundle,i,collageItem,"");

                    CollageItem[] reflections = collageItem.getReflections();
                    if (reflections != null) {
                        bundle.putInt(StringUtils.concat("reflections.length[", i, "]"), reflections.length);
                        for (int j = 0; j < reflections.length; j++) {
                            CollageItem reflection = reflections[j];
                            saveFloatingViewBundle(bundle, i, reflection, StringUtils.concat(".reflection[", j, "]"));
                        }
                    } else {
                        bundle.putInt("reflections.length[" + i + "]", 0);
                    }
                }
            }
            bundle.putInt("floatingViewCount", collageItems.size());
        }
    }



    /**
     * Writes one item under keys of the form name[i] plus suffix. Key names must match the reader
     * exactly, including the spelling filteType.
     */
    public void saveFloatingViewState(int i, CollageItem collageItem, String suffix, StateWriter stateWriter) {
        if (collageItem != null) {
            stateWriter.putInt("type[" + i + "]" + suffix, collageItem.getType());//type

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("id[").append(i), "]", suffix), collageItem.getId());

            stateWriter.putString(StringUtils.build(new StringBuilder().append("content[").append(i), "]", suffix), collageItem.getContent());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textColor[").append(i), "]", suffix), collageItem.getTextColor());

            Integer sc = collageItem.getStrokeColor();
            // A null stroke color is stored as 0, so after a restore it cannot be told apart from
            // a stored color of 0.
            stateWriter.putInt("strokeColor[" + i + "]" + suffix, sc != null ? sc : 0);

            stateWriter.putString(StringUtils.build(new StringBuilder().append("fontName[").append(i), "]", suffix), collageItem.getFontName());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("imageResId[").append(i), "]", suffix), collageItem.getImageResId());

            stateWriter.putString(StringUtils.build(new StringBuilder().append("imagePath[").append(i), "]", suffix), collageItem.getImagePath());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("imagePathType[").append(i), "]", suffix), collageItem.getImagePathType());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("scaleX[").append(i), "]", suffix), collageItem.getScaleX());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("scaleY[").append(i), "]", suffix), collageItem.getScaleY());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("dx[").append(i), "]", suffix), collageItem.getDx());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("dy[").append(i), "]", suffix), collageItem.getDy());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("rotate[").append(i), "]", suffix), collageItem.getRotate());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("width[").append(i), "]", suffix), collageItem.getWidth());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("height[").append(i), "]", suffix), collageItem.getHeight());
            
            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isDefault[").append(i), "]", suffix), collageItem.isDefault());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textSize[").append(i), "]", suffix), collageItem.getTextSize());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("italic[").append(i), "]", suffix), collageItem.isItalic());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("bold[").append(i), "]", suffix), collageItem.isBold());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("gravity[").append(i), "]", suffix), collageItem.getGravity());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isMovable[").append(i), "]", suffix), collageItem.isMovable());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isEditable[").append(i), "]", suffix), collageItem.isEditable());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingExtra[").append(i), "]", suffix), collageItem.getTextLineSpacingExtra());

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingMultiplier[").append(i), "]", suffix), collageItem.getTextLineSpacingMultiplier());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isTextEdited[").append(i), "]", suffix), collageItem.isTextEdited);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("textStrokeWidth[").append(i), "]", suffix), collageItem.getTextStrokeWidth());


            // getAlphas() must have at least two entries. alpha[0][i] and alpha[1][i] are separate
            // keys from alpha[i].
            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[0][").append(i), "]", suffix), collageItem.getAlphas()[0]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[1][").append(i), "]", suffix), collageItem.getAlphas()[1]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("alpha[").append(i), "]", suffix), collageItem.getAlpha());

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textBackgroundColorIndex[").append(i), "]", suffix), collageItem.getTextBackgroundColorIndex());

            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isReflection[").append(i), "]", suffix), collageItem.isReflection());

            // getShadowInfo() must have at least four entries, or this throws
            // ArrayIndexOutOfBoundsException.
            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[0][").append(i), "]", suffix), collageItem.getShadowInfo()[0]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[1][").append(i), "]", suffix), collageItem.getShadowInfo()[1]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[2][").append(i), "]", suffix), collageItem.getShadowInfo()[2]);

            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[3][").append(i), "]", suffix), collageItem.getShadowInfo()[3]);

            stateWriter.putInt(StringUtils.build(new StringBuilder().append("textOrientationType[").append(i), "]", suffix), collageItem.getTextOrientationType());


            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("xRatio[").append(i), "]", suffix), collageItem.getXRatio());
            stateWriter.putFloat(StringUtils.build(new StringBuilder().append("yRatio[").append(i), "]", suffix), collageItem.getYRatio());
            stateWriter.putInt(StringUtils.build(new StringBuilder().append("filteType[").append(i), "]", suffix), collageItem.getFilterType());
            stateWriter.putBoolean(StringUtils.build(new StringBuilder().append("isFlip[").append(i), "]", suffix), collageItem.isFlip());
        }
    }

    /**
     * Bundle twin of saveFloatingViewState. Any key added or renamed there must be changed here
     * too.
     */
    public void saveFloatingViewBundle(Bundle bundle, int i, CollageItem collageItem, String suffix){
        if (collageItem != null) {
            bundle.putInt("type[" + i + "]" + suffix, collageItem.getType());//type

            bundle.putInt(StringUtils.build(new StringBuilder().append("id[").append(i), "]", suffix), collageItem.getId());

            bundle.putString(StringUtils.build(new StringBuilder().append("content[").append(i), "]", suffix), collageItem.getContent());

            bundle.putInt(StringUtils.build(new StringBuilder().append("textColor[").append(i), "]", suffix), collageItem.getTextColor());

            Integer sc = collageItem.getStrokeColor();
            // As in the StateWriter version, a null stroke color is stored as 0.
            bundle.putInt("strokeColor[" + i + "]" + suffix, sc != null ? sc : 0);

            bundle.putString(StringUtils.build(new StringBuilder().append("fontName[").append(i), "]", suffix), collageItem.getFontName());

            bundle.putInt(StringUtils.build(new StringBuilder().append("imageResId[").append(i), "]", suffix), collageItem.getImageResId());

            bundle.putString(StringUtils.build(new StringBuilder().append("imagePath[").append(i), "]", suffix), collageItem.getImagePath());

            bundle.putInt(StringUtils.build(new StringBuilder().append("imagePathType[").append(i), "]", suffix), collageItem.getImagePathType());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("scaleX[").append(i), "]", suffix), collageItem.getScaleX());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("scaleY[").append(i), "]", suffix), collageItem.getScaleY());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("dx[").append(i), "]", suffix), collageItem.getDx());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("dy[").append(i), "]", suffix), collageItem.getDy());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("rotate[").append(i), "]", suffix), collageItem.getRotate());

            bundle.putInt(StringUtils.build(new StringBuilder().append("width[").append(i), "]", suffix), collageItem.getWidth());

            bundle.putInt(StringUtils.build(new StringBuilder().append("height[").append(i), "]", suffix), collageItem.getHeight());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isDefault[").append(i), "]", suffix), collageItem.isDefault());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("textSize[").append(i), "]", suffix), collageItem.getTextSize());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("italic[").append(i), "]", suffix), collageItem.isItalic());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("bold[").append(i), "]", suffix), collageItem.isBold());

            bundle.putInt(StringUtils.build(new StringBuilder().append("gravity[").append(i), "]", suffix), collageItem.getGravity());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isMovable[").append(i), "]", suffix), collageItem.isMovable());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isEditable[").append(i), "]", suffix), collageItem.isEditable());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingExtra[").append(i), "]", suffix), collageItem.getTextLineSpacingExtra());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textLineSpacingMultiplier[").append(i), "]", suffix), collageItem.getTextLineSpacingMultiplier());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isTextEdited[").append(i), "]", suffix), collageItem.isTextEdited);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("textStrokeWidth[").append(i), "]", suffix), collageItem.getTextStrokeWidth());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[0][").append(i), "]", suffix), collageItem.getAlphas()[0]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[1][").append(i), "]", suffix), collageItem.getAlphas()[1]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("alpha[").append(i), "]", suffix), collageItem.getAlpha());

            bundle.putInt(StringUtils.build(new StringBuilder().append("textBackgroundColorIndex[").append(i), "]", suffix), collageItem.getTextBackgroundColorIndex());

            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isReflection[").append(i), "]", suffix), collageItem.isReflection());

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[0][").append(i), "]", suffix), collageItem.getShadowInfo()[0]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[1][").append(i), "]", suffix), collageItem.getShadowInfo()[1]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[2][").append(i), "]", suffix), collageItem.getShadowInfo()[2]);

            bundle.putFloat(StringUtils.build(new StringBuilder().append("shadowInfo[3][").append(i), "]", suffix), collageItem.getShadowInfo()[3]);

            bundle.putInt(StringUtils.build(new StringBuilder().append("textOrientationType[").append(i), "]", suffix), collageItem.getTextOrientationType());


            bundle.putFloat(StringUtils.build(new StringBuilder().append("xRatio[").append(i), "]", suffix), collageItem.getXRatio());
            bundle.putFloat(StringUtils.build(new StringBuilder().append("yRatio[").append(i), "]", suffix), collageItem.getYRatio());
            bundle.putInt(StringUtils.build(new StringBuilder().append("filteType[").append(i), "]", suffix), collageItem.getFilterType());
            bundle.putBoolean(StringUtils.build(new StringBuilder().append("isFlip[").append(i), "]", suffix), collageItem.isFlip());
        }
    }
}
