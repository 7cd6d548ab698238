/*
 * Builds a custom action bar that shows either a title and subtitle or a center image, plus left
 * and right rows of clickable menu items. The constructors inflate a layout into this view and
 * look up the widgets and containers that every later call uses. Items come from the listener: an
 * invalidate call empties a container and asks the listener for a fresh OptionMenu. Each item's
 * view is added with one shared set of layout params and reports clicks back through the same
 * listener. setListener must be called before the invalidate methods, or the containers are left
 * empty.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

import java.util.List;

public class BBVAActionBarCustomView extends LinearLayout {

	/**
	 * Callbacks that supply and receive the bar's items; onCreate...Items is only called when the
	 * matching has...OptionsItems returns true.
	 */
	public interface BBVAActionBarItemListener {
		void onActionBarItemClicked(OptionMenuItem item);
		OptionMenu onCreateActionBarLeftItems();
		boolean hasLeftOptionsItems();
		OptionMenu onCreateActionBarRightItems();
		boolean hasRightOptionsItems();
	}

	private CustomTextView titleTextView = null;
	private CustomTextView subTitleTextView = null;
	private ImageView centerImageView = null;

	private LinearLayout leftContainer = null;
	private List<OptionMenuItem> leftItems = null;
	private BBVAActionBarItemListener listener = null;
	private LinearLayout rightContainer = null;
	private List<OptionMenuItem> rightItems = null;
	/**
	 * One params object (minimum width, full height, weight 17) is shared by every item added to
	 * either container.
	 */
	private LayoutParams layoutParamsItems = null;

	public BBVAActionBarCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, R.layout.actionbar_main);
	}
	
	public BBVAActionBarCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.layout.actionbar_main);
	}

	public BBVAActionBarCustomView(Context context) {
		super(context);
		init(context, R.layout.actionbar_main);
	}

	public BBVAActionBarCustomView(Context context, final int resource) {
		super(context);
		init(context, resource);
	}

	private void init(Context context, final int resource) {
		// inflate this layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the layout's widgets children of this LinearLayout; any resource
		// passed to the two-argument constructor must also supply the ids looked up below.
		inflater.inflate(resource, this, true);

		// references to widgets
		titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
		subTitleTextView = (CustomTextView) findViewById(R.id.subTitleTextView);
		centerImageView = (ImageView) findViewById(R.id.centerImageView);
		leftContainer = (LinearLayout) findViewById(R.id.leftContainer);
		rightContainer = (LinearLayout) findViewById(R.id.rightContainer);

		// params layout items
		Resources res = context.getResources();
		int min = res.getDimensionPixelSize(R.dimen.actionbar_items_min_size);
		layoutParamsItems = new LayoutParams(min, LayoutParams.MATCH_PARENT, 17);
	}

	/**
	 * A negative gravity leaves the view's current gravity unchanged. Empty or null texts hide
	 * their view, and the center image is shown only when both are empty: for example ("Home",
	 * null, -1, -1) shows only the title and hides the image.
	 */
	public void setTitleAndSubtitle(final CharSequence title, final CharSequence subTitle, final int gravityTitle, final int gravitySubTitle) {
		boolean show = false;
		if (TextUtils.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			show = true;
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);

			if (gravityTitle >= 0)
				titleTextView.setGravity(gravityTitle);
		}

		if (TextUtils.isEmpty(subTitle)) {
			subTitleTextView.setVisibility(View.GONE);
		} else {
			show = true;
			subTitleTextView.setText(subTitle);
			subTitleTextView.setVisibility(View.VISIBLE);

			if (gravitySubTitle >= 0)
				subTitleTextView.setGravity(gravitySubTitle);
		}

		if (show)
			centerImageView.setVisibility(View.GONE);
		else
			centerImageView.setVisibility(View.VISIBLE);
	}

	public void setTitle(final CharSequence title) {
		setTitleAndSubtitle(title, null, -1, -1);
	}

	public void setTitle(final CharSequence title, final int gravityTitle) {
		setTitleAndSubtitle(title, null, gravityTitle, -1);
	}

	/**
	 * If the resource lookup throws NotFoundException, the image is hidden and the title and
	 * subtitle views are made visible again, whether or not they hold text.
	 */
	public void setCenterImage(int resId) {
		try {
			centerImageView.setImageResource(resId);

			centerImageView.setVisibility(View.VISIBLE);
			subTitleTextView.setVisibility(View.GONE);
			titleTextView.setVisibility(View.GONE);
		}
		catch (Resources.NotFoundException ex) {
			centerImageView.setVisibility(View.GONE);
			subTitleTextView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null bitmap switches back to the text views. A non-null bitmap changes no visibility, so
	 * it only appears if the image view is already visible.
	 */
	public void setCenterImage(Bitmap bmp) {
		centerImageView.setImageBitmap(bmp);

		if (bmp == null) {
			centerImageView.setVisibility(View.GONE);
			subTitleTextView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
		}
	}

	public void showActionBarItemsOnRight() {
		rightContainer.setVisibility(View.VISIBLE);
	}

	public void hideActionBarItemsOnRight() {
		// INVISIBLE rather than GONE, so the right container keeps its space in the bar.
		rightContainer.setVisibility(View.INVISIBLE);
	}

	public void invalidateActionBarItemsOnLeft() {
		// Clearing first keeps repeated invalidations from stacking duplicate item views.
		leftContainer.removeAllViews();
		createActionBarItemsOnLeftContainer();
	}

	public void invalidateActionBarItemsOnRight() {
		rightContainer.removeAllViews();
		createActionBarItemsOnRightContainer();
	}

	private void createActionBarItemsOnLeftContainer() {
		if (listener != null && listener.hasLeftOptionsItems()) {
			OptionMenu optionMenu = listener.onCreateActionBarLeftItems();
			if (optionMenu != null) {
				// When the listener returns no menu, leftItems keeps its previous list but the
				// container stays empty.
				leftItems = optionMenu.getAddedItems();
				createActionBarItemsOnContainer(true);
			}
		}
	}

	private void createActionBarItemsOnRightContainer() {
		if (listener != null && listener.hasRightOptionsItems()) {
			OptionMenu optionMenu = listener.onCreateActionBarRightItems();
			if (optionMenu != null) {
				rightItems = optionMenu.getAddedItems();
				createActionBarItemsOnContainer(false);
			}
		}
	}

	private void createActionBarItemsOnContainer(boolean isFromLeft) {

		List<OptionMenuItem> optionMenuItems;
		LinearLayout container;
		if (isFromLeft) {
			optionMenuItems = leftItems;
			container = leftContainer;
		} else {
			optionMenuItems = rightItems;
			container = rightContainer;
		}

		// An empty or null list adds nothing, so the container stays cleared.
		if (optionMenuItems == null || optionMenuItems.size() <= 0)
			return;
		Context c = getContext();

		for (int i = 0; i < optionMenuItems.size(); i++) {

			final OptionMenuItem optionMenuItem = optionMenuItems.get(i);
			View v = optionMenuItem.representableView(c);
			// These three item ids get fixed view ids so other code can find the views by resource
			// id. Other items keep whatever id representableView gave them.
			if (optionMenuItem.getId() == -1890) {
				v.setId(R.id.openMenu);
			}
			else if (optionMenuItem.getId() == 781659) {
				v.setId(R.id.btn_close);
			}
			else if (optionMenuItem.getId() == -198273981) {
				v.setId(R.id.btn_back);
			}
			String title = optionMenuItem.getTitle();
			// The item with id 781659 never gets a content description, and neither does an item
			// without a title.
			if (title != null && optionMenuItem.getId() != 781659) {
				v.setContentDescription(title);
			} else {
				v.setContentDescription(null);
			}

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read when the click happens, so it reaches whichever
					// listener is set at that time.
					listener.onActionBarItemClicked(optionMenuItem);
				}
			});

			container.addView(v, layoutParamsItems);
		}
	}

	public void setListener(BBVAActionBarItemListener listener) {
		this.listener = listener;
	}
}
