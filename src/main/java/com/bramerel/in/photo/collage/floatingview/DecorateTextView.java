/*
 * A TextView that renders its text in one of two modes chosen by orientationType. Mode 1 leaves
 * layout and drawing to TextView and only sets anti-aliasing, fill, colour and a shadow on
 * TextView's own paint before drawing. Mode 2 keeps the text in its own field and lays it out as
 * vertical columns read right to left, one character per row. In that mode adjustSize shrinks the
 * size in half-unit steps until the columns fit both limits, then resizes the view. Changes to
 * text, typeface or size re-run that fitting in mode 2.
 */
package com.bramerel.in.photo.collage.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.in.photo.collage.ImageUtils;
import com.bramerel.in.photo.collage.R;

public class DecorateTextView extends TextView {
	public transient final static String TAG = DecorateTextView.class.getSimpleName();
	
	/**
	 * In vertical mode, a text ending in one of these characters gets 15 extra pixels of measured
	 * height.
	 */
	public transient final static char[] DESCENDER_CHARS = new char[]{'q','y','p','g','j'};
	
	/**
	 * 1 selects horizontal TextView drawing, and any other value takes the vertical path in onDraw
	 * and onMeasure; initPaints handles only 1 and 2.
	 */
	public int orientationType = 1;
	
	/**
	 * This scales the text size in adjustSize and the shadow offsets when drawing.
	 */
	public float saveScale = 1f;
	public String text = "";
	public int textHeight = 0;
	public int currentX = 0;
	public int currentY = 0;
	public int textWidth = 0;
	public int textLength = 0;
	public int lastWidth = 0;
	public float textSize = 0f;
	public float strokeWidth = -1f;
	public int maxHeightLimit;
	public int maxWidthLimit;
	

	public Paint mainPaint;
	public Paint strokePaint;
	public Paint textPaint;
	
	public Paint helperPaint;
	
	
	public int shadowColor;
	public float shadowRadius;
	public float shadowDx;
	public float shadowDy;
	public Integer strokeColor;
	public int columnWidth;
	
	public int textColor;
	public int lineCount;
	public int lineHeight = 0;
	
	/**
	 * Unlike the two-argument constructor, this one and the three-argument one set up no paints;
	 * they stay null until setOrientationType or initPaints runs.
	 */
	public DecorateTextView(Context context) {
		super(context);
	}

