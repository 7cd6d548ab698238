package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.rensatec.buzz.commons.ui.widget.CustomButton;

/**
 * Button that keeps a checked state and shows it through the state_checked drawable state (the
 * sliding menu marks the selected option with it).
 */
public class CheckableButton extends CustomButton implements Checkable {

	private static final int[] STATE_CHECKED = { android.R.attr.state_checked };

	private boolean checked;

	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// The extra slot holds STATE_CHECKED when it is merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, STATE_CHECKED);
		}
		return drawableState;
	}
}
