/*
 * Supplies two picker pages, recent photos and albums, with titles read from string resources at
 * construction.
 */
package com.bramerel.collage.top.edit.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bramerel.collage.top.edit.fragment.AlbumFragment;
import com.bramerel.collage.top.edit.fragment.PhotoFragment;
import com.bramerel.in.photo.collage.R;

public class PickerFragmentPagerAdapter extends FragmentPagerAdapter {


    public Context context;

    public String[] titles;

    public PickerFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // The title array's length fixes the page count at two, so a new page needs a title here
        // as well as a case in getItem.
        titles = new String[2];
        titles[0] = this.context.getString(R.string.recent);
        titles[1] = this.context.getString(R.string.alubm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position==0){
            return new PhotoFragment();
        }else if (position==1){
            return new AlbumFragment();
        }
        // Positions other than 0 and 1 fall back to a new PhotoFragment.
        return new PhotoFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
