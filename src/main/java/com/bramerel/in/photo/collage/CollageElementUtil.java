/*
 * Keeps the collage's model list of CollageItem entries in step with the on-screen
 * DecorateItemView views, and keeps the activity's text-editing controls in step with the selected
 * view. Static methods copy a view's image or text state into a new or existing model entry; the
 * build methods only fill a fresh CollageItem from explicit arguments. Instance methods work
 * through the shared ParentCollageActivity: they read its item list, collage FrameLayout, seek
 * bars, color icons, font list and background thumbnails. Selection reorders both sides together:
 * the chosen view and its layer views become the last children of the layout, and the matching
 * model entry moves to the end of the list. The measurement helpers size text off-screen with a
 * temporary TextView.
 */
package com.bramerel.in.photo.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;

import java.util.ArrayList;

public class CollageElementUtil {
    /**
     * Owning screen that every instance method reads state and controls from. Only
     * refreshTextPanel, countVisibleImages and clearSelection check it for null; the other
     * instance methods dereference it directly.
     */
    public ParentCollageActivity activity;

    public CollageElementUtil(ParentCollageActivity activity) {
        this.activity = activity;
    }

    /**
     * Overwrites the entry at index with the view's current image source, transform, size and flip
     * flag, and forces alpha to 1. Index -1 means there is no entry, so nothing is written.
     * Visible, user-visible and locked flags are left as they were. The item itself is not
     * null-checked.
     */
    public static void updateImageElement(DecorateItemView item, ArrayList<CollageItem> elements, int index) {
        if (elements == null || elements.isEmpty() || index == -1) {
            return;
        }

        DecorateImageView iv = item.getImageView();
        if (iv != null) {
            // get throws for an index outside the list; a null slot is skipped silently.
            CollageItem imgElement = elements.get(index);
            if (imgElement != null) {
                imgElement.setType(DecorateItemView.TYPE_IMAGE);
                imgElement.setId(item.getId());
                imgElement.setImageResId(iv.getImageResource());
                imgElement.setImagePath(iv.getImagePath());
                imgElement.setImagePathType(iv.getImagePathType());
                imgElement.setRotation(item.getRotation());
                imgElement.setScaleX(item.getScaleX());
                imgElement.setScaleY(item.getScaleY());
                imgElement.setTranslationX(item.getTranslationX());
                imgElement.setTranslationY(item.getTranslationY());
                imgElement.setWidth(item.getWidth());
                imgElement.setHeight(item.getHeight());
                imgElement.setAlpha(1.0f);
                imgElement.setFlipped(iv.getFlipFlag());
            }
        }
    }

    /**
     * Same copy as updateImageElement for a text view, plus the text styling, alphas, background
     * color index, shadow and orientation. An empty list is not rejected here, so index must be
     * valid for the list.
     */
    public static void updateTextElement(DecorateItemView item, ArrayList<CollageItem> elements, int index) {
        if (item == null || elements == null || index == -1) {
            return;
        }
        DecorateTextView tv = item.getTextView();
        //布局上的文本
        if (tv != null) {
            CollageItem txtElement = elements.get(index);
            if (txtElement != null) {
                txtElement.setType(DecorateItemView.TYPE_TEXT);
                txtElement.setId(item.getId());
                txtElement.setText(tv.getText().toString());
                txtElement.setTextColor(tv.getCurrentTextColor());
                txtElement.setStrokeColor(tv.getStrokeColor());
                txtElement.setTypeface(tv.getTypeface());
                txtElement.setTypefaceName(item.getTypefaceName());
                txtElement.setTextSize(tv.getTextSize());
                // Assumes the view has a typeface; createTextElement instead falls back to false
                // for both style flags when it is null.
                txtElement.setItalic(tv.getTypeface().isItalic());
                txtElement.setBold(tv.getTypeface().isBold());
                txtElement.setGravity(tv.getGravity());
                txtElement.setRotation(item.getRotation());
                txtElement.setScaleX(item.getScaleX());
                txtElement.setScaleY(item.getScaleY());
                txtElement.setTranslationX(item.getTranslationX());
                txtElement.setTranslationY(item.getTranslationY());
                txtElement.setWidth(item.getWidth());
                txtElement.setHeight(item.getHeight());
                txtElement.setAlphas(item.getAlphas());
                txtElement.setTextBackgroundColorIndex(item.getTextBackgroundColorIndex());
                txtElement.setShadowInfo(tv.getShadowInfo());
                txtElement.setTextOrientationType(tv.getOrientationType());

                // Layers get the text, font, size, style, gravity and alphas of the main text, but
                // keep their own transform and colors. A layer's typeface name is looked up from
                // the font list rather than copied from the item, and every array slot must be
                // non-null.
                CollageItem[] layers = txtElement.getLayers();
                if (layers != null) {
                    for (int i = 0; i < layers.length; i++) {
                        CollageItem l = layers[i];
                        l.setText(tv.getText().toString());
                        l.setTypeface(tv.getTypeface());
                        l.setTypefaceName(FontListAdapter.getInstance().getNameOfTypeface(tv.getTypeface()));
                        l.setTextSize(tv.getTextSize());
                        l.setItalic(tv.getTypeface().isItalic());
                        l.setBold(tv.getTypeface().isBold());
                        l.setGravity(tv.getGravity());
                        l.setAlphas(item.getAlphas());
                    }
                }
            }
        }
    }

