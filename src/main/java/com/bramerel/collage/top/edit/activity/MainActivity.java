/*
 * Home screen: a splash overlay shows for SPLASH_DELAY ms, then two buttons lead to the puzzle
 * picker and to saved collages, and a left drawer carries a menu whose burger icon follows the
 * drawer's slide. Both buttons need storage read and write permission. A tap records a preference,
 * stores the button in pendingView and checks permissions. If both are already granted the screen
 * opens at once; otherwise the system request runs, and onRequestPermissionsResult opens the
 * stored button's screen once every requested permission comes back granted. Back closes an open
 * drawer or else finishes every activity in App's list.
 */
package com.bramerel.collage.top.edit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bramerel.collage.top.edit.App;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.ToastUtil;
import com.bramerel.in.photo.collage.MainMenuAdapter;
import com.bramerel.in.photo.collage.BurgerDrawable;
import com.bramerel.in.photo.collage.RateHelper;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;

public class MainActivity extends AutoLayoutActivity {

	public ImageView picSelectView;
	public ImageView myMomentView;
	public ListView leftMenuList;
	public MainMenuAdapter leftMenuAdapter;
	public DrawerLayout drawerLayout;
	public View leftMenuView;
	public BurgerDrawable burgerArrowDrawable;
	public ImageView leftSliderIndicator;
	/**
	 * The button last tapped, kept in a field because the permission result arrives later in a
	 * separate callback, which reads it to pick the screen.
	 */
	public View pendingView;
	/** For handling read and write external storage permissions */
	public static final int PERMISSION_REQUEST = 666;
	/**
	 * Only assigned on API 23 and up. Below that they keep the int default 0, which equals
	 * PERMISSION_GRANTED, so button taps open their screens directly.
	 */
	public int writeStoragePermission, readStoragePermission;
	public static final int APP_SETTINGS_REQUEST = 1404;
	/**
	 * Set by DrawerStateListener when the menu finishes opening or closing; both the back handling
	 * and the icon's offset mapping read it.
	 */
	public boolean drawerOpen = false;
	public final String tag = MainActivity.class.getSimpleName();
	public Toast toast = null;
	public static final int SPLASH_DELAY = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App) getApplication()).activities.add(this);
		RateHelper.loadAppInfo(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// Must run before setupClickListeners, which attaches listeners to the fields assigned
		// here; in the other order those listeners would be set on null views.
		bindViews();
		setupClickListeners();
		drawerLayout = findViewById(R.id.drawerLayout);
		// Both fields get the same view here; onDrawerSlide later overwrites leftMenuView with
		// whichever drawer view is sliding.
		leftMenuList = (ListView)(leftMenuView = findViewById(R.id.lvLeftSliderMenu));
		leftMenuAdapter = new MainMenuAdapter(this);
		leftMenuList.setAdapter(leftMenuAdapter);
		leftMenuList.setOnItemClickListener(new MenuItemClickListener());
		drawerLayout.setDrawerShadow(R.drawable.left_fade, Gravity.START);
		burgerArrowDrawable = new BurgerDrawable(this, Color.WHITE, BurgerDrawable.Stroke.THIN);
		drawerLayout.setDrawerListener(new DrawerStateListener());
		// Needs drawerLayout and leftMenuList assigned above, since closeDrawer is called with
		// that list view.
		closeLeftMenu();
		leftSliderIndicator = findViewById(R.id.ivLeftSliderInd);
		leftSliderIndicator.setImageDrawable(burgerArrowDrawable);
		leftSliderIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.openDrawer(leftMenuList);
			}
		});

		// The splash wait runs on a background thread so it does not block the UI.
		new SplashTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStatsHelper.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityStatsHelper.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST:
				// One result holds every requested permission. pendingView still holds the button
				// that triggered the request, so once every requested permission is granted, that
				// button's screen opens.
				int granted = 0;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						ToastUtil.showToast(getString(R.string.permission_open), toast, getApplicationContext());
						granted++;
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
						if (!showRationale) {
							ToastUtil.showToast(getString(R.string.open_permission_open_memory), toast, getApplicationContext());
							// User selected the Never Ask Again option
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							this.startActivityForResult(intent, APP_SETTINGS_REQUEST);
							// Leaves the for loop, not the switch, so at most one settings screen
							// is started; the check below still runs but fails, since this
							// permission was denied.
							break;
						}
					}
				}
				// The granted > 0 test matters when the request is cancelled and both arrays
				// arrive empty: 0 == 0 would otherwise open the screen with no permission given.
				if (granted > 0 && granted == permissions.length) {
					openTargetActivity(pendingView);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void setupClickListeners() {
		picSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RateHelper.putVersionedStringPref(MainActivity.this, "selectpic","click");
				pendingView = picSelectView;
				checkStoragePermissions();
				// If a request was just sent, these fields still hold the values read before it,
				// so the screen opens later from onRequestPermissionsResult instead.
				if (readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
					openTargetActivity(pendingView);
				}
			}
		});
		myMomentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RateHelper.putVersionedStringPref(MainActivity.this, "moment", "click");
				pendingView = myMomentView;
				checkStoragePermissions();
				if (readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
					openTargetActivity(pendingView);
				}
			}
		});
	}

	private void bindViews() {
		picSelectView = findViewById(R.id.pic_select_new);
		myMomentView = findViewById(R.id.mymoment);
	}

	private void checkStoragePermissions() {
		// Runtime checks exist only from API 23; earlier the permissions are granted at install
		// and the fields are left untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			writeStoragePermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			readStoragePermission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			ArrayList<String> permissions = new ArrayList<>();
			if(writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if(readStoragePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if(!permissions.isEmpty()) {
				// Only the missing ones are asked for, e.g. just READ when WRITE is already
				// granted; the answer comes back asynchronously under PERMISSION_REQUEST.
				this.requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST);
			}
		}
	}

	public void closeLeftMenu() {
		drawerLayout.closeDrawer(leftMenuList);
	}

	public class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerOpened(View view) {
			if(view == leftMenuList) {
				drawerOpen = true;
			}
		}

		@Override
		public void onDrawerClosed(View view) {
			if(view == leftMenuList) {
				drawerOpen = false;
			}
		}

		@Override
		public void onDrawerSlide(View view, float slideOffset) {
			leftMenuView = view;
			if(view == leftMenuList) {
				// Opening feeds 0 up to 1; while closing from open, slideOffset falls from 1 to 0
				// and 2 - slideOffset rises from 1 to 2, e.g. 0.25 gives 1.75, so the value moves
				// forward in both directions.
				burgerArrowDrawable.setAnimationOffset(BurgerDrawable.AnimationState.BURGER_ARROW, drawerOpen ? 2 - slideOffset : slideOffset);
			}
		}
	}

	public class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			closeLeftMenu();
		}
	}

	private void openTargetActivity(View view){
		// Any id other than the two buttons' starts nothing.
		int id = view.getId();
		if (id == R.id.pic_select_new) {
			startActivity(new Intent(MainActivity.this, PuzzlePickerNewActivity.class));
		} else if (id == R.id.mymoment) {
			startActivity(new Intent(MainActivity.this, MyCollageActivity.class));
		}
	}

	public class SplashTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... voids) {
			try {
				// Sleeps off the UI thread; if interrupted, the wait ends early and onPostExecute
				// still hides the splash.
				Thread.sleep(SPLASH_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.splash).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void aVoid) {
			findViewById(R.id.splash).setVisibility(View.GONE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(1000);
			findViewById(R.id.splash).startAnimation(alphaAnimation);
		}
	}

	@Override
	public void onBackPressed(){
		// An open drawer takes the back press without leaving the screen.
		if (drawerOpen) {
			closeLeftMenu();
		} else {
			// Finishes every registered activity, this one included; finish only schedules
			// destruction, so the removals in onDestroy do not run during this loop.
			for(Activity a : ((App)getApplication()).activities) {
				a.finish();
			}
		}
	}
}
