/*
 * Shows one collage decoration, a text, image or border, that the user can select, move, rotate,
 * scale, flip, edit or delete. initView inflates the floating_view layout into this view and
 * attaches touch or click handling. Selecting adds handle buttons with fixed ids 880004 to 880011
 * to the activity's collage layout and places each over a tagged anchor view inside this view. The
 * rotate and edge handles share touchCenter and the start fields: they are set on ACTION_DOWN and
 * cleared on release, when the new state is saved through CollageElementUtil and the handles are
 * set up again. Static helpers recycle bitmaps of removed views.
 */
package com.bramerel.in.photo.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;
import com.bramerel.in.photo.collage.floatingview.DecorateTextEditActivity;
import com.bramerel.in.photo.collage.floatingview.DecorateTextView;
import com.bramerel.in.photo.collage.ui.DecorateImageView;

import java.util.ArrayList;

public class DecorateItemView extends RelativeLayout {
    /**
     * The type chooses what initView shows and which handles setupButtons adds. Text gets close,
     * edit and, when adjustEnabled, rotate. Image gets close, flip, the four edge handles and,
     * when adjustEnabled, rotate. A border gets none of them.
     */
    public static final int TYPE_TEXT = 10;
    public static final int TYPE_IMAGE = 11;
    public static final int TYPE_BORDER = 12;
    /**
     * Scale limits for both handle listeners. They are static and not final, so a change applies
     * to every instance at once.
     */
    public static float MAX_SCALE = 4.0f;
    public static float MIN_SCALE = 0.3f;


    public static float SCALE_STEP = 0.25f;
    public static float DEFAULT_MIN_SCALE = 0.3f;
    /**
     * Handle indices. createButton maps each one to a fixed view id (edit 880006, close 880004,
     * rotate 880005, edges 880007 to 880010, flip 880011), and removeEditButtons depends on every
     * one of them falling in 880004 to 880011.
     */
    public static final int BTN_EDIT = 1;
    public static final int BTN_CANCEL = 2;
    public static final int BTN_ADJUST = 3;
    public static final int BTN_ADJUST_LEFT = 4;
    public static final int BTN_ADJUST_TOP = 5;
    public static final int BTN_ADJUST_RIGHT = 6;
    public static final int BTN_ADJUST_BOTTOM = 7;
    public static final int BTN_FLIP = 8;
    /**
     * Held for callers through getAlphas and setAlphas. setAlphas keeps the passed array itself,
     * so the caller's later writes to it show through here.
     */
    public float[] alphas = {1.0F, 255.0F};

    /**
     * Mirrors the last setSelected argument. It is written only after the handles have been added
     * or removed.
     */
    public boolean selected = false;
    public int type = -1;
    public String typefaceName;
    public int textBackgroundColorIndex;

    /**
     * Same as the five-argument constructor with touchable set to true.
     */
    public DecorateItemView(ParentCollageActivity activity, int type, boolean adjustEnabled, boolean clickable) {
        super(activity);
        this.initView(activity, type, adjustEnabled, clickable, true);
    }

    public DecorateItemView(ParentCollageActivity activity, int type, boolean adjustEnabled, boolean clickable, boolean touchable) {
        super(activity);
        this.initView(activity, type, adjustEnabled, clickable, touchable);
    }

    /**
     * Static entry to computeAngle for the handle listeners.
     */
    public static double angleOf(DecorateItemView view, float x1, float y1, float x2, float y2) {
        return view.computeAngle(x1, y1, x2, y2);
    }

    public DecorateImageView getImageView() {
        return this.findViewById(R.id.iv);
    }

    public static int typeOf(DecorateItemView v) {
        return v.type;
    }