    /**
     * Position comes from getX/getY, which include the view's left and top offsets as well as its
     * translation, whereas updateImageElement stores translation only. Flags are visible false,
     * user-visible true, locked true. Returns null when the item holds no image view.
     */
    public static CollageItem createImageElement(DecorateItemView item) {
        DecorateImageView imageView = item.getImageView();
        if (imageView != null) {
            return buildImageElement(item.getId(), imageView.getImageResource(),
                    imageView.getImagePath(), imageView.getImagePathType(), item.getRotation(),
                    item.getScaleX(), item.getScaleY(), item.getX(), item.getY(),
                    item.getWidth(), item.getHeight(), false, true, true, imageView.getAlpha(), imageView.getFlipFlag());
        }
        return null;
    }

    /**
     * Style flags default to false when the view has no typeface. The shadow is seeded with fixed
     * values (horizontal 0, vertical 1, radius 4) and the stroke color is black rather than the
     * view's stroke color. Returns null when the item holds no text view.
     */
    public static CollageItem createTextElement(DecorateItemView item) {
        DecorateTextView tv = item.getTextView();
        if (tv != null) {
             Typeface typeface = tv.getTypeface();
             boolean italic = false;
             boolean bold = false;
            if (typeface != null) {
                italic = typeface.isItalic();
                bold = typeface.isBold();
            }
            return buildTextElement(item.getId(),
                    tv.getText().toString(),
                    tv.getCurrentTextColor(), tv.getTypeface(),
                    item.getTypefaceName(), tv.getTextSize(),
                    italic, bold,
                    tv.getGravity(),
                    item.getRotation(), item.getScaleX(), item.getScaleY(),
                    item.getTranslationX(), item.getTranslationY(), item.getWidth(),
                    item.getHeight(), false, true, true, 0f, 1f, 4f,
                    Color.BLACK, item.getAlphas(), item.getTextBackgroundColorIndex(),
                    tv.getShadowInfo(), tv.getOrientationType());
        }

        return null;
    }

    /**
     * Resets every color icon to the unselected drawable, then marks the item's color index. That
     * index must lie within colorIcons, and nothing changes for non-text items.
     */
    public void updateColorButtons(DecorateItemView tii) {
        if (tii == null) {
            return;
        }
        int ci = tii.getColorIndex();
        DecorateTextView targetTextView = tii.getTextView();
        if (targetTextView != null) {
            for (int i = 0; i < activity.colorIcons.length; i++) {
                activity.colorIcons[i].setImageResource(R.drawable.pc_text_color_fg);
            }
            //选中状态
            activity.colorIcons[ci].setImageResource(R.drawable.pc_text_color_fgselected);
        }
    }

    /**
     * Shadow value is truncated to an int progress, e.g. 3.7 gives 3.
     */
    public void syncShadowSeekBar(DecorateItemView tii) {
        if (tii == null) {
            return;
        }
        float sv = tii.getShadowValue();
        SeekBar shadowSeekBar = activity.getSecondSeekBar(); // shadowSeekBar
        DecorateTextView targetTextView = tii.getTextView();
        if (targetTextView != null && shadowSeekBar != null) {
            shadowSeekBar.setProgress((int) sv);
        }
    }

