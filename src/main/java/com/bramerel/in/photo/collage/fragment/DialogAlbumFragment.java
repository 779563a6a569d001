/*
 * Shows the device's albums as a vertical list in one RecyclerView. When an album is tapped, the
 * same view switches to a four-column grid of the files in that album's folder. Tapping a picture
 * puts it in a result intent and finishes the hosting activity. onCreateView builds the views and
 * the album adapter, attaches the album click listener and then registers with EventBus. An
 * AlbumEvent switches the view back to the list, using the shared layoutManager and albumAdapter
 * fields.
 */
package com.bramerel.in.photo.collage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.collage.top.edit.adapter.AlbumAdapter;
import com.bramerel.collage.top.edit.adapter.AlbumPicAdapter;
import com.bramerel.in.photo.collage.AlbumEvent;
import com.bramerel.in.photo.collage.AlbumItem;
import com.bramerel.in.photo.collage.AlbumSelectedEvent;
import com.bramerel.in.photo.collage.MediaLoader;
import com.bramerel.in.photo.collage.PhotoRecord;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.GridCollageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DialogAlbumFragment extends Fragment {

    public AlbumAdapter albumAdapter;
    public TabLayout tabLayout;
    public ArrayList<AlbumItem> albums;
    public RecyclerView recyclerView;
    public Context context;
    /**
     * Vertical list manager, kept in a field so onEvent can put the album list back after the
     * picture grid has replaced it.
     */
    public LinearLayoutManager layoutManager;
    public AlbumPicAdapter picAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        // Views and adapters are built before registering, so any AlbumEvent delivered afterwards
        // finds recyclerView, layoutManager and albumAdapter already set.
        setupViews(view);
        // Paired with the unregister call in onDestroyView, so each created view registers once and
        // unregisters once.
        EventBus.getDefault().register(this);
        return view;
    }

    private void setupViews(View view) {
        context = getContext();
        findViews(view);
        prepare();
        setAlbumClickListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Undoes the switch made by an album tap: it reattaches the stored vertical manager and the
     * album adapter, whose albums list is unchanged.
     */
    @Subscribe
    public void onEvent(AlbumEvent event) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged(); // 通知 Adapter 数据发生变化
    }

    public void findViews(View view) {
        recyclerView = view.findViewById(R.id.pic_album_list);
        tabLayout = view.findViewById(R.id.dialog_replace_tabLayout);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        tabLayout = getActivity().findViewById(R.id.tabLayout);

         // This vertical manager replaces the grid manager set just above, so the fragment opens
         // on the album list.
         layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager); //设置布局
        // Albums are loaded synchronously while the view is created. The same list backs the
        // adapter and the position lookup in the click listener, so both index the same items.
        albums = MediaLoader.getAlbums(getActivity());
        albumAdapter = new AlbumAdapter(getContext(), albums, getActivity()); //创建适配器
        recyclerView.setAdapter(albumAdapter); //设置适配器

        // Draws a 1-pixel white line under each attached child, from the left padding edge to the
        // right one. For a child with bottom 200 and bottomMargin 0, the line fills y 200 to 201.
        // The decoration stays on the RecyclerView when the adapter changes, so grid cells get the
        // line too.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                final int left = parent.getPaddingLeft();
                final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + 1;
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        });
    }

    public void prepare(){
    }

    public void setAlbumClickListener() {
        albumAdapter.setListener(new AlbumAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped album's cover photo's full path, with every occurrence of its path
                // field removed, is the folder that gets listed.
                PhotoRecord cover = albums.get(position).getCoverPhoto();
                String path = cover.getDescription().replace(cover.path+"","");
                File file = new File(path);
                // listFiles gives null when the path is not a readable directory. That case and an
                // empty folder both leave picList empty, so an empty grid is shown.
                File[] tempList = file.listFiles();
                ArrayList<PhotoRecord> picList = new ArrayList<>();

                if (tempList != null && tempList.length > 0) {
                    for (File temp : tempList) {
                        // Every entry becomes a record, with no filtering by type. The second
                        // argument is the modification time in seconds: 5000123 ms becomes 5000.
                        picList.add(new PhotoRecord(temp.getParent(),temp.lastModified() / 1000, temp.getName(),temp.getPath(),false));
                    }
                }
                // Posted before the grid is built, so subscribers hear of the selection even when
                // the folder listing is empty.
                EventBus.getDefault().post(new AlbumSelectedEvent(cover.getKey()));
                // listFiles promises no order, so this only reverses whatever order the file
                // system returned.
                Collections.reverse(picList);
                picAdapter = new AlbumPicAdapter(getContext(),picList); //创建适配器
                recyclerView.setAdapter(picAdapter);
                // The grid manager is a new object, which leaves the vertical one in layoutManager
                // for onEvent to restore.
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

                picAdapter.setListener(new AlbumPicAdapter.OnPicItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(getContext(), GridCollageActivity.class);
                        // picList is the list captured from this album tap, so position indexes
                        // the folder that was just listed.
                        intent.putExtra("replace_pic", picList.get(position).getDescription());
                        // The pick travels with RESULT_CANCELED, and the activity finishes
                        // straight away, returning the intent to the activity that started it.
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        getActivity().finish();
                    }
                });
            }
        });
    }

}
