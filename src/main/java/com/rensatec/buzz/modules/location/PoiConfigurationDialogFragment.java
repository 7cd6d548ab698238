/*
 * Shows one on/off switch per branch and ATM category and saves the choices to the session when
 * the dialog closes. onCreateView calls addFilterItems, which fills filterItems with branch rows
 * and then ATM rows, tagging each row with its category string. onClick stops the user from
 * switching every row off. onDismiss runs storeFilterItems, which writes the tags and switch
 * states to the session as two parallel vectors and then tells the target fragment, if there is
 * one, that the dialog has finished.
 */
package com.rensatec.buzz.modules.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.PoiFilterItem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Dialog where the user can configure filters for POIs
 */
public class PoiConfigurationDialogFragment extends BaseCustomizableDialogFragment implements View.OnClickListener
{
	/** Container for all item affected by filtering */
	private ViewGroup filtersLayout;
	/** Items where the user select or de-select filtering */
	private ArrayList<View> filterItems;

	/** Creates a dialog fragment with the correct initialization */
	public static PoiConfigurationDialogFragment newInstance()
	{
		// Takes no arguments; each row's state is read from the session when the view is built.
		return new PoiConfigurationDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// If the view is null, no rows are built and filterItems keeps its previous value.
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_poi_configuration);
		setTitle(R.string.configure_poi_locator);
		if (view != null)
		{
			filtersLayout = (ViewGroup) view.findViewById(R.id.filtersLayout);
			addFilterItems(getActivity(), filtersLayout);
		}
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The choices are saved and the target is notified before the base class handles the
		// dismissal.
		storeFilterItems();
		super.onDismiss(dialog);
	}

	/** Stores filter item choices, so next time the dialog opens the items maintains the status */
	private void storeFilterItems()
	{
		// filterItems is null if the view was never built; then nothing is saved, but the target
		// is still notified below.
		if (filterItems != null)
		{
			Session session = getSession();
			if (session != null)
			{
				// Both vectors grow together, so entry i of preferences is the state of the
				// category at entry i of categories.
				Vector<String> categories = new Vector<String>();
				Vector<Boolean> preferences = new Vector<Boolean>();

				int size = filterItems.size();
				for (int item = 0; item < size; ++item)
				{
					View view = filterItems.get(item);
					// The tag is the category string set in addFilterItems.
					String category = (String) view.getTag();
					boolean selected = PoiFilterItem.getChecked(view);
					preferences.add(selected);
					categories.add(category);
				}

				session.setSelectedNetworkCategories(categories, preferences);
			}
		}

		// The target gets RESULT_OK with no data on every dismissal, whether or not a switch
		// changed, so it has to re-read the session to see the new selection.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null)
		{
			int requestCode = getTargetRequestCode();
			targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
		}
	}

	/** Adds filter items to the dialog */
	private void addFilterItems(Context context, ViewGroup filtersLayout)
	{
		// A new list is made on every view creation, so rows from an earlier view are not kept.
		filterItems = new ArrayList<View>();
		int branchCount = Constants.BRANCH_CATEGORIES.size();
		int atmCount = Constants.ATM_CATEGORIES.size();

		Session session = getSession();

		// Without a session no rows are added and filterItems stays empty.
		if (session != null)
		{
			int nameId = 0;
			int imageId = 0;

			for (int i = 0; i < branchCount; ++i)
			{
				// The name and image vectors are read at the same index i, so each must be at
				// least as long as the category vector or elementAt throws.
				String category = Constants.BRANCH_CATEGORIES.elementAt(i);

				// Null entries are skipped, so filterItems can be shorter than the category
				// vectors.
				if (category != null)
				{
					View view = PoiFilterItem.inflateView(context, filtersLayout);
					boolean selected = true;
					boolean enabled = true;

					nameId = Constants.BRANCH_CATEGORY_PLURAL_NAME_ID.elementAt(i).intValue();
					imageId = Constants.BRANCH_LIST_IMAGE_ID.elementAt(i).intValue();

					// An unfilterable category is shown switched on and disabled; any other takes
					// its saved state from the session.
					if (Constants.UNFILTERABLE_CATEGORIES.contains(category))
					{
						// This category is not filterable. Hence, it should always be enabled and selected
						selected = true;
						enabled = false;
					}
					else
					{
						selected = session.isNetworkCategorySelected(category);
						enabled = true;
					}

					// storeFilterItems reads this tag back.
					view.setTag(category);
					filterItems.add(view);
					filtersLayout.addView(view);
					Switch switchWidget = (Switch) view.findViewById(R.id.poiSelectionSwitch);
					// The listener is set on the switch itself, so onClick receives the switch and
					// not the row.
					switchWidget.setOnClickListener(this);
					PoiFilterItem.setData(view, imageId, nameId, enabled, selected);
				}
			}

			// Same steps as the branch loop, run for the ATM vectors, so ATM rows come after all
			// branch rows.
			for (int i = 0; i < atmCount; ++i)
			{
				String category = Constants.ATM_CATEGORIES.elementAt(i);

				if (category != null)
				{
					View view = PoiFilterItem.inflateView(context, filtersLayout);
					boolean selected = true;
					boolean enabled = true;

					nameId = Constants.ATM_CATEGORY_PLURAL_NAME_ID.elementAt(i).intValue();
					imageId = Constants.ATM_LIST_IMAGE_ID.elementAt(i).intValue();

					if (Constants.UNFILTERABLE_CATEGORIES.contains(category))
					{
						// This category is not filterable. Hence, it should always be enabled and selected
						selected = true;
						enabled = false;
					}
					else
					{
						selected = session.isNetworkCategorySelected(category);
						enabled = true;
					}

					view.setTag(category);
					filterItems.add(view);
					filtersLayout.addView(view);
					Switch switchWidget = (Switch) view.findViewById(R.id.poiSelectionSwitch);
					switchWidget.setOnClickListener(this);
					PoiFilterItem.setData(view, imageId, nameId, enabled, selected);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only a switch that was just turned off needs the check; turning a switch on cannot leave
		// them all off.
		boolean isChecked = PoiFilterItem.getChecked(v);
		if (!isChecked)
		{
			int contadorItemsSeleccionados = 0;

			// The count includes disabled unfilterable rows, because they are also in filterItems.
			for (int i = 0; i < filterItems.size(); i++)
			{
				View item = filterItems.get(i);
				if (PoiFilterItem.getChecked(item))
				{
					contadorItemsSeleccionados++;
				}
			}
			// If no switch is left on, the clicked one is turned back on and a warning is shown,
			// so the user cannot switch off every row by clicking.
			if (contadorItemsSeleccionados == 0)
			{
				PoiFilterItem.setChecked(v, true);
				showAdviseMessage("Aviso", "Estimado usuario al menos debe dejar un \u00edtem seleccionado");
			}
		}
	}
}
