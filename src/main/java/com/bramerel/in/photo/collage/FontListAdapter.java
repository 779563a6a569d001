/*
 * A list adapter that shows font names, each drawn in its own typeface. create stores the new
 * adapter in a static field, so code elsewhere can call getInstance to turn a stored font name
 * into a Typeface. names and typefaces are parallel lists: index i pairs a name with its face, and
 * getCount follows names.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The font list of the text panel: each row shows a font's name in that font. The one adapter
 * made by create is kept for the whole app, so typefaces are found by name from anywhere.
 */
public class FontListAdapter extends BaseAdapter {
    /**
     * Replaced by every create, and null before the first create or after clearCache, so
     * getInstance may return null.
     */
    public static FontListAdapter instance;

    /**
     * bind swaps this field, so rows made later use the new context.
     */
    public Context context;
    public ArrayList<Typeface> typefaces;
    public ArrayList<String> names;
    /**
     * Row drawn in the selected colour. Starts at the first row, and setSelectedPosition does not
     * redraw the list.
     */
    public int selectedPosition = 0;

    public FontListAdapter(Context context, ArrayList<Typeface> typefaces, ArrayList<String> names) {
        this.context = context;
        this.typefaces = typefaces;
        this.names = names;
    }

    public static FontListAdapter create(Context context, ArrayList<Typeface> typefaces, ArrayList<String> names) {
        instance = new FontListAdapter(context, typefaces, names);
        return instance;
    }

    public static FontListAdapter getInstance() {
        return instance;
    }

    public static void clearCache() {
        instance = null;
    }

    /**
     * Rows are made for the given context from now on.
     */
    public void bind(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getFontName(int position) {
        return names.get(position);
    }

    public Typeface getTypeface(int position) {
        return typefaces.get(position);
    }

    /**
     * Matches the name case-insensitively. An unknown or null name gives Typeface.DEFAULT.
     */
    public Typeface getTypeface(String name) {
        // The first match wins when names repeat. equalsIgnoreCase(null) is false, so a null name
        // falls through to DEFAULT.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return typefaces.get(i);
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * Returns null for a typeface that is not in the list.
     */
    public String getNameOfTypeface(Typeface typeface) {
        // indexOf finds the first equal entry, so a face listed twice always gives the first name.
        int index = typefaces.indexOf(typeface);
        return index == -1 ? null : names.get(index);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 44dp converted to pixels, for example 88 px at a density of 2.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    context.getResources().getDisplayMetrics());
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        row.setText(names.get(position));
        row.setTypeface(typefaces.get(position));
        // The colour is set on every bind, because a recycled row still has the colour from its
        // last position.
        row.setTextColor(context.getResources().getColor(position == selectedPosition
                ? R.color.font_list_selected : R.color.font_list_normal));
        return row;
    }
}
