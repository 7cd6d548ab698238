/*
 * Shows a dismissible bubble whose text and left icon come from a WalletBubble configuration, and
 * forwards taps to a WalletBubbleListener. Both constructors inflate component_wallet_bubble, and
 * setNotificationData then fills the views and wires the clicks. Tapping the text reports a click;
 * tapping the close image reports a dismissal.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.WalletBubbleItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.PublicConfiguration;

public class WalletBubbleComponent extends LinearLayout {
	public static final String TAG = WalletBubbleComponent.class.getName();

	protected CustomTextView bubbleTextView;
	protected ImageView closeImageView;
	
	/**
	 * Read at click time, so the listener set most recently receives the events. When it is null,
	 * clicks do nothing.
	 */
	private WalletBubbleItem.WalletBubbleListener listener;
	
	public WalletBubbleComponent(Context context, WalletBubbleItem.WalletBubbleListener listener) {
		super(context);
		this.listener = listener;
		
		initializeUI(context);
	}

	/**
	 * Leaves the listener null until setNotificationData supplies one.
	 */
	public WalletBubbleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initializeUI(context);
	}

	protected void initializeUI(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_wallet_bubble, this, true);

		this.bubbleTextView = (CustomTextView) findViewById(R.id.bubbleTextView);
		this.closeImageView = (ImageView) findViewById(R.id.closeImageView);
	}

	/**
	 * Replaces the listener every time, even with null, and re-attaches both click handlers
	 * whether or not walletBubble is null. A null description shows empty text; any other
	 * description is parsed as HTML.
	 */
	public void setNotificationData(PublicConfiguration.WalletBubble walletBubble, WalletBubbleItem.WalletBubbleListener listener){
		this.listener = listener;
		if(walletBubble != null) {
			final String description = walletBubble.getDescription();
			bubbleTextView.setText(description == null ? "" : Html.fromHtml(description));
			final Drawable image = walletBubble.getImageDrawable();

			// A null image leaves any earlier left drawable in place.
			if(image != null) {
				bubbleTextView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
			}
		}

		bubbleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okClicked();
			}
		});
		closeImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked();
			}
		});
	}

	private void okClicked(){
		if(listener != null){
			listener.walletBubbleClicked();
		}
	}

	private void cancelClicked(){
		if(listener != null){
			listener.walletBubbleDismissed();
		}
	}

}