    /**
     * Looks up the model entry by the view's id and pushes its text color into the activity's
     * preview index. It then tells the color listener the activity returns to refresh. Does
     * nothing when no entry has that id or no listener is returned.
     */
    public void refreshEditPanel(DecorateItemView element) {
        if (element == null) {
            return;
        }

        CollageItem selectedElement = activity.findItemById(element.getId());
        if (selectedElement != null) {
            int colorValue = selectedElement.getTextColor();
            ColorChangeListener colorChangeListener = activity.getOrCreatePanel(4);

            if (colorChangeListener != null) {
                activity.setPreviewIndex(colorValue);
                colorChangeListener.refresh();
            }
        }
    }

    /**
     * Brings every text control in line with itc. The font list is only re-selected while the font
     * tab is the active button; the alpha, shadow, color and background controls are always
     * refreshed. Each helper checks itc for null itself.
     */
    public void refreshTextPanel(DecorateItemView itc) {
        if (activity == null) {
            return;
        }

        if (activity.getSelectedButtonId() == R.id.layoutSubTextFont) {
            selectTypefaceInList(itc);
        }

        syncAlphaSeekBars(itc);
        syncShadowSeekBar(itc);
        updateColorButtons(itc);
        syncBackgroundSelection(itc);
    }

    /**
     * Finds the item's typeface name in the font adapter by a case-insensitive linear scan. On
     * every match it selects that row and invalidates the list, so with duplicate names the last
     * match wins. The posted Runnable repeats the selection after the current message queue work,
     * so it still applies after the list is redrawn. If no name matches, index stays 0 and the
     * list is scrolled to the top. An empty or null name leaves the list untouched.
     */
    public void selectTypefaceInList(DecorateItemView tii) {
        if (tii != null && tii.getTextView() != null) {
             FontListAdapter sessionHolder = activity.getFontListAdapter();
             ListView typefaceListView = activity.getListView();
            String typefaceName = tii.getTypefaceName();
            int index = 0;

            if (typefaceName != null && !typefaceName.isEmpty()) {
                for (int i = 0; i < sessionHolder.getCount(); ++i) {
                    String name = sessionHolder.getFontName(i);

                    if (typefaceName.equalsIgnoreCase(name)) {
                        typefaceListView.setSelection(i);
                        sessionHolder.setSelectedPosition(i);
                        sessionHolder.notifyDataSetInvalidated();
                        index = i;
                    }
                }

                final int finalIndex = index;
                typefaceListView.post(new Runnable() {
                    public void run() {
                        typefaceListView.setSelection(finalIndex);
                    }
                });
            }
        }
    }

    /**
     * Counts image entries that are not placeholders; entries must be non-null. Example: [image,
     * placeholder image, text, image] gives 2.
     */
    public int countVisibleImages() {
        if (activity == null) {
            return 0;
        } else {
            int rc = 0;
            ArrayList<CollageItem> elements = activity.getItems();

            if (elements != null && !elements.isEmpty()) {
                for (int i = 0; i < elements.size(); ++i) {
                    CollageItem elem = elements.get(i);

                    if (!elem.isPlaceholder() && elem.getType() ==
                            DecorateItemView.TYPE_IMAGE) {
                        ++rc;
                    }
                }
            } else {
                rc = 0;
            }

            return rc;
        }
    }

    /**
     * Fills the text alpha bar from alphas[0], which is a 0 to 1 fraction scaled to percent, e.g.
     * 0.45 gives 45. The background alpha bar takes alphas[1] unscaled and truncated, so that
     * value is already on the bar's scale. It is only set when the item's background view has a
     * drawable.
     */
    public void syncAlphaSeekBars(DecorateItemView itc) {
        if (itc == null) {
            return;
        }

        float[] alphas = itc.getAlphas();
        SeekBar firstSeekBar = activity.getFirstSeekBar(); // seekBarAlpha
        SeekBar thirdSeekBar = activity.getThirdSeekBar(); // seekBarBgAlpha
        if (alphas != null) {
            DecorateTextView targetTextView = itc.getTextView();

            if (targetTextView != null && firstSeekBar != null) {
                firstSeekBar.setProgress((int) (alphas[0] * 100f));
            }
            RelativeLayout bgLayout = itc.getBackgroundView();

            if (bgLayout != null&&bgLayout.getBackground()!=null) {
                if (thirdSeekBar != null) {
                    thirdSeekBar.setProgress((int) alphas[1]);
                }
            }
        }
    }

