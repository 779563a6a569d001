/*
 * Supplies the replace dialog's two pager pages. Position 0 builds a DialogAlbumFragment and
 * position 1 a DialogPhotoFragment, and each tab title comes from the string array filled in the
 * constructor.
 */
package com.bramerel.in.photo.collage.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.fragment.DialogAlbumFragment;
import com.bramerel.in.photo.collage.fragment.DialogPhotoFragment;

public class DialogFragmenmtPagerAdapter extends FragmentPagerAdapter{
	
	public Context context;
	public String[] titles;
	
	public DialogFragmenmtPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
		// The array's length is what getCount returns, so two titles give two pages; index 0 is
		// the album page's title and index 1 the recent page's.
		titles = new String[2];
		titles[0]=this.context.getString(R.string.alubm);
		titles[1]=this.context.getString(R.string.recent);
		
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		if(position==0){
			return new DialogAlbumFragment();
		}else if(position==1){
			return new DialogPhotoFragment();
		}
		// Any position other than 0 or 1 also gets an album page.
		return new DialogAlbumFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
		
	}

}
