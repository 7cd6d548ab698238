/*
 * Compound button view showing a title, an optional subtitle and an icon, inflated from a fixed
 * layout into this LinearLayout. Title, subtitle and icon are read from XML attributes, or set
 * later through the setters. The subtitle view is hidden whenever its text is empty.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Btn03Component extends LinearLayout {

	protected CustomTextView titleTextView;
	protected CustomTextView subtitleTextView;
	protected ImageView imageView;

	protected Drawable icon;
	protected String titleText;
	protected String subtitleText;

	public static final String TAG = Btn03Component.class.getName();

	public Btn03Component(Context context) {
		super(context);
		initializeUI(context);
	}

	public Btn03Component(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initializing view attributes (title, subtitle, image)
		if (attrs != null) {
			// The BtnComponent attributes are read by position: index 0 is the title, 1 the
			// subtitle and 2 the icon. The array is recycled once they are read.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BtnComponent);
			if (typedArray != null) {
				titleText = typedArray.getString(0);
				subtitleText = typedArray.getString(1);
				icon = typedArray.getDrawable(2);
				typedArray.recycle();
			}
		}

		// Runs after the attributes are read so the fields below are filled. The one-argument
		// constructor leaves them null, which gives empty texts, no icon and a hidden subtitle.
		initializeUI(context);
	}

	protected void initializeUI(Context context) {
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_btn03, this, true);

		// initialize references to widgets
		titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
		subtitleTextView = (CustomTextView) findViewById(R.id.subtitleTextView);
		imageView = (ImageView) findViewById(R.id.imageView);

		titleTextView.setText(titleText);
		subtitleTextView.setText(subtitleText);
		imageView.setImageDrawable(icon);

		// default visibility
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setSubtitle(String subtitle) {
		subtitleTextView.setText(subtitle);
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	public void setIcon(int iconResourceId) {
		imageView.setImageResource(iconResourceId);
	}

	/**
	 * Changes only the height of existing layout params. If the view has none yet, for example
	 * before it gets a parent, nothing happens.
	 */
	protected void setButtonStyle01() {
		Context context = getContext();
		Resources resources = context != null ? context.getResources() : null;

		if (resources != null) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = resources.getDimensionPixelSize(R.dimen.button01_height);
			}
		}
	}
}