	public DecorateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(1);
	}

	public DecorateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Copies this view's text size and the paint's typeface into a throwaway TextView and sums its
	 * per-character widths; a null paint gives 0.
	 */
	public float measureTextWidth(Paint paint, String text) {
		if(paint == null) {
			return 0;	
		}
		
		float sum = 0;
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		tv.setTypeface(paint.getTypeface());
		tv.getPaint();
		
		if(text != null && text.length() > 0) {
			final int textLength = text.length();
			final float[] widths = new float[textLength];
			tv.getPaint().getTextWidths(text, widths);
			for(int i = 0; i < textLength; i++) {
				sum += widths[i];
			}
		}
		return sum;
	}
	
	/**
	 * In mode 1 this returns the widest newline-separated line, so "ab\nlonger" gives the width of
	 * "longer". Other modes return 0.
	 */
	public float getTextMaxWidth() {
		float sum = 0;
		if(orientationType == 1) {
			String[] textArray = getText().toString().split("\\n");
			if (textArray == null || textArray.length <= 0) {
				return sum;
			}
			sum = measureTextWidth(mainPaint, textArray[0]);
			for (int i = 0; i < textArray.length; i++) {
				float width = measureTextWidth(mainPaint, textArray[i]);
				if (sum < width) {
					sum = width;
				}
			}
		}
		return sum;
	}
	
    @Override
    public void onDraw(Canvas canvas) {
 
        if (orientationType == 1) {
            drawHorizontal(canvas);        
        } else {
            drawVertical(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        if (orientationType == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {	
        	
	        int height = measureSize(heightMeasureSpec);
        	
        	// Empty text has no last character, so it adds no descender height.
        	char descenderChar = textLength > 0 ? text.charAt(textLength-1) : 0;
        	// DESCENDER_CHARS has no repeats, so at most one 15-pixel bump is added.
        	for(int i = 0; i < DESCENDER_CHARS.length ; i++){
        		if(DESCENDER_CHARS[i] == descenderChar) {
        			height+=15;
        		}
        	}
        	
	        // adjustSize always leaves textWidth above zero, because there is at least one column
	        // of two or more pixels. So the measure call inside it does not come back here.
	        if ( this.textWidth == 0 ) {
	        	adjustSize();
	        }
	        
	    	setMeasuredDimension(textWidth, height);
			
			if ( lastWidth != getWidth() ) {				
				lastWidth = getWidth();
			}  
        }
    }
     
    
    
    /**
     * 竖排布局时，需要重新计算实际宽高
     */
    private void adjustSize() {
        // Each failed fit lowers textSize by 0.5 and recomputes everything from this line.
        textPaint.setTextSize(textSize*saveScale);
        
        textPaint.setTextAlign(Paint.Align.CENTER);
        float[] widths = new float[1];
        textPaint.getTextWidths("正", widths);
        
        
        // The column is one CJK glyph's width plus 10% and 2 px, rounded up: a 40 px glyph gives
        // ceil(46.0) = 46.
        columnWidth = (int) Math.ceil(widths[0] * 1.1 + 2);
        lineHeight = (int) textPaint.getFontSpacing();
        lineCount = 0;
        int hcl = 0;
        //得到height
        hcl = maxLineLength(this.text);
        
        // Each character takes one row, so 5 characters at 30 px need 150 px, and a 140 px limit
        // forces a smaller size. Empty text (hcl 0) leaves textHeight unchanged.
        if(hcl!=0&&(hcl*lineHeight)>maxHeightLimit){
        	this.textSize = this.textSize-0.5f;
        	adjustSize();
        	return;
        }else if(hcl!=0){        	
        	textHeight=(hcl*lineHeight);
        }
        
        // One extra column is reserved, so "ab\ncd" gives 2 + 1 = 3 columns, or 138 px at a 46 px
        // column.
        lineCount=countLines(this.text);
        
        lineCount++;
        textWidth = lineCount * columnWidth;
        
        if(textWidth>maxWidthLimit){
        	this.textSize = this.textSize-0.5f;
        	adjustSize();
        	return;
        }else{
        	// Once both limits fit, the field returns to the default size while textPaint keeps
        	// the size that fitted, so the next fit starts from the default again.
        	this.textSize = ImageUtils.dpToPx(getContext(),
					getResources().getInteger(R.integer.decorate_text_default_size));
        }

        // The cast below requires RelativeLayout.LayoutParams.
        this.measure(textWidth,textHeight);
        this.layout(getLeft(), getTop(), getLeft()+textWidth, getTop()+textHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lp.width = textWidth;
        lp.height = textHeight;
        requestLayout(); 
    }

	private int measureSize(int measureSpec) {
		int result = 0;
		
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 500 if no bounds are specified.
			result = 500;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}
    
	/*
	 * 这里是当为竖排时候的画法
	 */
	private void drawVertical(Canvas canvas) {
		// Drawing starts in the rightmost column, and each newline or overflow moves one column
		// left.
		currentY = 0;
		currentX = (textWidth - columnWidth);
		for(int i  = 0; i < textLength; i++) {
			char phrase = text.charAt(i);
			
			if(phrase == '\n') {
				currentX -= columnWidth;
				currentY = 0;
			} else {
				
				// currentY is the row's baseline, so the first character sits one lineHeight down
				// rather than at 0.
				currentY += (lineHeight);
				
				
				if(currentY > textHeight) {
					currentX -= columnWidth;
					currentY = 0;
					i--;//超出高度，换到下一列重画该字符
				} else {
				
				
					
		            // strokePaint is recopied from textPaint for each character, picking up its
		            // current size, typeface, alignment and shadow before being made transparent.
		            strokePaint.set(textPaint);
					
					
					//如果是产生阴影使用这段逻辑
					strokePaint.setStrokeWidth(0);
		            strokePaint.setColor(Color.TRANSPARENT);
					this.textPaint.setStrokeJoin(Paint.Join.ROUND);
					strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

					Paint.FontMetrics fm = strokePaint.getFontMetrics();
					
					float top = fm.bottom - fm.top;
					// The baseline is lifted by a quarter of this value: with top -40 and bottom
					// 10 it is (25 - 10) / 4 = 3.75 px.
					float lpery = (top)/2 - fm.bottom;
					this.textPaint.setShadowLayer(shadowRadius, shadowDx * saveScale, shadowDy * saveScale, shadowColor);
						
					canvas.drawText(String.valueOf(phrase), currentX, currentY - lpery/4, strokePaint);

					fm = this.textPaint.getFontMetrics();
					top = fm.bottom - fm.top;
					lpery = (top)/2 - fm.bottom;
					this.textPaint.setColor(this.textColor);
					canvas.drawText(String.valueOf(phrase), currentX, currentY - lpery/4, this.textPaint);
				}
			}
		}
	}
		
	/**
	 * split drops trailing empty strings, so "\n\n" yields an empty array and returns 1, while ""
	 * yields [""] and returns 0.
	 */
	private int maxLineLength(String text){
		if(text==null){
			return 0;
		}
		String []tmp = text.split("\\n");
		if(tmp==null){
			return 0;
		}else if(tmp.length>0){    			  
			//字符串长度测试
			int maxLineLength=tmp[0].length();
			for(int i=0;i<tmp.length;i++){
				if(maxLineLength<tmp[i].length()){
					maxLineLength=tmp[i].length();
				}
			}
			return maxLineLength;
		}else if(tmp.length==0){
			return 1;
		}
		return 0;							
	}
	
	/**
	 * This follows the same split rules: "ab\ncd" gives 2, "ab\n" gives 1 because the trailing
	 * empty line is dropped, and "\n" gives 1.
	 */
	private int countLines(String text){
		if(text==null){
			return 0;
		}
		String []tmp = text.split("\\n");
		if(tmp==null){
			return 0;
		}else if(tmp.length>0){    			 
			return tmp.length;
		}else if(tmp.length==0){
			return 1;
		}
		return 0;							
	}
	
	
	@SuppressLint("WrongCall")
	private void drawHorizontal(Canvas canvas) {
		// In mode 1, mainPaint is TextView's own paint, so these settings and the shadow change
		// what super.onDraw renders.
		mainPaint.setDither(true);
		mainPaint.setAntiAlias(true);
		mainPaint.setSubpixelText(true);
		
		int currentTextColor = getTextColors().getDefaultColor();
		
		mainPaint.setShadowLayer(shadowRadius, shadowDx * saveScale, shadowDy * saveScale, shadowColor);
		
		setTextColor(currentTextColor);
		
		mainPaint.setStrokeWidth(0);
		mainPaint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
	}
    
	/**
	 * Both modes record the limit for adjustSize, but only mode 1 passes it on to TextView.
	 */
	public void setMaxWidth(int maxWidth) {
	    if(orientationType == 1) {
		this.maxWidthLimit = maxWidth;
		 super.setMaxWidth(maxWidth);	
	    } else {
		this.maxWidthLimit = maxWidth;
	    }
	}
    
	@Override
	public int getMaxWidth() {
	    if(orientationType == 1) {
		return super.getMaxWidth();
	    }
		
	    return this.maxWidthLimit;
	}
	
	public void setMaxHeight(int maxHeight) {
		if(orientationType == 1) {
		    this.maxHeightLimit = maxHeight;
		    super.setMaxHeight(maxHeight);	
		} else {
		    this.maxHeightLimit = maxHeight;
		}
	}
	
	@Override
	public int getMaxHeight() {
		if(orientationType == 1) {
		    return super.getMaxHeight();
		}
			
		return this.maxHeightLimit;
	}

	/**
	 * In mode 2 the size itself is not stored. A size larger than the paint's current size re-runs
	 * adjustSize, and only once a height has been measured.
	 */
	public void setTextSize(int unit, float size) {
		
		if(orientationType == 1) {
		    super.setTextSize(unit, size);		    
		} else {
		    if(size > textPaint.getTextSize() && textHeight > 0) {
			adjustSize();				
		    }
		}
		
     }
	
	public void setOrientationType(int orientationType) {
	    // The field changes before initPaints, so its setText("") takes the new mode's path.
	    this.orientationType = orientationType;
	    initPaints(orientationType);
	}
	
	
	/**
	 * Each mode resets textSize to the default dp size in pixels, takes TextView's own paint as
	 * its main paint, drops the other mode's paints, then clears the text and hint.
	 */
	public void initPaints(int orientationType) {
	    if ( orientationType == 1 ) {
		textSize = ImageUtils.dpToPx(getContext(),
		getResources().getInteger(R.integer.decorate_text_default_size));

		if (mainPaint == null) {
		    mainPaint = this.getPaint();
		}


		if (helperPaint == null) {
		    helperPaint = new Paint();
		}


		if (textPaint != null) {
		    textPaint = null;
		}

		if(strokePaint != null){
		    strokePaint = null;
		}
	    } else if (orientationType == 2) {
		textSize = ImageUtils.dpToPx(getContext(),
			getResources().getInteger(R.integer.decorate_text_default_size));

		if (textPaint == null) {
		    textPaint = this.getPaint();
		}
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);

		if(strokePaint == null){
		    strokePaint = new Paint();
		}
		if (mainPaint != null) {
		    mainPaint = null;
		}
		if (helperPaint != null) {
		    helperPaint = null;
		}

	    }
	    // In mode 2 this also resets the stored text and textLength to empty and 0.
	    this.setText("");
	    this.setHint("");
	}
	

	public int getOrientationType() {
		return orientationType;
	}
	
	public Integer getStrokeColor() {
		return strokeColor;
	}

	public void setStroke(float width, Integer color){
		strokeWidth = width;
		strokeColor = color;
	}
	
	public void setBackground(Drawable background) {
		super.setBackground(background);
		postInvalidate();
		
	}
	
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		postInvalidate();
	}
	
	/**
	 * In mode 2 a different typeface instance is put on textPaint and the layout refitted; passing
	 * the same instance skips the refit.
	 */
	public void setTypeface(Typeface tf, int style) {
		if(orientationType == 2) {
			if(tf != textPaint.getTypeface()) {
				textPaint.setTypeface(tf);
				adjustSize();
			}
		}
		super.setTypeface(tf, style);
		postInvalidate();
	}
	
	public void setTypeface(Typeface tf) {
		if(orientationType == 2) {
			if(tf != textPaint.getTypeface()) {
				textPaint.setTypeface(tf);
				adjustSize();
			}
		}
		super.setTypeface(tf);
		postInvalidate();
	}
	
	@Override
	public CharSequence getText() {
		
		if(orientationType == 1) { 
			return super.getText();
		}
		
		return text;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Mode 2 refits only once textHeight is known, so text set before the first vertical
		// measure is sized in onMeasure.
		if(orientationType == 1) {	
			this.text = text.toString();			
			super.setText(text, type);			
		} else {
			this.text = text.toString();
			textLength = text.length();
			
			if(textHeight > 0) {
				adjustSize();				
			}			
		}
	}
	

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		super.setTextColor(textColor);
		
	}
	/**
	 * Radius, dx, dy and colour are packed as floats in this order, and setShadow reads them back
	 * in the same order.
	 */
	public float[] getShadowInfo() {
		return new float[] { 
			shadowRadius, 
			shadowDx, 
			shadowDy, 
			shadowColor
		};
	}
	
	public void setShadow(float[] shadowInfo) {
		applyShadow(
			shadowInfo[0], 
			shadowInfo[1], 
			shadowInfo[2], 
			(int)shadowInfo[3]
		);
	}
	@Override
	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		postInvalidate();
	}
	
	@Override
	public float getShadowRadius() {
		return shadowRadius;
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
		postInvalidate();
	}
	
	public void setShadowOffset(float shadowDx, float shadowDy) {
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
		postInvalidate();
	}
	
	/**
	 * Drawing multiplies dx and dy by saveScale, so a dx of 2 at a scale of 1.5 draws a 3 px
	 * offset.
	 */
	public void applyShadow(float radius, float dx, float dy, int color) {
		 setShadowRadius(radius);
		 setShadowOffset(dx, dy);
		 setShadowColor(color);
	}
	/**
	 * This does not redraw or refit; the new scale takes effect at the next adjustSize or draw.
	 */
	public void setSaveScale(float saveScale) {
		this.saveScale = saveScale;
	}
	
	
}
