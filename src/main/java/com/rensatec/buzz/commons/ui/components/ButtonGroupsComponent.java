/*
 * Fills a container with stacked groups of Btn03Component buttons described by ButtonDefinition
 * objects. Each list passed to setData forms one group, and each button's layout is chosen by its
 * position in its group (single, top, middle or bottom). The very first group gets separate top
 * variants from the later groups. Null definitions are skipped without breaking the positions, and
 * only the static methods are meant to be used.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

import java.util.List;

public class ButtonGroupsComponent extends BaseItem {

	public static final String TAG = ButtonGroupsComponent.class.getName();

	/**
	 * Private, so the class is only used through its static methods.
	 */
	private ButtonGroupsComponent() {
	}

	public static ViewGroup inflateView(Context context, ViewGroup parent) {
		return (ViewGroup) BaseItem.inflateView(context, parent, TAG, R.layout.component_button_groups);
	}

	@SuppressWarnings("unchecked")
	public static void setData(ViewGroup viewGroup, List<ButtonDefinition>... buttonDefinition) {
		if (viewGroup != null) {
			viewGroup.removeAllViews();

			if (buttonDefinition != null) {
				boolean areFirstButtons = true;
				for (List<ButtonDefinition> buttonDefinitions : buttonDefinition) {
					if (buttonDefinitions != null && buttonDefinitions.size() > 0) {
						boolean addedButtons = setData(viewGroup, buttonDefinitions, areFirstButtons);
						// Once one group has added buttons, the flag is false for all later
						// groups.
						areFirstButtons = areFirstButtons && !addedButtons ? true : false;
					}
				}
			}
		}
	}

	/**
	 * Returns true when the list holds at least one non-null definition. If the container has no
	 * context it adds nothing and returns false.
	 */
	private static boolean setData(ViewGroup viewGroup, List<ButtonDefinition> buttonDefinition,
								   boolean areTopButtons) {
		int buttonCount = 0;
		int buttonIndex = 0;

		Context context = viewGroup.getContext();
		if (context != null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// calculate button count
			for (ButtonDefinition definition : buttonDefinition) {
				// Nulls are left out of the count so positions use only real buttons. For example,
				// [A, null, B] gives a count of 2, so A uses a top layout and B the bottom one.
				buttonCount += definition != null ? 1 : 0;
			}

			for (ButtonDefinition definition : buttonDefinition) {
				if (definition != null) {

					// inflate layout
					Btn03Component btn;
					// A lone button uses the single layout. Otherwise index 0 is top and the last
					// index is bottom; only the single and top choices depend on whether this is
					// the first group.
					if (buttonCount == 1) {
						if (areTopButtons) {
							// Inflating with the parent but not attaching gives the button layout
							// params, which setButtonStyle01 needs.
							btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button, viewGroup, false);
						} else {
							btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button_not_first, viewGroup, false);
						}
					} else {
						if (buttonIndex == 0) {
							if (areTopButtons) {
								btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button_top, viewGroup, false);
							} else {
								btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button_top_not_first, viewGroup, false);
							}
						} else if (buttonIndex == buttonCount - 1) {
							btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button_bottom, viewGroup, false);
						} else {
							btn = (Btn03Component) layoutInflater.inflate(R.layout.component_button_middle, viewGroup, false);
						}
					}

					if (btn != null) {
						String title = definition.getTitle();
						String subtitle = definition.getSubtitle();

						btn.setId(definition.getId());
						btn.setTitle(title);
						btn.setSubtitle(subtitle);
						btn.setIcon(definition.getIconResourceId());

						// set style properly
						int styleType = definition.getStyleType();
						// Only TYPE_01 changes the height; TYPE_03 and other values keep the
						// height from the layout.
						switch (styleType) {
							case ButtonDefinition.TYPE_01:
								btn.setButtonStyle01();
								break;
						}

						// set on click listener if we have one
						View.OnClickListener listener = definition.getOnClickListener();
						if (listener != null) {
							btn.setOnClickListener(listener);
						}
						viewGroup.addView(btn);
						// Only buttons actually added advance the index, so the bottom check uses
						// the real position.
						buttonIndex++;
					}
				}
			}
		}

		return buttonCount > 0 ? true : false;
	}

	public static class ButtonDefinition {

		public static final int TYPE_01 = 1;
		public static final int TYPE_03 = 3;

		private int id;
		private String title;
		private String subtitle;
		private int iconResourceId;
		private View.OnClickListener listener;

		private int styleType;

		public ButtonDefinition(int id, View.OnClickListener listener, String title, int imageResourceId) {
			this(id, listener, title, imageResourceId, null);
		}

		public ButtonDefinition(int id, View.OnClickListener listener, String title, int imageResourceId, String subtitle) {
			// The style is chosen from the subtitle: none gives TYPE_01, any text gives TYPE_03.
			this(id, listener, title, imageResourceId, subtitle, TextUtils.isEmpty(subtitle) ? TYPE_01 : TYPE_03);
		}

		public ButtonDefinition(View.OnClickListener listener, String title, int imageResourceId, String subtitle) {
			this(-1, listener, title, imageResourceId, subtitle);
		}

		public ButtonDefinition(View.OnClickListener listener, String title, int imageResourceId) {
			this(-1, listener, title, imageResourceId, null);
		}

		public ButtonDefinition(int id, View.OnClickListener listener, String title, int imageResourceId, String subtitle,
								int styleType) {
			// Zero and negative ids are stored as -1.
			this.id = id > 0 ? id : -1;
			this.listener = listener;
			this.title = title;
			this.iconResourceId = imageResourceId;
			this.subtitle = subtitle;
			this.styleType = styleType;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public int getIconResourceId() {
			return iconResourceId;
		}

		public int getStyleType() {
			return styleType;
		}

		public View.OnClickListener getOnClickListener() {
			return listener;
		}
	}
}
