/*
 * Holds one menu entry's id, position, title and icon resource, set through chainable builder
 * methods or plain setters. Items sort by order alone, while equals and hashCode compare all four
 * fields. representableView turns the entry into a text button or an image button.
 */
package com.rensatec.buzz.commons.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;

import java.io.Serializable;

public class OptionMenuItem implements Comparable<OptionMenuItem>, Serializable {
	
	private static final long serialVersionUID = -2496332827928442126L;

	private int id;

	private int order;
	
	private String title;
	
	/**
	 * 0 means no icon; representableView and the options dialog both treat it that way.
	 */
	private int icon = 0;

	/**
	 * Outside this package only subclasses can call this; OptionMenu.newMenuItem is what creates
	 * entries.
	 */
	protected OptionMenuItem() {
		super();
	}
	
	public OptionMenuItem id(int value) {
		this.id = value;
		return this;
	}
	
	public OptionMenuItem order(int value) {
		this.order = value;
		return this;
	}
	
	public OptionMenuItem title(String value) {
		this.title = value;
		return this;
	}
	
	public OptionMenuItem icon(int value) {
		this.icon = value;
		return this;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public View representableView(Context context) {
		View result;
		// With no icon it builds a text Button; otherwise it builds an ImageButton that shows only
		// the icon, with the title kept as the content description.
		if (icon == 0) {
			Button b = new Button(context);
			b.setText(title);
			b.setContentDescription(title);
			result = b;
		} else {
			ImageButton imB = new ImageButton(context);
			imB.setImageResource(icon);
			imB.setContentDescription(title);
			result = imB;
		}
		result.setBackgroundResource(R.drawable.background_menu_items);
		return result;
	}
	
	@Override
	public int compareTo(OptionMenuItem another) {
		// Compares order only, so two items with the same order compare as 0 even when equals is
		// false; e.g. orders 2 and 5 give a negative result.
		return Integer.valueOf(order).compareTo(Integer.valueOf(another.getOrder()));
	}

	@Override
	public int hashCode() {
		// Combines the same fields that equals checks, so equal items hash alike; a null title
		// contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + icon;
		result = prime * result + id;
		result = prime * result + order;
		result = prime * result
				+ ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		OptionMenuItem other = (OptionMenuItem) obj;
		if (icon != other.icon) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (order != other.order) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}

}
