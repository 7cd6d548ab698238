/*
 * Builds title/value rows and appends them to a LinearLayout. The public add* overloads turn a
 * text, date, integer, amount or rate into a display string. They resolve the title from a string
 * resource when given an id, and skip the row when the value is missing unless addEvenWithoutValue
 * is true. Overloads without an importance argument derive one from the lengths of the title and
 * value, while the last group takes it from the caller. Every path ends in the six-argument
 * createComponent, which inflates a row for the requested type, fills it by importance and appends
 * it.
 */
package com.rensatec.buzz.commons.ui.components.items.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;

import java.util.Date;

/**
 * LstDat component utilities library.
 */
public class LstDatGenerator {

	public static final String TAG = "LstDatGenerator";

	/** No background for the components. */
	public static final int TYPE_NO_BACKGROUND = 0;

	/** LstDat01 components. */
	public static final int TYPE_01 = 1;

	/** LstDat03 components. */
	public static final int TYPE_03 = 3;

	/** Title is the most important field. */
	public static final int IMPORTANT_FIELD_TITLE = 0;
	/** Value is the most important field. */
	public static final int IMPORTANT_FIELD_VALUE = 1;
	/** Both fields are equally important. */
	public static final int IMPORTANT_FIELD_BOTH = 2;


	// -----------------------------------------------------------------------------------
	// Generators
	// -----------------------------------------------------------------------------------

	public static void addText(int type, Context context, LinearLayout layout, int titleId, String value) {
		// A null context adds nothing, because the resource id cannot be turned into a title.
		if (context != null) {
			Resources resources = context.getResources();
			// If getResources returns null, the row is still built, with a null title.
			addText(type, context, layout, resources != null ? resources.getString(titleId) : null, value);
		}
	}

	public static void addText(int type, Context context, LinearLayout layout, String title, String value) {
		// Defaults addEvenWithoutValue to true, so a row is added even for a null or empty value.
		addText(type, context, layout, title, value, true);
	}

	public static void addText(int type, Context context, LinearLayout layout, int titleId, String value, boolean addEvenWithoutValue) {
		if (context != null) {
			Resources resources = context.getResources();
			addText(type, context, layout, resources != null ? resources.getString(titleId) : null, value, addEvenWithoutValue);
		}
	}

	public static void addText(int type, Context context, LinearLayout layout, String title, String value, boolean addEvenWithoutValue) {
		// TextUtils.isEmpty counts both null and "" as missing, so with the flag false either one
		// suppresses the row.
		if (addEvenWithoutValue || !TextUtils.isEmpty(value)) {
			createComponent(type, context, layout, title, value);
		}
	}

	public static void addDate(int type, Context context, LinearLayout layout, int titleId, Date date) {
		if (context != null) {
			Resources resources = context.getResources();
			addDate(type, context, layout, resources != null ? resources.getString(titleId) : null, date);
		}
	}

	public static void addDate(int type, Context context, LinearLayout layout, String title, Date date) {
		addDate(type, context, layout, title, date, true);
	}

	public static void addDate(int type, Context context, LinearLayout layout, int titleId, Date date, boolean addEvenWithoutValue) {
		if (context != null) {
			Resources resources = context.getResources();
			addDate(type, context, layout, resources != null ? resources.getString(titleId) : null, date, addEvenWithoutValue);
		}
	}

	public static void addDate(int type, Context context, LinearLayout layout, String title, Date date, boolean addEvenWithoutValue) {
		if (addEvenWithoutValue || date != null) {
			// When the flag is true the date may still be null at this point, and it goes to
			// Tools.formatDate as is.
			String value = Tools.formatDate(date);
			createComponent(type, context, layout, title, value);
		}
	}

	public static void addInt(int type, Context context, LinearLayout layout, int titleId, Integer value) {
		if (context != null) {
			Resources resources = context.getResources();
			addInt(type, context, layout, resources != null ? resources.getString(titleId) : null, value);
		}
	}

	public static void addInt(int type, Context context, LinearLayout layout, String title, Integer value) {
		addInt(type, context, layout, title, value, true);
	}

	public static void addInt(int type, Context context, LinearLayout layout, int titleId, Integer value, boolean addEvenWithoutValue) {
		if (context != null) {
			Resources resources = context.getResources();
			addInt(type, context, layout, resources != null ? resources.getString(titleId) : null, value, addEvenWithoutValue);
		}
	}

