/*
 * Supplies the share-board items to an adapter view. Each row is inflated from a layout found by
 * resource name, gets the item's icon and label, and passes clicks to the controller's listener
 * together with the item's content.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardAdapter extends BaseAdapter {

    public Context context;
    public ShareController controller;

    public List<ShareItem> items = new ArrayList<ShareItem>();

    public ShareBoardAdapter(Context context, List<ShareItem> values, ShareController controller) {
        this.items = values;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ShareItem item = items.get(position);

        // A new row is inflated on every call; convertView is not reused.
        View view = View.inflate(context, ResourceUtil.getResourceId(context, "layout", "umeng_socialize_shareboard_item"), null);

        bindItemViews(view, item);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ShareContent content = item.content;
                share(item, content);
            }
        });

        view.setFocusable(true);
        return view;
    }

    private void bindItemViews(View item, ShareItem shareItem) {
        ImageView platformIconView = item.findViewById(ResourceUtil.getResourceId(context, "id", "umeng_socialize_shareboard_image"));
        // The item stores resource names, not ids, so both the icon and the label are resolved by
        // name at bind time.
        platformIconView.setImageResource(ResourceUtil.getResourceId(context, "drawable", shareItem.iconName));

        TextView tv = item.findViewById(ResourceUtil.getResourceId(context, "id", "umeng_socialize_shareboard_pltform_name"));
        tv.setText(ResourceUtil.getString(context, shareItem.name));
    }


    private void share(final ShareItem item, final ShareContent content) {
        // The listener is read at click time, so one registered after the views were built still
        // gets the click; with none registered the click does nothing.
        if(item == null || controller.getListener() == null){
            return;
        }
        controller.getListener().onShareItemClick(item, content);
    }
}
