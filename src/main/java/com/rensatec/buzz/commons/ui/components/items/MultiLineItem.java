/*
 * Renders a Wrapper's list of strings into one TextView as bulleted lines, parsed as HTML.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensatec.buzz.commons.ui.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List item with multiple text lines
 *
 *
 */
public abstract class MultiLineItem extends BaseItem {

	private static final String BULLET_POINT_CODE = "\u25CF";

	/**
	 * Joins the items as bullet, space and text, with a <br /> tag between them. For ["Cash",
	 * "Cards"] this gives two bulleted lines. Items are not escaped, so any markup inside them is
	 * rendered. An empty list yields empty text.
	 */
	public static void setMultiLineText(final Wrapper wrapper, final TextView textView) {
		final StringBuilder stringBuilder = new StringBuilder();
		final List<String> filters = wrapper.getFilters();
		if (filters != null) {
			final int size = filters.size();
			String item;
			for (int i = 0; i < size; i++) {
				item = filters.get(i);
				if (i != 0) {
					stringBuilder.append("<br />");
				}
				stringBuilder.append(BULLET_POINT_CODE);
				stringBuilder.append(' ');
				stringBuilder.append(item);
			}
		}

		textView.setText(Html.fromHtml(stringBuilder.toString()));
	}

	public static class Wrapper {

		private ArrayList<String> filters;

		public List<String> getFilters() {
			if (filters == null) {
				filters = new ArrayList<String>();
			}
			return filters;
		}

		/**
		 * Replaces the previous contents. Null and empty strings are skipped, and so is a null
		 * array, so the list only ever holds non-empty items.
		 */
		public void setFilters(final String... filters) {
			if (this.filters == null) {
				this.filters = new ArrayList<String>();
			} else {
				this.filters.clear();
			}

			if (filters != null) {
				for (final String filter : filters) {
					if (!TextUtils.isEmpty(filter)) {
						this.filters.add(filter);
					}
				}
			}
		}
	}
}