	public static void addInt(int type, Context context, LinearLayout layout, String title, Integer value, boolean addEvenWithoutValue) {
		if (addEvenWithoutValue || value != null) {
			// A null Integer becomes a null string rather than being unboxed, which would throw a
			// NullPointerException.
			String valueString = value != null ? Integer.toString(value) : null;
			createComponent(type, context, layout, title, valueString);
		}
	}

	public static void addAmount(int type, Context context, LinearLayout layout, int titleId, Double amount, String currency) {
		if (context != null) {
			Resources resources = context.getResources();
			addAmount(type, context, layout, resources != null ? resources.getString(titleId) : null, amount, currency);
		}
	}

	public static void addAmount(int type, Context context, LinearLayout layout, String title, Double amount, String currency) {
		addAmount(type, context, layout, title, amount, currency, true);
	}

	public static void addAmount(int type, Context context, LinearLayout layout, int titleId, Double amount, String currency, boolean addEvenWithoutValue) {
		if (context != null) {
			Resources resources = context.getResources();
			addAmount(type, context, layout, resources != null ? resources.getString(titleId) : null, amount, currency, addEvenWithoutValue);
		}
	}

	public static void addAmount(int type, Context context, LinearLayout layout, String title, Double amount, String currency, boolean addEvenWithoutValue) {
		if (addEvenWithoutValue || amount != null) {
			// The currency goes along with the amount to Tools.formatAmount, even when the amount
			// is null and the flag forced the row.
			String value = Tools.formatAmount(amount, currency);
			createComponent(type, context, layout, title, value);
		}
	}

	public static void addRate(int type, Context context, LinearLayout layout, int titleId, Double rate) {
		if (context != null) {
			Resources resources = context.getResources();
			addRate(type, context, layout, resources != null ? resources.getString(titleId) : null, rate);
		}
	}

	public static void addRate(int type, Context context, LinearLayout layout, String title, Double rate) {
		addRate(type, context, layout, title, rate, true);
	}

	public static void addRate(int type, Context context, LinearLayout layout, int titleId, Double rate, boolean addEvenWithoutValue) {
		if (context != null) {
			Resources resources = context.getResources();
			addRate(type, context, layout, resources != null ? resources.getString(titleId) : null, rate, addEvenWithoutValue);
		}
	}

	public static void addRate(int type, Context context, LinearLayout layout, String title, Double rate, boolean addEvenWithoutValue) {
		if (addEvenWithoutValue || rate != null) {
			// As with dates, a null rate reaches Tools.formatRate when addEvenWithoutValue is
			// true.
			String value = Tools.formatRate(rate);
			createComponent(type, context, layout, title, value);
		}
	}

	/**
	 * Used as a percentage of the longer of title and value, since it is divided by 100 below.
	 */
	private static final int DELTA = 42;
	private static void createComponent(int type, Context context, LinearLayout layout, String title, String value) {
		int mostImportantField;
		// Null title or value counts as length 0, so the comparison below always has numbers to
		// work with.
		int titleLength = title != null ? title.length() : 0;
		int valueLength = value != null ? value.length() : 0;
		int maxLength = Math.max(titleLength, valueLength);
		// Example: title "Name" (4) and a 13-character value give max 13 and delta 5.46, and 4 <
		// 5.46 picks VALUE. A 20-character title with a value of 2 gives delta 8.4, and 20 > 11.6
		// picks TITLE. A title of 5 with a value of 10 gives delta 4.2, and 5 lies between 4.2 and
		// 5.8, so it picks BOTH.
		float deltaLength = (maxLength * DELTA) / 100.0f;
		// The title is short next to the longer field, so the value gets the room.
		if (titleLength < deltaLength) {
			mostImportantField = IMPORTANT_FIELD_VALUE;
		} else if (titleLength > (maxLength - deltaLength)) {
			// The title reaches within delta of the longest length, so in practice it is the
			// longer field and gets the room. If both are empty, max and delta are 0, neither test
			// holds, and BOTH is used.
			mostImportantField = IMPORTANT_FIELD_TITLE;
		} else {
			mostImportantField = IMPORTANT_FIELD_BOTH;
		}
		createComponent(type, context, layout, title, value, mostImportantField);
	}


