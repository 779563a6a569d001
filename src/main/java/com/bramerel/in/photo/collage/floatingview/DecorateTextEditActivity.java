/*
 * A full-screen text editor page that opens with the keyboard showing and loads the caller's text
 * from the "before" extra, plus "viewId" when that text is non-empty. Confirming, either with the
 * OK icon or with Back while the keyboard is up, returns the edited text as "after" with the same
 * view id under RESULT_OK and finishes. Cancelling goes through onBackPressed instead. Clicks hide
 * ParentCollageActivity.bottomBar3, and onPause shows it again unless bottomBar2 is visible.
 */
package com.bramerel.in.photo.collage.floatingview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.ParentCollageActivity;

public class DecorateTextEditActivity extends Activity implements View.OnLayoutChangeListener{

	public static final String DEFAULT_TEXT = "AABBCC";
	public DecorateEditText editText;
	public ImageView cancelImage;
	public ImageView okImage;
	
	/**
	 * This stays -1 unless a non-empty "before" text arrives, and returnResult sends it back as
	 * "viewId" either way.
	 */
	public int targetViewId=-1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Orientation and smallest width are captured at creation so onConfigurationChanged has a
		// baseline to compare against.
		Configuration config = getResources().getConfiguration();
		initialOrientation = config.orientation;
		initialScreenWidthDp = config.smallestScreenWidthDp;

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// SOFT_INPUT_STATE_VISIBLE asks for the soft keyboard to be shown as the page opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
        this.setContentView(R.layout.edit_page);
		
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setTitle("");
		}
		
		editText = findViewById(R.id.etAddText);
		if (getIntent() != null && getIntent().getExtras() != null) {
			String before = getIntent().getExtras().getString("before");
			editText.setText("" + before);
		}

		editText.setOnClickListener(clickListener);
		// Back while the keyboard is open would normally only hide it. Here it is routed to the OK
		// path, so the text is returned and the page closes.
		editText.setKeyImeChangeListener(new DecorateEditText.KeyImeChangeListener() {
			@Override
			public void onKeyIme(int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					clickListener.onClick(okImage);
				}
			};
		});
		
		
		cancelImage = findViewById(R.id.ivCancel);
		okImage = findViewById(R.id.ivOK);
		
		cancelImage.setOnClickListener(clickListener);
		okImage.setOnClickListener(clickListener);
		
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle != null && !bundle.isEmpty()){
				String before = bundle.getString("before");
				if(before != null && !before.isEmpty()){
					// The view id is read only alongside non-empty text, so an empty "before"
					// leaves targetViewId at -1.
					targetViewId = bundle.getInt("viewId");
					 
					editText.setText(before);
				}
			}
		}
		
		
		// With select-all on focus, typing replaces the loaded text rather than appending to it.
		editText.setSelectAllOnFocus(true);
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		//小心oldBottom -bottom 存在值为0的偶然
        if(oldBottom!=0&&bottom!=0&&(oldBottom -bottom  >0x101023e ) ){ 
            // A drop in the bottom edge larger than the fixed threshold is reported as the
            // keyboard opening, and a matching rise is reported as closing; a zero on either side
            // skips both.
            Toast.makeText(this,
            		R.string.soft_keyboard_open, Toast.LENGTH_SHORT).show();	
        }
        else if(oldBottom!=0&&bottom!=0&&((bottom - oldBottom) >0x101023e)){  
            Toast.makeText(this,
            		R.string.soft_keyboard_close, Toast.LENGTH_SHORT).show();	
        }
		
	}
	
    public int initialOrientation;
	public int initialScreenWidthDp;
	/**
	 * The listener is created with the activity but reads cancelImage, okImage and editText only
	 * when clicked, by which time onCreate has assigned them.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == cancelImage.getId()) {
				onBackPressed();
			} else if(v.getId() == okImage.getId()) {
				passText(DecorateTextEditActivity.this, editText.getText().toString());
			}
			// This also runs for clicks on the edit field itself, which match neither icon, so
			// such a click only hides the bar.
			ParentCollageActivity.bottomBar3.setVisibility(View.INVISIBLE);
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
         
        // Recreate when the smallest screen width changes, unless the activity started in portrait
        if (initialScreenWidthDp != newConfig.smallestScreenWidthDp  && initialOrientation != Configuration.ORIENTATION_PORTRAIT) {
            recreate();
        }
    }

	private void returnResult(String text) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("after",text);
		bundle.putInt("viewId", targetViewId);
		intent.putExtras(bundle);
		// The caller receives "after" and "viewId" in this result once finish closes the page.
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	private static void passText(DecorateTextEditActivity textEditActivity,String text) {
		textEditActivity.returnResult(text);
	}
	@Override
	public void onPause() {
		// bottomBar3 is shown again only if it is currently hidden and bottomBar2 is not visible.
		if(ParentCollageActivity.bottomBar3.getVisibility() == View.INVISIBLE){
			if(ParentCollageActivity.bottomBar2.getVisibility()!=View.VISIBLE){
				
				ParentCollageActivity.bottomBar3.setVisibility(View.VISIBLE);
			}
		}
		super.onPause();
	}
	
}