    /**
     * Removes the item with the given id, which need not be this view's own id; the view only
     * supplies access to its activity.
     */
    public static void removeDecorateView(DecorateItemView view, ArrayList<CollageItem> items, int id, FrameLayout floatingLayout) {
        view.removeDecorateViews(items, id, floatingLayout);
    }

    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    public static void recycleDrawable(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            recycleBitmap(bitmapDrawable.getBitmap());
        }

    }

    /**
     * Walks the view tree depth first. For an ImageView the content bitmap is recycled and the
     * drawable cleared, while a bitmap background is recycled but stays set. A null view matches
     * neither instanceof test and is ignored, which covers layer views that removeDecorateViews
     * cannot find.
     */
    public static void recycleViewBitmaps(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                recycleDrawable((BitmapDrawable) drawable);
                imageView.setImageDrawable(null);
            }

            Drawable background = view.getBackground();
            if (background != null && background instanceof BitmapDrawable) {
                recycleDrawable((BitmapDrawable) background);
            }
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                recycleViewBitmaps(((ViewGroup) view).getChildAt(i));
            }
        }

    }

    /**
     * Removes the handle buttons by trying each id from 880004 to 880011 inclusive. findViewById
     * returns one match, so at most one handle per id is removed per call, and missing ids are
     * skipped.
     */
    public static void removeEditButtons(FrameLayout layout) {
        int id;
        for (id = 880004; id <= 880011; ++id) {
            View view = layout.findViewById(id);
            if (view != null) {
                layout.removeView(view);
            }
        }
    }

    /**
     * The item index comes from the activity, so items is expected to be the activity's own list.
     * Bitmaps are recycled before the view is removed, and removing a selected view hides the
     * dismiss overlay that setSelected showed. Nothing happens if the list is empty or the id is
     * not in floatingLayout. If the view exists but no item matches, the view is still removed but
     * no layers are.
     */
    private void removeDecorateViews(ArrayList<CollageItem> items, int id, FrameLayout floatingLayout) {
        if (floatingLayout != null && items != null && !items.isEmpty()) {
            View decorateView = floatingLayout.findViewById(id);
            if (decorateView != null) {
                int index = this.activity.indexOfItemById(id);
                CollageItem removedItem = null;
                if (index != -1) {
                    removedItem = items.remove(index);
                }

                recycleViewBitmaps(decorateView);
                if (decorateView.isSelected()) {
                    this.activity.hideDismissOverlay();
                }

                floatingLayout.removeView(decorateView);
                this.activity.setBottomBarVisible(false);
                // Views attached to the removed item go with it
                if (removedItem != null) {
                    // Each layer is looked up by its own id in the same layout. A layer whose view
                    // is not found yields null, which recycleViewBitmaps ignores.
                    CollageItem[] children = removedItem.getLayers();
                    if (children != null) {
                        for (int i = 0; i < children.length; ++i) {
                            View childView = floatingLayout.findViewById(children[i].getId());
                            recycleViewBitmaps(childView);
                            floatingLayout.removeView(childView);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows the content background and the text view; the image view keeps the visibility it has
     * in the inflated layout.
     */
    private void showTextContent(boolean adjustEnabled) {
        this.findViewById(R.id.floating_content_bg).setVisibility(View.VISIBLE);
        this.findViewById(R.id.tv).setVisibility(View.VISIBLE);
    }

    /**
     * Used for both images and borders.
     */
    private void showImageContent(boolean adjustEnabled) {
        this.findViewById(R.id.floating_content_bg).setVisibility(View.VISIBLE);
        this.findViewById(R.id.iv).setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when context or layoutParams is null. The background is cleared so only the
     * icon draws. Rotate gets rotateTouchListener, the four edge handles get resizeTouchListener,
     * and close, edit and flip get clickListener, which tells them apart by the ids set here. An
     * index outside BTN_EDIT to BTN_FLIP leaves both id and drawable at 0.
     */
    private ImageButton createButton(Context context, FrameLayout.LayoutParams layoutParams, int btnIndex) {
        if (context != null && layoutParams != null) {
            ImageButton imageButton = new ImageButton(context);
            int id = 0;
            int drawable = 0;
            switch (btnIndex) {
                case BTN_EDIT:
                    id = 880006;
                    drawable = R.drawable.pc_editbtn_edit;
                    break;
                case BTN_CANCEL:
                    id = 880004;
                    drawable = R.drawable.pc_editbtn_close;
                    break;
                case BTN_ADJUST:
                    id = 880005;
                    drawable = R.drawable.pc_editbtn_rotate;
                    break;
                case BTN_ADJUST_LEFT:
                    id = 880007;
                    drawable = R.drawable.pc_editbtn_resize;
                    break;
                case BTN_ADJUST_TOP:
                    id = 880008;
                    drawable = R.drawable.pc_editbtn_resize;
                    break;
                case BTN_ADJUST_RIGHT:
                    id = 880009;
                    drawable = R.drawable.pc_editbtn_resize;
                    break;
                case BTN_ADJUST_BOTTOM:
                    id = 880010;
                    drawable = R.drawable.pc_editbtn_resize;
                    break;
                case BTN_FLIP:
                    id = 880011;
                    drawable = R.drawable.pc_editbtn_mirror;
                    break;
            }

            imageButton.setBackground(null);
            imageButton.setImageResource(drawable);
            imageButton.setLayoutParams(layoutParams);
            imageButton.setId(id);
            imageButton.setVisibility(View.VISIBLE);
            if (btnIndex != BTN_CANCEL && btnIndex != BTN_EDIT && btnIndex != BTN_FLIP) {
                if (btnIndex == BTN_ADJUST) {
                    imageButton.setOnTouchListener(this.rotateTouchListener);
                } else {
                    imageButton.setOnTouchListener(this.resizeTouchListener);
                }
            } else {
                imageButton.setOnClickListener(this.clickListener);
            }

            return imageButton;
        } else {
            return null;
        }
    }

    public float[] getAlphas() {
        return this.alphas;
    }

    public RelativeLayout getBackgroundView() {
        return this.findViewById(R.id.floating_content_bg2);
    }

    public boolean getIsSelected() {
        return this.selected;
    }

    public int getTextBackgroundColorIndex() {
        return this.textBackgroundColorIndex;
    }

    /**
     * Finds the anchor view that setupButtons tagged as this view's id plus a suffix, and returns
     * its center in window coordinates, or null if no view carries that tag. For example, an
     * anchor at window (100, 200) sized 40 by 40 gives (120, 220); odd sizes lose half a pixel to
     * integer division.
     */
    private int[] getButtonCenter(FrameLayout layout, int btnIndex) {
        String btnTypeId = "";
        switch (btnIndex) {
            case BTN_CANCEL:
                btnTypeId = this.getId() + ".cancel";
                break;
            case BTN_ADJUST:
                btnTypeId = this.getId() + ".adjust";
                break;
            case BTN_ADJUST_LEFT:
                btnTypeId = this.getId() + ".adjustleft";
                break;
            case BTN_ADJUST_TOP:
                btnTypeId = this.getId() + ".adjusttop";
                break;
            case BTN_ADJUST_RIGHT:
                btnTypeId = this.getId() + ".adjustright";
                break;
            case BTN_ADJUST_BOTTOM:
                btnTypeId = this.getId() + ".adjustbottom";
                break;
            case BTN_FLIP:
                btnTypeId = this.getId() + ".flip";
                break;
            case BTN_EDIT:
                btnTypeId = this.getId() + ".edit";
                break;
        }

        View buttonView = layout.findViewWithTag(btnTypeId);
        if (buttonView != null) {
            int[] location = new int[2];
            buttonView.getLocationInWindow(location);
            int[] center = new int[]{location[0] + buttonView.getWidth() / 2, location[1] + buttonView.getHeight() / 2};
            return center;
        } else {
            return null;
        }
    }

    public DecorateTextView getTextView() {
        return this.findViewById(R.id.tv);
    }

    public int getType() {
        return this.type;
    }

    public String getTypefaceName() {
        return this.typefaceName;
    }

    public int getBgIndex() {
        return this.bgIndex;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public float getShadowValue() {
        return this.shadowValue;
    }

    /**
     * Turns the anchor's window center into a translation inside floatingLayout, offset by half
     * the handle's size so the handle centers on the anchor. The handle's layout params carry no
     * margins, so the translation alone sets its place. For example, center (120, 220), a layout
     * at window (0, 50) and a 48 by 48 handle give translation (96, 146). Nothing changes if the
     * handle or the anchor is missing.
     */
    private void positionButton(Context context, int viewId, FrameLayout floatingLayout, int btnIndex) {
        View button = floatingLayout.findViewById(viewId);
        if (button != null) {
            int[] center = this.getButtonCenter(floatingLayout, btnIndex);
            if (center != null) {
                int[] location = new int[2];
                floatingLayout.getLocationInWindow(location);

                int btnWidth, btnHeight;

                // These sizes must match the layout params setupButtons gave each handle: left and
                // right handles are short-edge wide and long-edge tall, top and bottom the
                // reverse, and the rest square.
                if (btnIndex != BTN_ADJUST_LEFT && btnIndex != BTN_ADJUST_RIGHT) {
                    if (btnIndex != BTN_ADJUST_TOP && btnIndex != BTN_ADJUST_BOTTOM) {
                        btnWidth = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
                        btnHeight = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
                    } else {
                        btnWidth = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_long_edge);
                        btnHeight = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_short_edge);
                    }
                } else {
                    btnWidth = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_short_edge);
                    btnHeight = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_long_edge);
                }
                center[0] = center[0] - location[0] - btnWidth / 2;
                center[1] = center[1] - location[1] - btnHeight / 2;
                button.setTranslationX(center[0]);
                button.setTranslationY(center[1]);
                button.setVisibility(View.VISIBLE);
                // Edge handles take this view's rotation so they lie along its rotated edges.
                if (btnIndex == BTN_ADJUST_LEFT || btnIndex == BTN_ADJUST_TOP || btnIndex == BTN_ADJUST_RIGHT || btnIndex == BTN_ADJUST_BOTTOM) {
                    button.setRotation(getRotation());
                }
            }
        }
    }

    /**
     * Positions every handle that exists against its anchor. The edit handle is positioned and
     * then hidden. For images the flip handle sits on the cancel anchor, so close and flip trade
     * places. The preview layout is redrawn at the end.
     */
    public void placeButtons(Context context, FrameLayout floatingLayout) {
        positionButton(context, 880005, floatingLayout, BTN_ADJUST);
        if (this.type == TYPE_TEXT) {
            positionButton(context, 880006, floatingLayout, BTN_EDIT);
            if (floatingLayout.findViewById(880006) != null) {
                floatingLayout.findViewById(880006).setVisibility(View.GONE);
            }
        }

        // The close button takes the edit handle's place for text, the flip handle's place otherwise
        if (this.type == TYPE_TEXT) {
            positionButton(context, 880004, floatingLayout, BTN_EDIT);
        } else {
            positionButton(context, 880004, floatingLayout, BTN_FLIP);
        }

        if (this.type == TYPE_IMAGE) {
            positionButton(context, 880007, floatingLayout, BTN_ADJUST_LEFT);
            positionButton(context, 880008, floatingLayout, BTN_ADJUST_TOP);
            positionButton(context, 880009, floatingLayout, BTN_ADJUST_RIGHT);
            positionButton(context, 880010, floatingLayout, BTN_ADJUST_BOTTOM);
        }

        if (this.type == TYPE_IMAGE) {
            positionButton(context, 880011, floatingLayout, BTN_CANCEL);
        }

        this.activity.getPreviewLayout().postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Starts the text editor for the first item whose id matches, sending its current text as
     * before and its id as viewId; the activity receives the result under request code 5. An id of
     * -1, an empty list or a missing activity starts nothing.
     */
    public void openTextEditor(ArrayList<CollageItem> items, int id) {
        if (id != -1 && items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); ++i) {
                if (id == items.get(i).getId()) {
                    if (this.activity != null) {
                        CollageItem item = items.get(i);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("before", item.getText());
                        bundle.putInt("viewId", item.getId());
                        intent.putExtras(bundle);
                        intent.setClass(activity, DecorateTextEditActivity.class);
                        activity.startActivityForResult(intent, 5);
                    }
                    break;
                }
            }

        }
    }

    public void setAlphas(float[] alphas) {
        this.alphas = alphas;
    }

    /**
     * Replaces the listeners set in initView with a CollageTouchListener that also gets the image
     * view, plus a click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListener(ParentCollageActivity activity) {
        this.setOnTouchListener(new CollageTouchListener(activity, this, this.getImageView()));
        this.setOnClickListener(new DecorateClickListener());
    }

    /**
     * Handles and the overlay change before the field and the background, and super.setSelected
     * comes last; on a ViewGroup that also passes the state to the children. Both branches work on
     * activity.getCollageLayout(), so activity must already be set.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            this.setupButtons(this.activity, this.activity.getCollageLayout());
            this.activity.showDismissOverlay();
        } else {
            removeEditButtons(this.activity.getCollageLayout());
            this.activity.hideDismissOverlay();
        }

        this.selected = selected;
        this.findViewById(R.id.floating_content_bg).setSelected(selected);
        // For a border the stroke width is divided by scaleX so that it draws at about
        // 5 px at any scale. For example, scaleX 2 gives round(2.5) = 3, and scaleX 0.3 gives 17.
        // Deselecting keeps that width but sets color 0.
        if (this.getType() == TYPE_BORDER) {
            GradientDrawable drawable;
            int color;
            if (selected) {
                // The cast expects the border background to be a GradientDrawable, as set in
                // initView; another drawable type would throw here.
                drawable = (GradientDrawable) this.findViewById(R.id.floating_content_bg).getBackground();
                if (drawable != null) {
                    color = getResources().getColor(R.color.grid_collage_background);
                    drawable.setStroke(Math.round(5.0F / this.getScaleX()), color);
                    this.findViewById(R.id.floating_content_bg).setBackground(drawable);
                }
            } else {
                drawable = (GradientDrawable) this.findViewById(R.id.floating_content_bg).getBackground();
                if (drawable != null) {
                    drawable.setStroke(Math.round(5.0F / this.getScaleX()), 0);
                }

                this.findViewById(R.id.floating_content_bg).setBackground(drawable);
            }
        }
        super.setSelected(selected);
    }

    public void setTextBackgroundColorIndex(int textBackgroundColorIndex) {
        this.textBackgroundColorIndex = textBackgroundColorIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    public void setBgIndex(int bgIndex) {
        this.bgIndex = bgIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setShadowValue(float shadowValue) {
        this.shadowValue = shadowValue;
    }

    /**
     * Nothing is done for a null layout. Each handle this type uses is created if absent. If it is
     * present, it is removed and added again, which makes it the layout's last child so it draws
     * above the items. Then the anchors are tagged and placeButtons runs, which needs those tags.
     */
    public void setupButtons(Context context, FrameLayout floatingLayout) {
        if (floatingLayout != null) {
            int btnWidth = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_btn_width);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(btnWidth, btnWidth);
            ImageButton btn = floatingLayout.findViewById(880004);
            if (this.type != TYPE_BORDER) {
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    floatingLayout.addView(this.createButton(context, layoutParams, BTN_CANCEL));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }
            }

            if (this.adjustEnabled && this.type != TYPE_BORDER) {
                btn = floatingLayout.findViewById(880005);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    floatingLayout.addView(this.createButton(context, layoutParams, BTN_ADJUST));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }
            }

            if (this.type == TYPE_TEXT) {
                btn = floatingLayout.findViewById(880006);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    floatingLayout.addView(this.createButton(context, layoutParams, BTN_EDIT));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }
            }

            if (this.type == TYPE_IMAGE) {
                btn = floatingLayout.findViewById(880011);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    floatingLayout.addView(this.createButton(context, layoutParams, BTN_FLIP));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }
            }

            // resIndex holds the long edge and smallRes the short edge in pixels. Left and right
            // handles are short by long, top and bottom long by short.
            int smallRes;
            int resIndex;
            FrameLayout.LayoutParams edgeParams;
            if (this.type == TYPE_IMAGE) {
                resIndex = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_long_edge);
                smallRes = context.getResources().getDimensionPixelSize(R.dimen.decorate_view_adjust_btn_short_edge);
                btn = floatingLayout.findViewById(880007);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    edgeParams = new FrameLayout.LayoutParams(smallRes, resIndex);
                    floatingLayout.addView(this.createButton(context, edgeParams, BTN_ADJUST_LEFT));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }

                btn = floatingLayout.findViewById(880008);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    edgeParams = new FrameLayout.LayoutParams(resIndex, smallRes);
                    floatingLayout.addView(this.createButton(context, edgeParams, BTN_ADJUST_TOP));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }

                btn = floatingLayout.findViewById(880009);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    edgeParams = new FrameLayout.LayoutParams(smallRes, resIndex);
                    floatingLayout.addView(this.createButton(context, edgeParams, BTN_ADJUST_RIGHT));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }

                btn = floatingLayout.findViewById(880010);
                if (btn == null && floatingLayout.indexOfChild(btn) == -1) {
                    edgeParams = new FrameLayout.LayoutParams(resIndex, smallRes);
                    floatingLayout.addView(this.createButton(context, edgeParams, BTN_ADJUST_BOTTOM));
                } else {
                    floatingLayout.removeView(btn);
                    floatingLayout.addView(btn);
                }
            }

            // Tags go on anchor views in this view's own layout, not on the handles, and
            // getButtonCenter finds them by these strings. getButton must find the cancel and
            // adjust anchors even for types without those handles, since a null here would throw.
            this.getButton(BTN_CANCEL).setTag(this.getId() + ".cancel");
            this.getButton(BTN_ADJUST).setTag(this.getId() + ".adjust");
            if (this.type == TYPE_TEXT) {
                this.getButton(BTN_EDIT).setTag(this.getId() + ".edit");
            }

            if (this.type == TYPE_IMAGE) {
                this.getButton(BTN_ADJUST_LEFT).setTag(this.getId() + ".adjustleft");
                this.getButton(BTN_ADJUST_TOP).setTag(this.getId() + ".adjusttop");
                this.getButton(BTN_ADJUST_RIGHT).setTag(this.getId() + ".adjustright");
                this.getButton(BTN_ADJUST_BOTTOM).setTag(this.getId() + ".adjustbottom");
            }

            if (this.type == TYPE_IMAGE) {
                this.getButton(BTN_FLIP).setTag(this.getId() + ".flip");
            }

            this.placeButtons(context, floatingLayout);
        }

    }

    // Angle in degrees of (x1, y1) around (x2, y2), measured from the positive x axis
    private double computeAngle(float x1, float y1, float x2, float y2) {
        // Returns degrees in [0, 360); because screen y grows downward, the angle grows clockwise
        // on screen. Axis cases return fixed values without dividing, and the other quadrants
        // shift atan, whose range is (-90, 90). For example, x = -1, y = 1 gives -45 + 180 = 135,
        // and x = 1, y = -1 gives -45 + 360 = 315. When both differences are 0, the last branch
        // returns atan of NaN, which is NaN.
        float x = x1 - x2;
        float y = y1 - y2;
        if (x > 0.0F && y == 0.0F) {
            return 0.0D;
        } else if (x > 0.0F && y > 0.0F) {
            return Math.toDegrees(Math.atan(y / x));
        } else if (x == 0.0F && y > 0.0F) {
            return 90.0D;
        } else if (x < 0.0F && y > 0.0F) {
            return Math.toDegrees(Math.atan(y / x)) + 180.0D;
        } else if (x < 0.0F && y == 0.0F) {
            return 180.0D;
        } else if (x < 0.0F && y < 0.0F) {
            return Math.toDegrees(Math.atan(y / x)) + 180.0D;
        } else if (x == 0.0F && y < 0.0F) {
            return 270.0D;
        } else {
            return x > 0.0F && y < 0.0F ? Math.toDegrees(Math.atan(y / x)) + 360.0D : Math.toDegrees(Math.atan(y / x));
        }
    }

    /**
     * Looks up anchor views inside this view's inflated layout; unknown indices return null.
     */
    public Button getButton(int index) {
        switch (index) {
            case BTN_CANCEL:
                return this.findViewById(R.id.cancel);
            case BTN_ADJUST:
                return this.findViewById(R.id.adjust);
            case BTN_ADJUST_LEFT:
                return this.findViewById(R.id.adjustLeft);
            case BTN_ADJUST_TOP:
                return this.findViewById(R.id.adjustTop);
            case BTN_ADJUST_RIGHT:
                return this.findViewById(R.id.adjustRight);
            case BTN_ADJUST_BOTTOM:
                return this.findViewById(R.id.adjustBottom);
            case BTN_FLIP:
                return this.findViewById(R.id.flip);
            case BTN_EDIT:
                return this.findViewById(R.id.edit);
        }
        return null;
    }

    /**
     * Toggles the flip flag on the image view and the item's flipped state together, so the
     * drawing and the saved item agree. The view and the item are found by id in floatingLayout
     * and the activity, not taken from this view.
     */
    private void flipImage(ArrayList<CollageItem> items, int id, FrameLayout floatingLayout) {
        if (floatingLayout != null && items != null && !items.isEmpty()) {
            View view = floatingLayout.findViewById(id);
            CollageItem item = this.activity.findItemById(id);
            if (view != null && view instanceof DecorateItemView && item != null) {
                DecorateImageView imageView = ((DecorateItemView) view).getImageView();
                if (imageView != null) {
                    if (imageView.getFlipFlag()) {
                        imageView.setFlipFlag(false);
                        item.setFlipped(false);
                    } else {
                        imageView.setFlipFlag(true);
                        item.setFlipped(true);
                    }
                }

                imageView.postInvalidate();
            }

        }
    }

    /**
     * Asks the edit controller to select the clicked view's item, moves that item to the end of
     * the list, then calls setElementSelected. The flag it passes is the local selectedFlag, which
     * this method never reassigns from false.
     */
    public final class DecorateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArrayList<CollageItem> items = activity.getItems();
            CollageItem collageItem = null;
            Boolean selectedFlag = false;
            if (items != null && !items.isEmpty()) {
                collageItem = activity.getEditController().selectElementView(v.getId(), activity.getCollageLayout(), items, selectedFlag);
                // Move the touched item to the end of the list
                if (collageItem != null) {
                    items.remove(collageItem);
                    items.add(collageItem);
                }
            }

            activity.getEditController().setElementSelected(v.getId(), selectedFlag);
        }
    }

    /**
     * Dispatches on the handle id set by createButton and acts on the item the activity reports as
     * selected, which need not be this view. Close removes that item and its layers and then the
     * handles, which live in the collage layout and would otherwise stay behind.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case 880011:
                    flipDecorateView(DecorateItemView.this, activity.getItems(), activity.findSelectedViewId(activity.getItems()), activity.getCollageLayout());
                    break;
                case 880006:
                    openTextEditor(activity.getItems(), activity.findSelectedViewId(activity.getItems()));
                    break;
                case 880004:
                    removeDecorateView(DecorateItemView.this, activity.getItems(), activity.findSelectedViewId(activity.getItems()), activity.getCollageLayout());
                    removeEditButtons(activity.getCollageLayout());
                    break;

            }

        }
    };

    /**
     * Static entry used by clickListener. flipImage acts on the id given, not on decorateItemView
     * itself.
     */
    public static void flipDecorateView(DecorateItemView decorateItemView, ArrayList<CollageItem> collageItems, int selectedViewId, FrameLayout collageLayout) {

        decorateItemView.flipImage(collageItems, selectedViewId, collageLayout);

    }

    /**
     * Set once in initView and used for item lookups, the collage layout and the overlays.
     */
    public ParentCollageActivity activity = null;
    /**
     * Decides in initView whether a touch listener is attached, and in setupButtons whether the
     * rotate handle is added.
     */
    public boolean adjustEnabled = true;
    /**
     * bgIndex, colorIndex and shadowValue are only stored and returned here.
     */
    public int bgIndex = 0;
    public int colorIndex = 0;
    public float shadowValue = 10.0F;
    /**
     * Gesture state shared by both handle listeners: set on ACTION_DOWN, read on ACTION_MOVE and
     * zeroed on release.
     */
    public float startRotation = 0.0F;
    public float startDistance = 0.0F;
    public float startDx = 0.0F;
    public float startDy = 0.0F;
    public float startAngle = 0.0F;
    public float currentAngle = 0.0F;
    public float startScaleX = 0.0F;
    public float startScaleY = 0.0F;
    /**
     * Center of this view's visible rect in screen coordinates during a handle drag. It is null
     * between drags, and ACTION_MOVE does nothing while it is null.
     */
    public Point touchCenter = null;

    @SuppressLint("ClickableViewAccessibility")
    public void initView(ParentCollageActivity activity, int type, boolean adjustEnabled, boolean clickable, boolean touchable) {
        // If initView runs again, the activity from the first call is kept, while the layout is
        // inflated into this view again each time.
        if (this.activity == null) {
            this.activity = activity;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_view, this);
        this.type = type;
        if (type == TYPE_TEXT) {
            this.showTextContent(adjustEnabled);
        }

        if (type == TYPE_IMAGE) {
            this.showImageContent(adjustEnabled);
        }

        // A border shows the image content over a border background, which setSelected later
        // recolors.
        if (type == TYPE_BORDER) {
            this.findViewById(R.id.floating_content_bg).setBackgroundResource(R.drawable.decorate_collage_view_border);
            this.showImageContent(adjustEnabled);
        }

        this.adjustEnabled = adjustEnabled;
        // With touchable false no listener is attached. Otherwise adjustEnabled attaches a
        // CollageTouchListener, and only without it does clickable attach a click listener.
        if (touchable) {
            if (adjustEnabled) {
                this.setOnTouchListener(new CollageTouchListener(activity, this));
            } else if (clickable) {
                this.setOnClickListener(new DecorateClickListener());
            }
        }

    }

    // Scales and rotates the view around its center while the rotate handle is dragged
    public OnTouchListener rotateTouchListener = new OnTouchListener() {

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            if(DecorateItemView.this==null)
                return true;
            Rect rect;
            Point center;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Handles are removed for the drag, since they would stay at their old spots
                    // while the view turns and scales; release sets them up again.
                    removeEditButtons(activity.getCollageLayout());
                    v.setPressed(true);
                    rect = new Rect();
                    DecorateItemView.this.getGlobalVisibleRect(rect);
                    if (touchCenter == null) {
                        touchCenter = new Point();
                    }

                    // The center comes from the global visible rect, which is in screen
                    // coordinates like getRawX and getRawY.
                    touchCenter.set((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                    float[] downPoint = new float[]{event.getRawX(), event.getRawY()};
                    // The press's distance and angle from the center are the references that each
                    // move compares against.
                    startDistance = (float) Math.sqrt(Math.pow(touchCenter.y - downPoint[1], 2.0D) + Math.pow(touchCenter.x - downPoint[0], 2.0D));
                    startScaleX = DecorateItemView.this.getScaleX();
                    startScaleY = DecorateItemView.this.getScaleY();
                    startAngle = (float) DecorateItemView.angleOf(DecorateItemView.this, downPoint[0], downPoint[1], touchCenter.x, touchCenter.y);
                    startRotation = DecorateItemView.this.getRotation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float[] movePoint = new float[]{event.getRawX(), event.getRawY()};
                    center = touchCenter;
                    if (center != null) {
                        float distance = (float) Math.sqrt(Math.pow(touchCenter.y - movePoint[1], 2.0D) + Math.pow(center.x - movePoint[0], 2.0D));
                        // Scale follows the change in distance from the center. For example,
                        // startDistance 100, a move to distance 150 and start scale 1 give 1.5.
                        // Rotation grows by the change in angle, so going from 30 to 75 degrees
                        // adds 45 to startRotation.
                        float scaleX = distance / startDistance * startScaleX;
                        float scaleY = distance / startDistance * startScaleY;
                        float angle = (float) DecorateItemView.angleOf(DecorateItemView.this, movePoint[0], movePoint[1], touchCenter.x, touchCenter.y) - startAngle;
                        // Clamping makes an out-of-range value equal the limit exactly, which the
                        // equality test below uses to skip it. For example, a scale of 5 becomes
                        // 4, and the view keeps its previous scale.
                        if (scaleX >= MAX_SCALE) {
                            scaleX = MAX_SCALE;
                        }

                        if (scaleY >= MAX_SCALE) {
                            scaleY = MAX_SCALE;
                        }

                        if (scaleX <= MIN_SCALE) {
                            scaleX = MIN_SCALE;
                        }

                        if (scaleY <= MIN_SCALE) {
                            scaleY = MIN_SCALE;
                        }

                        // Scale is left unchanged once it hits a limit
                        if (scaleX != MAX_SCALE && scaleY != MAX_SCALE && scaleX != MIN_SCALE && scaleY != MIN_SCALE) {
                            DecorateItemView.this.setScaleX(scaleX);
                            DecorateItemView.this.setScaleY(scaleY);
                        }

                        // Rotation is applied even when the scale was skipped.
                        DecorateItemView.this.setRotation(angle + startRotation);
                    }
                    break;
                default:
                    // Release resets the gesture state, saves the view through CollageElementUtil
                    // and, if the view is still selected, rebuilds the handles.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        center = touchCenter;
                        if (center != null) {
                            touchCenter = null;
                        }

                        startDistance = startScaleX = startScaleY = startAngle = startRotation = 0.0F;
                        v.setPressed(false);
                        // Text saves as a text element. A cancel or an image
                        // saves through updateImageElement. Only a border released with ACTION_UP
                        // goes through createOrUpdateImageElement.
                        if (DecorateItemView.typeOf(DecorateItemView.this) == TYPE_TEXT) {
                            CollageElementUtil.updateTextElement(DecorateItemView.this, activity.getItems(), activity.indexOfItemById(DecorateItemView.this.getId()));
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || DecorateItemView.typeOf(DecorateItemView.this) == TYPE_IMAGE) {
                            CollageElementUtil.updateImageElement(DecorateItemView.this, activity.getItems(), activity.indexOfItemById(DecorateItemView.this.getId()));
                        } else {
                            CollageElementUtil.createOrUpdateImageElement(DecorateItemView.this, activity.getItems(), activity.indexOfItemById(DecorateItemView.this.getId()));
                        }

                        if (DecorateItemView.this.isSelected()) {
                            setupButtons(activity, activity.getCollageLayout());
                        }
                    }
            }

            return true;
        }
    };

    // Stretches the view along one axis while an edge handle is dragged
    public OnTouchListener resizeTouchListener = new OnTouchListener() {

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            if(DecorateItemView.this == null) {
                return true;
            } else {
                Rect rect;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // As with the rotate handle, handles are removed for the drag and the
                        // center of the visible rect becomes the reference.
                        removeEditButtons(activity.getCollageLayout());
                        rect = new Rect();
                        DecorateItemView.this.getGlobalVisibleRect(rect);
                        if (touchCenter == null) {
                            touchCenter = new Point();
                        }

                        touchCenter.set((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                        float[] downPoint = new float[]{event.getRawX(), event.getRawY()};
                        // Ids 880007 and 880009 are the left and right handles, and 880008 and
                        // 880010 the top and bottom ones.
                        switch ((v.getId())) {
                            case 880007:
                            case 880009:
                                startDx = Math.abs(touchCenter.x - downPoint[0]);
                                // falls through: horizontal handles also record the vertical distance
                            case 880008:
                            case 880010:
                                startDy = Math.abs(touchCenter.y - downPoint[1]);
                                break;
                        }

                        startScaleX = DecorateItemView.this.getScaleX();
                        startScaleY = DecorateItemView.this.getScaleY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float[] movePoint = new float[]{event.getRawX(), event.getRawY()};
                        float width = DecorateItemView.this.getWidth();
                        float height = DecorateItemView.this.getHeight();
                        if (touchCenter != null) {

                            switch (v.getId()) {
                                case 880007:
                                case 880009:
                                    // Scale on one axis follows the pointer's distance from the
                                    // center along that axis. For example, startDx 50, a move to
                                    // 100 and startScaleX 1 give 2. Unlike the rotate handle, a
                                    // clamped value is applied, so the scale stops at the limit.
                                    float scaleX = Math.abs(touchCenter.x - movePoint[0]) / startDx * startScaleX;
                                    if (scaleX >= MAX_SCALE) {
                                        scaleX = MAX_SCALE;
                                    }

                                    if (scaleX <= MIN_SCALE) {
                                        scaleX = MIN_SCALE;
                                    }

                                    if (width >= height) {
                                        DecorateItemView.this.setScaleX(scaleX);
                                    } else {
                                        DecorateItemView.this.setScaleX(scaleX);
                                    }
                                    break;
                                case 880008:
                                case 880010:
                                    // The same rule on the y axis, using startDy and startScaleY.
                                    float scaleY = Math.abs(touchCenter.y - movePoint[1]) / startDy * startScaleY;
                                    if (scaleY >= MAX_SCALE) {
                                        scaleY = MAX_SCALE;
                                    }

                                    if (scaleY <= MIN_SCALE) {
                                        scaleY = MIN_SCALE;
                                    }

                                    if (width >= height) {
                                        DecorateItemView.this.setScaleY(scaleY);
                                    } else {
                                        DecorateItemView.this.setScaleY(scaleY);
                                    }
                                    break;
                            }
                        }
                        break;
                    // ACTION_UP has no case of its own: it reaches default and falls through into
                    // the ACTION_CANCEL case, while any other action breaks out.
                    default:
                        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                            break;
                        }
                    case MotionEvent.ACTION_CANCEL:
                        if (touchCenter != null) {
                            touchCenter = null;
                        }

                        // Release zeroes the gesture state and saves through updateImageElement,
                        // since edge handles are only created for images. The handles are rebuilt
                        // if the view is still selected.
                        startDx = startDy = startScaleX = startScaleY = 0.0F;
                        CollageElementUtil.updateImageElement(DecorateItemView.this, activity.getItems(), activity.indexOfItemById(DecorateItemView.this.getId()));
                        if (DecorateItemView.this.isSelected()) {
                            setupButtons(activity, activity.getCollageLayout());
                        }
                }

                return true;
            }
        }
    };

}