    /**
     * Clears the highlight and padding on all background thumbnails, then highlights the item's
     * bgIndex with the selected drawable and uniform padding. bgIndex must lie within
     * bottomImageViews, and only text items change the thumbnails.
     */
    public void syncBackgroundSelection(DecorateItemView itc) {
        if (itc == null) {
            return;
        }

        int i = 0;
        int bgIndex = itc.getBgIndex();
        DecorateTextView targetTextView = itc.getTextView();

        if (targetTextView != null) {
            for (i = 0; i < activity.bottomImageViews.length; ++i) {
                activity.bottomImageViews[i].setBackgroundResource(0);
                activity.bottomImageViews[i].setPadding(0, 0, 0, 0);
            }

            activity.bottomImageViews[bgIndex].setBackgroundResource(R.drawable.pc_text_bg_selected);
            int px1 = activity.getResources().getDimensionPixelSize(R.dimen.sub_text_bg_p);
            activity.bottomImageViews[bgIndex].setPadding(px1, px1, px1, px1);
        }
    }

    /**
     * Writes a border-type entry from the item's image view. Index -1 appends a new entry, but
     * only to a list that already has entries, because an empty list returns first. The entry is
     * appended before the image view is checked, so an item without one leaves a blank entry in
     * the list. Width and height are the bitmap's pixel size rather than the view's size, or 0
     * when there is no bitmap. The drawable must be a TaggedBitmapDrawable, or the cast throws.
     */
    public static void createOrUpdateImageElement(DecorateItemView item, ArrayList<CollageItem> elements, int index) {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        DecorateImageView iv = item.getImageView();
        CollageItem imgElement = null;
        if (index == -1) {
            imgElement = new CollageItem();
            //新增
            elements.add(imgElement);
        } else {
            imgElement = elements.get(index);
        }
        if (iv != null && imgElement != null) {
            int ivWidth = 0;
            int ivHeight = 0;
            TaggedBitmapDrawable tbd = (TaggedBitmapDrawable) iv.getDrawable();

            if (tbd != null && tbd.getBitmap() != null) {
                ivWidth = tbd.getBitmap().getWidth();
                ivHeight = tbd.getBitmap().getHeight();
            }

            imgElement.setType(DecorateItemView.TYPE_BORDER);
            imgElement.setId(item.getId());
            imgElement.setImageResId(iv.getImageResource());
            imgElement.setImagePath(iv.getImagePath());
            imgElement.setImagePathType(iv.getImagePathType());
            imgElement.setRotation(item.getRotation());
            imgElement.setScaleX(item.getScaleX());
            imgElement.setScaleY(item.getScaleY());
            imgElement.setTranslationX(item.getTranslationX());
            imgElement.setTranslationY(item.getTranslationY());
            imgElement.setFreeRatioX(iv.getFreeRatioX());
            imgElement.setFreeRatioY(iv.getFreeRatioY());
            imgElement.setWidth(ivWidth);
            imgElement.setHeight(ivHeight);
            imgElement.setAlpha(1.0f);
        }
    }

    public static void checkImageDrawable(DecorateImageView iv, ArrayList<CollageItem> elements, int index) {
        if (elements == null || elements.isEmpty()) {
            return;
        }

         CollageItem imgElement = null;

        if (index != -1) {
            imgElement = elements.get(index);
        }

        if (iv != null && imgElement != null) {
             TaggedBitmapDrawable tbd = (TaggedBitmapDrawable) iv.getDrawable();
        }
    }

