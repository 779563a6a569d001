/*
 * Shows a dialog window pinned to the bottom of the screen at full display width, with a pager
 * holding an album page and a recent page and tabs built from the pager's titles. The activity
 * subscribes on EventBus. When an AlbumSelectedEvent arrives, the album tab takes the album's name
 * and the close icon becomes a back arrow. Pressing the icon then restores the tab and icon and
 * posts an AlbumEvent instead of closing. The activity adds itself to the application's activity
 * list on create and removes itself on destroy.
 */
package com.bramerel.in.photo.collage.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.collage.top.edit.App;
import com.bramerel.collage.top.edit.ui.CustomViewPager;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.AlbumEvent;
import com.bramerel.in.photo.collage.AlbumSelectedEvent;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.adapter.DialogFragmenmtPagerAdapter;
import com.zhy.autolayout.AutoLayoutActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * replace 弹框界面
 * 
 */
public class ReplaceDialogActivity extends AutoLayoutActivity {

	public TabLayout tabLayout;
	public TabLayout.Tab albumTab;
	public TabLayout.Tab recentTab;

	public CustomViewPager viewPager;

	public DialogFragmenmtPagerAdapter pagerAdapter;

	public ImageView closeImage;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((App)getApplication()).activities.add(this);
		
		// set screen fetaure is no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		setContentView(R.layout.dialog_replace);
		// 全屏宽度，高度自适应，贴底显示
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = getWindowManager().getDefaultDisplay().getWidth();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.BOTTOM;

		// Changes to the attributes object take effect only once it is passed back through
		// setAttributes.
		getWindow().setAttributes(p);

		initialize();

		// Registration comes after initialize, so albumTab, viewPager and closeImage are assigned
		// before any event handler can use them; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	// 初始化视图
	private void initialize() {
		initViews();
		setListeners();
	}

	private void setListeners() {
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the tab reads exactly "ALBUM", the icon closes the dialog. Any other text,
				// such as an album name set by onEvent, makes it act as back.
				if ("ALBUM".equals(albumTab.getText())) {
					finish();
					return;
				}
				albumTab.setText("ALBUM");
				closeImage.setImageResource(R.drawable.dialog_replace_cross);
				EventBus.getDefault().post(new AlbumEvent());
			}
		});
	}


	private void initViews() {

		ImageView cross = findViewById(R.id.dialog_replace_cross);

		tabLayout = findViewById(R.id.dialog_replace_tabLayout);
		viewPager = findViewById(R.id.dialog_replace_viewPager);
		pagerAdapter = new DialogFragmenmtPagerAdapter(
				this.getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Tabs exist only after setupWithViewPager has built them from the adapter's two titles,
		// so these lookups must follow it.
		albumTab = tabLayout.getTabAt(0);
		recentTab = tabLayout.getTabAt(1);

		// closeImage is the same view as cross, and setListeners runs after this method, so its
		// listener replaces the finish-only one set below.
		closeImage = findViewById(R.id.dialog_replace_cross);

		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
		((App) getApplication()).activities.remove(this);
	}



	/**
	 * An album was picked. The tab shows its title, paging is switched on through setScrollEnabled,
	 * and the icon becomes a back arrow so close returns to the list.
	 */
	@Subscribe
	public void onEvent(AlbumSelectedEvent e) {
		albumTab.setText(e.getName());
		viewPager.setScrollEnabled(true);
		closeImage.setImageResource(R.drawable.dialog_replace_back);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityStatsHelper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStatsHelper.onResume(this);
	}
}
