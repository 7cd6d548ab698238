/*
 * A CheckBox that shares the custom widgets' typeface and error-state scheme, with two
 * differences. On API levels below 17 it widens its left compound padding by the width of the
 * chk01_btn drawable. Its setError refreshes the drawable state only when the flag actually
 * changes.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.FontManager;

public class CustomCheckBox extends CheckBox {

	private static final int[] STATE_ERROR = { R.attr.state_error };
	
	private FontManager.FontStyles currentFontStyle;
	private FontManager.FontTextStyles currentTextStyle;
	
	private boolean error;

	public CustomCheckBox(Context context) {
		super(context);

		initializeComponent(context, null, 0);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeComponent(context, attrs, 0);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initializeComponent(context, attrs, defStyle);
	}

	private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
		if (!isInEditMode()) {
			// Font style
			currentFontStyle = CustomWidgetUtils.retrieveFontStyle(context, attrs, defStyle);
			
			// Text style
			if (currentTextStyle == null) {
				// The overridden setTypeface may already have set this during the superclass
				// constructor; the null check keeps that value.
				currentTextStyle = CustomWidgetUtils.retrieveTextStyle(attrs);			
			}
			
			// Apply typeface
			setCurrentTypeface();
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (isInEditMode()) {
			super.setTypeface(tf, style);
		} else {

			// Maps the style bits to a text style and discards tf, rebuilding the typeface from
			// the stored font style.
			currentTextStyle = CustomWidgetUtils.retrieveTextStyleFromInt(style);
			
			setCurrentTypeface();
		}
	}
	
	private void setCurrentTypeface() {
		Typeface typeface = CustomWidgetUtils.retrieveTypeface(getContext(), currentFontStyle, currentTextStyle);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public void setTextStyle(FontManager.FontTextStyles textStyle) {
		this.currentTextStyle = textStyle;
		
		setCurrentTypeface();
	}

	public void setFontStyle(FontManager.FontStyles fontStyle) {
		this.currentFontStyle = fontStyle;
		
		setCurrentTypeface();
	}

	@Override
	public int getCompoundPaddingLeft() {
		int padding = super.getCompoundPaddingLeft();
		
		// Below API 17 the width of the check square is added so the text starts after it; e.g. a
		// super padding of 10 px and a 32 px drawable give 42 px, and a null drawable adds 0.
		if (!isInEditMode() && Build.VERSION.SDK_INT < 17) {
			Drawable draw = this.getResources().getDrawable(R.drawable.chk01_btn);
			int widthSquare = 0;
			if(draw != null) {
				widthSquare = draw.getIntrinsicWidth();
			}	
			padding += widthSquare;
		}		

		return padding;
	}	
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;

		if (isInEditMode()) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {
			// Asks for one spare slot for state_error.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (error) {
				mergeDrawableStates(drawableState, STATE_ERROR);
			}
		}

		return drawableState;
	}

	public void setError(boolean error) {
		// Skipping unchanged values avoids needless rebuilds of the drawable state.
		if (this.error != error) {
			this.error = error;
			refreshDrawableState();
		}
	}

	public boolean isError() {
		return this.error;
	}
	
}