    /**
     * Mirrors the text's alignment in the activity's four align buttons. Orientation type 1
     * compares the exact gravity value: LEFT|CENTER_VERTICAL (3|16=19), CENTER (17) or
     * RIGHT|CENTER_VERTICAL (5|16=21). Any other gravity, such as TOP|LEFT (51), leaves the button
     * states as they were. Any other orientation lights only the fourth state.
     */
    @SuppressLint("RtlHardcoded")
    public void applyGravityAlignment(DecorateItemView itc) {
        if (itc == null) {
            return;
        }
        DecorateTextView targetTextView = itc.getTextView();

        if (targetTextView != null) {
            if (targetTextView.getOrientationType() == 1) {
                int gravity = targetTextView.getGravity();

                switch (gravity) {
                    case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                        activity.setAlignViewStates(true, false, false, false);
                        break;
                    case Gravity.CENTER:
                        activity.setAlignViewStates(false, true, false, false);
                        break;
                    case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                        activity.setAlignViewStates(false, false, true, false);
                        break;
                    default:
                        break;
                }
            } else {
                activity.setAlignViewStates(false, false, false, true);
            }
        }
    }

    /**
     * Selects the element with this id and deselects every other element view. Every branch leaves
     * the target view selected; the flag only decides whether it is set here or inside
     * selectElementView. The target's view and its layers are also brought to the front, and its
     * model entry is moved to the end of the list. For text items the overlay, bottom bar and
     * first-time editor are then updated.
     */
    public void setElementSelected(int elementId, Boolean selected) {
        ArrayList<CollageItem> elements = activity.getItems();
        FrameLayout collageLayout = activity.getCollageLayout();

        if (elements == null || elements.isEmpty() || collageLayout == null) {
            return;
        }
        //跟CollageItem绑定的View
        View elementView = null;
        //当前操作的元素
         CollageItem currentElement = null;
         //需要移到列表末尾的元素
        CollageItem itemToMove = null;

        // This first pass records the target's view and model entry, and clears the selected state
        // on every other element's view.
        for (int i = 0; i < elements.size(); ++i) {
             CollageItem element = elements.get(i);

            if (element != null && element.getId() == elementId) {
                elementView = collageLayout.findViewById(elementId);
                currentElement = element;
            } else {
                View textItemView = collageLayout.findViewById(elements.get(i).getId());

                if (textItemView != null) {
                    textItemView.setSelected(false);
                }
            }
        }

        if (elementView != null) {
            if (selected) {
                elementView.setSelected(selected);

                if (selected) {
                    itemToMove = selectElementView(elementId, collageLayout, elements, false);
                }
            } else if (elementView.isSelected()) {
                itemToMove = selectElementView(elementId, collageLayout, elements, false);
            } else {
                itemToMove = selectElementView(elementId, collageLayout, elements, true);
            }
        }


        // currentElement is non-null here, because elementView is only found together with it. A
        // placeholder hides the overlay, and the editor opens only once per entry, guarded by
        // editorShown.
        if (elementView instanceof DecorateItemView) {
            DecorateItemView tii = ((DecorateItemView) elementView);

            if (tii.getType() == DecorateItemView.TYPE_TEXT) {
                refreshTextPanel(tii);

                if (currentElement.isPlaceholder()) {
                    activity.getOverlayView().setVisibility(View.GONE);
                } else {
                    activity.getOverlayView().setVisibility(View.VISIBLE);
                }

                if (tii.isSelected()) {
                    activity.setBottomBarVisible(true);
                } else {
                    activity.setBottomBarVisible(false);
                }
                //首次选中时打开文本编辑
                if (currentElement.isPlaceholder() && tii.isSelected() && !currentElement.editorShown) {

                    tii.openTextEditor(elements, elementId);
                    currentElement.editorShown = true;
                }
            } else {
                activity.setBottomBarVisible(false);
            }
        }
        //删除、添加，保持选中对象出现在点后面
        if (itemToMove != null) {
            elements.remove(itemToMove);
            elements.add(itemToMove);
        }
    }

    /**
     * Deselects every selected element view and hides the bottom bar if any of them was text. It
     * always returns false, including after clearing.
     */
    public boolean clearSelection() {
        if (activity == null) {
            return false;
        }
        ArrayList<CollageItem> elements = activity.getItems();
        FrameLayout collageLayout = activity.getCollageLayout();

        if (elements == null || elements.isEmpty() || collageLayout == null) {
            return false;
        }

        for (int i = 0; i < elements.size(); ++i) {
            View element = collageLayout.findViewById(elements.get(i).getId());

            if (element != null && element.isSelected()) {
                element.setSelected(false);
                CollageItem el = elements.get(i);

                if (el.getType() ==
                        DecorateItemView.TYPE_TEXT) {
                    activity.setBottomBarVisible(false);
                }
            }
        }
        return false;
    }

