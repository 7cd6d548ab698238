/*
 * Shows an OptionMenu as a bottom-anchored action sheet with one button per item, and reports taps
 * to a listener. newInstance stores the menu in the arguments, and onCreate reads it back.
 * onCreateDialog then builds the window and calls invalidateOptionsItems, which clears
 * contentMenuLayout and rebuilds the buttons from optionMenu. Tapping outside the dialog or on the
 * options container dismisses it, while tapping a button only notifies the listener.
 */
package com.rensatec.buzz.commons.ui.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.widget.CustomWidgetUtils;

import java.util.List;

public class ContextualOptionsDialogFragment extends DialogFragment {
	
	/**
	 * Bundle key under which newInstance stores the serialized OptionMenu and setup reads it back;
	 * both sides must use this same key.
	 */
	private static final String BASE_MENU_ITEMS = "ContextualOptionsDialogFragment";
	
	private static final int PADDING_COMPOUND_DRAWABLES = 10;
	
	public interface ContextualOptionsListener {
		
		public void onContextualOptionTouched(final ContextualOptionsDialogFragment source, final OptionMenuItem option);
		
	}
	
	private LinearLayout contentMenuLayout;
	
	private OptionMenu optionMenu;
	
	private ContextualOptionsListener listener;
	
	/**
	 * Putting the menu in the arguments bundle rather than a field lets the framework hand it back
	 * to onCreate when it recreates the fragment, which is why OptionMenu must be Serializable.
	 */
	public static ContextualOptionsDialogFragment newInstance(final OptionMenu options) {
		final ContextualOptionsDialogFragment contextualOptions = new ContextualOptionsDialogFragment();
		final Bundle arguments = new Bundle();
		arguments.putSerializable(BASE_MENU_ITEMS, options);
		contextualOptions.setArguments(arguments);
		return contextualOptions;
	}

	/**
	 * The framework needs a public no-argument constructor to re-instantiate the fragment; all
	 * state comes from the arguments.
	 */
	public ContextualOptionsDialogFragment() {
		super();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(getArguments());
	}

	/**
	 * Without arguments, for example when built without newInstance, optionMenu stays null and the
	 * sheet shows no options.
	 */
	private void setup(final Bundle arguments) {
		if (arguments != null) {
			optionMenu = (OptionMenu) arguments.getSerializable(BASE_MENU_ITEMS);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetTheme);
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_contextual_options, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.ActionSheetAnimations);
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Width is the screen width minus the margin on both sides, e.g. a 1080 px screen with a
		// 24 px margin gives 1032 px; the height wraps the buttons.
		int withWithoutPadding = getResources().getDisplayMetrics().widthPixels -
				(getResources().getDimensionPixelSize(R.dimen.margin_contextual_options) * 2);
		dialogWindow.setLayout(withWithoutPadding, LayoutParams.WRAP_CONTENT);

		if (view != null) {
			final View optionsView = view.findViewById(R.id.contextualOptionsView);
			optionsView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		if (view != null) {
			contentMenuLayout = (LinearLayout) view.findViewById(R.id.contentMenuLayout);
		}
		// Must come after the contentMenuLayout lookup, because invalidateOptionsItems writes into
		// that layout.
		invalidateOptionsItems();
		return dialog;
	}
	
	/**
	 * Buttons are added in the order getAddedItems returns, sorted by each item's order value;
	 * when there is no FontManager they keep the default typeface.
	 */
	private void createDialogOptions() {
		if (optionMenu != null) {
			final List<OptionMenuItem> addedItems = optionMenu.getAddedItems();
			final FragmentActivity context = getActivity();
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			final Resources resources = getResources();
			Typeface typeFace = null;
			FontManager fontManager = CustomWidgetUtils.getFontManager(getActivity());
			if (fontManager != null) {
				typeFace = fontManager.getTypeFace(FontManager.FontStyles.HELVETICA_NEUE, FontManager.FontTextStyles.NORMAL);
			}
			for (int i = 0 ; i < addedItems.size() ; i++) {
				final OptionMenuItem optionMenuItem = addedItems.get(i);
				final Button btn = new Button(context);
				if (typeFace != null) {
					btn.setTypeface(typeFace);
				}
				btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				btn.setCompoundDrawablePadding(Tools.toPx(resources, PADDING_COMPOUND_DRAWABLES));
				btn.setText(optionMenuItem.getTitle());
				// An icon of 0 sets no left drawable, so items without an icon show text only.
				btn.setCompoundDrawablesWithIntrinsicBounds(optionMenuItem.getIcon(), 0, 0, 0);
				btn.setTextColor(resources.getColor(R.color.kmw));
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.toPx(resources, 16));
				btn.setBackgroundResource(R.drawable.background_as_option);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap never dismisses the dialog; with no listener set, it has no
						// effect.
						if (listener != null) {
							listener.onContextualOptionTouched(ContextualOptionsDialogFragment.this, optionMenuItem);
						}
					}
				});
				contentMenuLayout.addView(btn, params);
			}
		}
	}

	/**
	 * Clears before rebuilding so repeated calls do not duplicate buttons; it must not run before
	 * onCreateDialog, which is the only place contentMenuLayout is assigned.
	 */
	public void invalidateOptionsItems() {
		contentMenuLayout.removeAllViews();
		createDialogOptions();
	}

	/**
	 * The listener is not kept in the arguments, so after the fragment is recreated it is null
	 * until it is set again.
	 */
	public void setListener(ContextualOptionsListener listener) {
		this.listener = listener;
	}
	
}
