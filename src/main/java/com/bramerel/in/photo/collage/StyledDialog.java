/*
 * Builds a dialog's whole view tree in code from the Builder's settings. A vertical LinearLayout
 * holds an optional title, message, single-choice ListView and inflated custom view, in that
 * order, then an end-aligned row of buttons. A resource id of 0 means unset, so each part appears
 * only when its id is non-zero. Builder.build or Builder.show creates the dialog. A button click
 * runs onButtonClick, which reports the checked item, calls the button's own callback and then the
 * shared one, and finally dismisses.
 */
package com.bramerel.in.photo.collage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A dialog with a title, then a message, a single-choice list or a custom view, and a negative and
 * a positive button, made through its Builder. A button runs its callbacks, then closes the
 * dialog; the positive button first hands the checked list item to the single-choice callback.
 */
public class StyledDialog extends Dialog {

    public interface ButtonCallback {
        void onClick(StyledDialog dialog, DialogButton which);
    }

    public interface SingleChoiceCallback {
        boolean onSelection(StyledDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Kept so button clicks can read the callbacks and list items after construction.
     */
    public final Builder builder;
    /**
     * Set only when items were given; onButtonClick reads its checked position.
     */
    public ListView listView;

    private StyledDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int padding = ImageUtils.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom gets half the padding, 8dp of the 16dp used on the other sides.
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(builder.backgroundColor);
        // A title of 0 means none was set, since 0 is never a valid resource id.
        if (builder.title != 0) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextColor(builder.titleColor);
            title.setTextSize(20);
            root.addView(title);
        }
        if (builder.content != 0) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setPadding(0, padding, 0, 0);
            root.addView(content);
        }
        if (builder.items != null) {
            listView = new ListView(context);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_single_choice, builder.items));
            // Marks the row chosen through singleChoice as checked before the dialog shows.
            listView.setItemChecked(builder.selectedIndex, true);
            root.addView(listView);
        }
        if (builder.customView != 0) {
            // Inflated against root without attaching, so its layout params come from the layout
            // file while root does the adding.
            View custom = LayoutInflater.from(context).inflate(builder.customView, root, false);
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(custom);
                custom = scrollView;
            }
            root.addView(custom);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Negative is added before positive, so the positive button ends up last, at the end edge.
        addButton(buttons, builder.negativeText, builder.negativeColor, builder.negativeBackground, DialogButton.NEGATIVE);
        addButton(buttons, builder.positiveText, builder.positiveColor, builder.positiveBackground, DialogButton.POSITIVE);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout buttons, int text, int color, int background, final DialogButton which) {
        // A text of 0 leaves that button out entirely, so a dialog may have two, one or no
        // buttons.
        if (text == 0) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        // A background of 0 keeps the platform's default button background.
        if (background != 0) {
            button.setBackgroundResource(background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(which);
            }
        });
        buttons.addView(button);
    }

    private void onButtonClick(DialogButton which) {
        // The checked item is reported before the button callbacks run, so onPositive sees the
        // selection already handled. The value onSelection returns is ignored.
        if (which == DialogButton.POSITIVE && builder.singleChoiceCallback != null) {
            // A position of -1 means no row is checked, and then onSelection is not called.
            int index = listView.getCheckedItemPosition();
            if (index >= 0) {
                builder.singleChoiceCallback.onSelection(this,
                        listView.getChildAt(index - listView.getFirstVisiblePosition()), index, builder.items[index]);
            }
        }
        // The button's own callback runs first, then buttonCallback, then dismiss, so both
        // callbacks see the dialog still showing.
        ButtonCallback callback = which == DialogButton.POSITIVE ? builder.onPositive : builder.onNegative;
        if (callback != null) {
            callback.onClick(this, which);
        }
        if (builder.buttonCallback != null) {
            builder.buttonCallback.onClick(this, which);
        }
        dismiss();
    }

    public static class Builder {
        public final Context context;
        public int title;
        public int titleColor = Color.BLACK;
        public int backgroundColor = Color.WHITE;
        public int content;
        public CharSequence[] items;
        /**
         * Stays -1 until singleChoice sets a row.
         */
        public int selectedIndex = -1;
        public SingleChoiceCallback singleChoiceCallback;
        public int customView;
        public boolean wrapInScrollView;
        public int positiveText;
        public int negativeText;
        public int positiveColor = Color.BLACK;
        public int negativeColor = Color.BLACK;
        public int positiveBackground;
        public int negativeBackground;
        public ButtonCallback onPositive;
        public ButtonCallback onNegative;
        public ButtonCallback buttonCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder items(int arrayRes) {
            // Loads a string-array resource as CharSequence values, so styled text in the array is
            // kept.
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        /**
         * Checks item selectedIndex of the list; the positive button hands the checked item to
         * callback.
         */
        public Builder singleChoice(int selectedIndex, SingleChoiceCallback callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customView = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder buttonBackground(int drawableRes, DialogButton which) {
            if (which == DialogButton.POSITIVE) {
                this.positiveBackground = drawableRes;
            } else {
                this.negativeBackground = drawableRes;
            }
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * callback hears both buttons, after their own callbacks.
         */
        public Builder buttonCallback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public StyledDialog build() {
            // View settings are read only here, so later Builder changes to them do not reach this
            // dialog. Callbacks and items, though, are read from the Builder at click time.
            return new StyledDialog(this);
        }

        public StyledDialog show() {
            // Calls build, then Dialog.show, and returns the shown dialog.
            StyledDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