    /**
     * Fills a fresh image-type entry straight from the arguments; alpha is always 1.
     */
    public static CollageItem buildImageElement(int resId,
                                                 int imgResId,
                                                 String imgPath,
                                                 int imgPathType,
                                                 float rotation,
                                                 float scaleX,
                                                 float scaleY,
                                                 float translationX,
                                                 float translationY,
                                                 int width,
                                                 int height,
                                                 boolean isVisible,
                                                 boolean isUserVisible,
                                                 boolean locked,
                                                 float zoomFactor,
                                                 boolean flipFlag) {
        CollageItem collageItem = new CollageItem();
        collageItem.setType(DecorateItemView.TYPE_IMAGE);
        collageItem.setId(resId);
        collageItem.setImageResId(imgResId);
        collageItem.setImagePath(imgPath);
        collageItem.setImagePathType(imgPathType);
        collageItem.setRotation(rotation);
        collageItem.setScaleX(scaleX);
        collageItem.setScaleY(scaleY);
        collageItem.setTranslationX(translationX);
        collageItem.setTranslationY(translationY);
        collageItem.setWidth(width);
        collageItem.setHeight(height);
        collageItem.setVisible(isVisible);
        collageItem.setUserVisible(isUserVisible);
        collageItem.setLocked(locked);
        collageItem.setAlpha(1f);
        collageItem.setFlipped(flipFlag);

        return collageItem;
    }

    /**
     * Maps the source-type string to a path-type code: "asset" gives 1, "download" gives 2, and
     * anything else, including null, gives -1.
     */
    public static int sourceTypeCode(String st) {
        int pathType = -1;

        if ("asset".equals(st)) {
            pathType = 1;
        } else if ("download".equals(st)) {
            pathType = 2;
        }

        return pathType;
    }

    /**
     * Removing and re-adding a child makes it the last child, which the FrameLayout draws on top.
     * The element's layer views are moved after it, so they end above the main view in array
     * order. The matching model entry is returned for the caller to move in the list. The result
     * is null when the view or the entry is missing or the arguments are rejected. A select value
     * of false leaves the view's selected state alone.
     */
    public CollageItem selectElementView(int elementId, FrameLayout parent,
                                         ArrayList<CollageItem> elements,
                                         Boolean select) {
        if (elementId == -1 || parent == null || elements == null ||
                elements.isEmpty()) {
            return null;
        }
        CollageItem itemToMove = null;
        //选中
        View nv = parent.findViewById(elementId);

        if (nv != null) {

            for (int j = 0; j < elements.size(); ++j) {
                CollageItem element = elements.get(j);

                if (element != null && element.getId() ==
                        elementId) {
                    itemToMove = element;

                    parent.removeView(nv);
                    parent.addView(nv);
                    CollageItem[] nElements = element.layers;

                    if (nElements != null) {
                        for (int i = 0; i < element.layers.length; ++i) {
                            View textLayerView = parent.findViewById(nElements[i].getId());
                            parent.removeView(textLayerView);
                            parent.addView(textLayerView);
                        }
                    }

                    if (select) {
                        nv.setSelected(select);
                    }
                    break;
                }
            }
        }
        return itemToMove;
    }

