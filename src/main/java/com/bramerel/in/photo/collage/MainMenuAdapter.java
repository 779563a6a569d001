/*
 * An adapter for the main screen's drawer. It loads the menu titles once, in the constructor, and
 * shows each title in a one-line text row that is reused when possible.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the main screen's left drawer, one per entry of R.array.main_menu.
 */
public class MainMenuAdapter extends BaseAdapter {

    public final Context context;
    public final String[] items;

    public MainMenuAdapter(Context context) {
        this.context = context;
        // The array is read once, so changes to the resource need a new adapter.
        this.items = context.getResources().getStringArray(R.array.main_menu);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title string itself.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why the cast below works.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items[position]);
        return convertView;
    }
}
