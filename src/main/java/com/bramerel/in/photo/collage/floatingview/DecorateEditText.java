/*
 * An EditText that forwards keys seen before the input method to an optional KeyImeChangeListener,
 * so the owner can react to Back while the soft keyboard is up.
 */
package com.bramerel.in.photo.collage.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class DecorateEditText extends EditText {

	public KeyImeChangeListener keyImeChangeListener;
	
	public DecorateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("haha");
		
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyImeChangeListener != null) {			
			keyImeChangeListener.onKeyIme(keyCode, event);
			// It returns false whether or not a listener is set, so the key still goes on to the
			// input method and normal handling.
			return false;
		} 
		
		return false;
	}

	public void setKeyImeChangeListener(
			KeyImeChangeListener keyImeChangeListener) {
		this.keyImeChangeListener = keyImeChangeListener;
	}

	public interface KeyImeChangeListener {
		void onKeyIme(int keyCode, KeyEvent event);
	}

}
