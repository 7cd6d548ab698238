/*
 * Inflates the sliding menu layout into this LinearLayout and then binds the annotated public
 * fields to views inside it, so callers can reach the containers, buttons and search field
 * directly. Every constructor funnels into init. Only the constructor taking a Logger hands one to
 * the injector; the others pass null. Any AttributeSet reaches only the superclass.
 */
package com.rensatec.buzz.modules.sliding_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.CheckableButton;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class MenuLayout extends LinearLayout {

	@ViewById(R.id.otherButtonsContainer)
	public LinearLayout otherButtonsContainer;
	@ViewById(R.id.productFamilyButtonsContainer)
	public LinearLayout productFamilyButtonsContainer;
	@ViewById(R.id.loginButton)
	public CustomButton loginButton;
	@ViewById(R.id.logoutButton)
	public CustomButton logoutButton;
	@ViewById(R.id.conexionEditText)
	public CustomTextView conectionEditText;
	@ViewById(R.id.searchEditText)
	public CustomEditText searchEditText;
	@ViewById(R.id.superSearchButton)
	public CheckableButton superSearchButton;
	@ViewById(R.id.publicZoneButton)
	public CheckableButton publicZoneButton;
	
	public MenuLayout(Context context) {
		super(context);
		init(context, null);
	}

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attrs go to LinearLayout alone; init always inflates the same layout whatever
		// attributes were given.
		init(context, null);
	}

	public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, null);
	}

	public MenuLayout(Context context, ToolBox.Logger logger) {
		super(context);
		init(context, logger);
	}

	/**
	 * Inflation must come first: with attachToRoot true the layout's views become children of this
	 * view, and only then can the injector find them by id.
	 */
	private void init(final Context context, ToolBox.Logger logger) {
		// Inflate layout
		LayoutInflater.from(context).inflate(R.layout.layout_slidingmenu, this,
				true);
		
		// Inject interface elements so we can use them from now on
		IdInjector.injectView(this, logger);

	}

}