	// -----------------------------------------------------------------------------------
	// Generators complete
	// -----------------------------------------------------------------------------------

	private static void createComponent(int type, Context context, LinearLayout layout, String title, String value, int mostImportantField) {
		// A null layout adds nothing, and nothing is inflated either.
		if (layout != null) {

			View view = null;

			// A type other than the three constants leaves view null, so nothing is appended
			// below.
			switch (type) {

				case TYPE_01:
				// TYPE_NO_BACKGROUND reuses the LstDat01 row and only differs by clearing the
				// background afterwards.
				case TYPE_NO_BACKGROUND:
					view = LstDat01Item.inflateView(context, layout);

					// TITLE, VALUE and BOTH map to the three setter variants, and any other
					// importance value falls through to the variable/variable setter.
					if (mostImportantField == IMPORTANT_FIELD_TITLE) {
						LstDat01Item.setVariableTitleShortValue(view, title, value);
					} else if (mostImportantField == IMPORTANT_FIELD_VALUE) {
						LstDat01Item.setShortTitleVariableValue(view, title, value);	
					} else {
						LstDat01Item.setVariableTitleVariableValue(view, title, value);
					}

					if (type == TYPE_NO_BACKGROUND) {
						// Passing null clears the background that the inflated LstDat01 row came
						// with.
						ToolsDeprecation.setBackground(view, null);
					}
					break;


				case TYPE_03:
					view = LstDat03Item.inflateView(context, layout);
					// LstDat03 rows keep their background, so there is no TYPE_NO_BACKGROUND
					// variant for this layout.
					if (mostImportantField == IMPORTANT_FIELD_TITLE) {
						LstDat03Item.setVariableTitleShortValue(view, title, value);
					} else if (mostImportantField == IMPORTANT_FIELD_VALUE) {
						LstDat03Item.setShortTitleVariableValue(view, title, value);	
					} else {
						LstDat03Item.setVariableTitleVariableValue(view, title, value);
					}
					break;

			}

			// Adding happens only after the setters have run, so the row is fully filled when it
			// joins the layout.
			if (view != null) {
				layout.addView(view);
			}
		}
	}


	// -----------------------------------------------------------------------------------
	// Generators with importance field
	// -----------------------------------------------------------------------------------

	public static void addText(int type, Context context, LinearLayout layout, String title, String value, boolean addEvenWithoutValue, int mostImportantField) {
		// These overloads take the importance from the caller instead of the length heuristic.
		// They take only a String title and do not check the context themselves; only the layout
		// null check in createComponent applies.
		if (addEvenWithoutValue || !TextUtils.isEmpty(value)) {
			createComponent(type, context, layout, title, value, mostImportantField);
		}
	}

	public static void addDate(int type, Context context, LinearLayout layout, String title, Date date, boolean addEvenWithoutValue, int mostImportantField) {
		if (addEvenWithoutValue || date != null) {
			// Same missing-value rule as the heuristic addDate: with the flag true, a null date is
			// still formatted.
			String value = Tools.formatDate(date);
			createComponent(type, context, layout, title, value, mostImportantField);
		}
	}

	public static void addInt(int type, Context context, LinearLayout layout, String title, Integer value, boolean addEvenWithoutValue, int mostImportantField) {
		if (addEvenWithoutValue || value != null) {
			// Null-safe conversion as in the other addInt, so a null Integer never unboxes.
			String valueString = value != null ? Integer.toString(value) : null;
			createComponent(type, context, layout, title, valueString, mostImportantField);
		}
	}

	public static void addAmount(int type, Context context, LinearLayout layout, String title, Double amount, String currency, boolean addEvenWithoutValue, int mostImportantField) {
		if (addEvenWithoutValue || amount != null) {
			// The amount and currency are formatted exactly as in the heuristic variant, and only
			// the importance source differs.
			String value = Tools.formatAmount(amount, currency);
			createComponent(type, context, layout, title, value, mostImportantField);
		}
	}

	public static void addRate(int type, Context context, LinearLayout layout, String title, Double rate, boolean addEvenWithoutValue, int mostImportantField) {
		if (addEvenWithoutValue || rate != null) {
			// The rate is formatted as in the heuristic variant, and the caller's importance goes
			// straight to the setter choice.
			String value = Tools.formatRate(rate);
			createComponent(type, context, layout, title, value, mostImportantField);
		}
	}

}