    /**
     * Fills a fresh text-type entry from the arguments. Both the separate shadow offsets and
     * radius and the shadowDatas array are stored on it.
     */
    public static CollageItem buildTextElement(int elementId,
                                                String text,
                                                int currentTextColor,
                                                Typeface typeface,
                                                String typefaceName,
                                                float textSize,
                                                boolean isItalic,
                                                boolean isBold,
                                                int gravity,
                                                float rotation,
                                                float scaleX,
                                                float scaleY,
                                                float translationX,
                                                float translationY,
                                                int width,
                                                int height,
                                                boolean isVisible,
                                                boolean isUserVisible,
                                                boolean locked,
                                                float shadowHorizontalOffset,
                                                float shadowVerticalOffset,
                                                float shadowRadius,
                                                int strokeColor,
                                                float[] alphas,
                                                int textBackgroundColorIndex,
                                                float[] shadowDatas,
                                                int orientationType) {
         CollageItem collageItem = new CollageItem();

        collageItem.setType(DecorateItemView.TYPE_TEXT);
        collageItem.setId(elementId);
        collageItem.setText(text);
        collageItem.setTextColor(currentTextColor);
        collageItem.setTypeface(typeface);
        collageItem.setTypefaceName(typefaceName);
        collageItem.setTextSize(textSize);
        collageItem.setItalic(isItalic);
        collageItem.setBold(isBold);
        collageItem.setGravity(gravity);
        collageItem.setRotation(rotation);
        collageItem.setScaleX(scaleX);
        collageItem.setScaleY(scaleY);
        collageItem.setTranslationX(translationX);
        collageItem.setTranslationY(translationY);
        collageItem.setWidth(width);
        collageItem.setHeight(height);
        collageItem.setVisible(isVisible);
        collageItem.setUserVisible(isUserVisible);
        collageItem.setLocked(locked);
        collageItem.setShadowHorizontalOffset(shadowHorizontalOffset);
        collageItem.setShadowVerticalOffset(shadowVerticalOffset);
        collageItem.setShadowRadius(shadowRadius);
        collageItem.setStrokeColor(strokeColor);
        collageItem.setAlphas(alphas);
        collageItem.setTextBackgroundColorIndex(textBackgroundColorIndex);
        collageItem.setShadowInfo(shadowDatas);
        collageItem.setTextOrientationType(orientationType);

        return collageItem;
    }

    /**
     * Integer division truncates before c is subtracted, e.g. (5, 8, 2) gives 6 - 2 = 4.
     */
    public static int midpointOffset(int a, int b, int c) {
        return (a + b) / 2 - c;
    }

    /**
     * With a line-spacing multiplier other than 1, the base is half the measured height plus
     * textSourceHeight. With a multiplier of 1, the base is the average of textSourceHeight and
     * compareHeight. prevScrollHeight is then subtracted. Example: multiplier 1, heights 100 and
     * 60, prev 30 gives 80 - 30 = 50.
     */
    public static int measureTextOffset(float lineSpacingMultiplier,
                                        int textSourceHeight,
                                        int compareHeight,
                                        int prevScrollHeight,
                                        Context context,
                                        String text,
                                        float textSize,
                                        Typeface bitmapFontTypeface,
                                        boolean isItalic,
                                        boolean isBold,
                                        float spacingAdd) {
        int oldHeight;

        // 行距倍数不为1时按测量出的文本高度计算
        if (lineSpacingMultiplier != 1f) {
            int newHeight = measureTextHeight(context, text, textSize, bitmapFontTypeface, 0, isItalic, isBold, spacingAdd, lineSpacingMultiplier) / 2;
            oldHeight = newHeight + textSourceHeight;
        } else {
            oldHeight = (textSourceHeight + compareHeight) / 2;
        }
        return oldHeight - prevScrollHeight;
    }

    /**
     * Measures text height on a throwaway TextView using an unconstrained width and height, so
     * lines break only at explicit newlines. The size is applied in pixels and the result is in
     * pixels. Bold and italic are combined into one style value, e.g. both set gives BOLD|ITALIC =
     * 3.
     */
    public static int measureTextHeight(Context context,
                                          CharSequence text,
                                          float textSize,
                                          Typeface bitmapFontTypeface,
                                          int hintHeight,
                                          boolean isItalic,
                                          boolean isBold,
                                          float spacingAdd,
                                          float lineSpacingMultiplier) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int tfStyle = Typeface.NORMAL;
        if (isItalic) {
            tfStyle = tfStyle | Typeface.ITALIC;
        }
        if (isBold) {
            tfStyle = tfStyle | Typeface.BOLD;
        }
        tv.setTypeface(bitmapFontTypeface, tfStyle);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setLineSpacing(spacingAdd, lineSpacingMultiplier);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthSpec, heightSpec);
        return tv.getMeasuredHeight();
    }

}
