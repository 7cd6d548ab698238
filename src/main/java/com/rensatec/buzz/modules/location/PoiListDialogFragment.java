/*
 * Lists the POIs of the selected networks, nearest first, with a search box that filters the list
 * as the user types. onCreate loads and sorts currentPOIs and fills the adapter. Each text change
 * calls checkCurrentSearchText, which starts a FilterPoiListTask only if no task is running and
 * the normalised text differs from lastSearchText. The task fills searchPOIs in the background,
 * then swaps it into the adapter and checks the text again. Tapping a row opens
 * PoiDetailDialogFragment with this fragment as its target; the detail's result is passed on to
 * this fragment's own target, and then this dialog closes.
 */
package com.rensatec.buzz.modules.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.LocalizationResources;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.PoiItem;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.POIList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Dialog that displays a list of POIs
 */
public class PoiListDialogFragment extends BaseCustomizableDialogFragment
		implements TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemClickListener
{
	private static final String TAG = "PoiListDialogFragment";
	/**
	 * Request code this fragment gives to the detail dialog; onActivityResult reacts only to it.
	 */
	private static final int POI_DETAIL_REQUEST_CODE = 1;

	/** Last search text performed */
	private String lastSearchText;
	/** Views for the list of POIs */
	private ListView poisListView;
	/** Adapter for the POIs list */
	private PoiListAdapter adapter;
	/** POIs of the selected networks, sorted by distance */
	private ArrayList<POI> currentPOIs = new ArrayList<POI>();
	/** POI list resulting from last search */
	private ArrayList<POI> searchPOIs = new ArrayList<POI>();
	/** Search filter input */
	private EditText searchListEditText;
	/** Task that is executed to update current list of POIs */
	private FilterPoiListTask currentSearchTask;
	private POI poiToBeShownInMap;

	public static PoiListDialogFragment newInstance()
	{
		PoiListDialogFragment fragment = new PoiListDialogFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The list is cleared first, so a second onCreate does not add the POIs twice.
		currentPOIs.clear();
		Session session = getSession();

		if (session != null)
		{
			session.loadPoiListFromSelectedNetworks(currentPOIs);
			POIDistanceComparator comparison = new POIDistanceComparator();
			// Sorted by distance ascending; a null POI counts as Float.MAX_VALUE and so sorts
			// last.
			Collections.sort(currentPOIs, comparison);
		}

		adapter = new PoiListAdapter(getActivity());
		// The adapter starts with the full, unfiltered list.
		adapter.addCollectionFrom(currentPOIs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_poi_list,
				R.layout.dialogfragment_poi_list_title);

		if (view != null)
		{
			searchListEditText = (EditText) view.findViewById(R.id.searchListEditText);
			poisListView = (ListView) view.findViewById(R.id.poisListView);

			if (searchListEditText != null)
			{
				searchListEditText.setOnEditorActionListener(this);
				searchListEditText.addTextChangedListener(this);
			}

			if (poisListView != null)
			{
				View emptyView = view.findViewById(R.id.empty);
				String message = getString(R.string.empty_poi_list);
				int iconResourceId = R.drawable.icn_t_iconlib_m03_k3_xl;
				Mdl14Item.setData(emptyView, message, iconResourceId);
				poisListView.setEmptyView(emptyView);
				poisListView.setAdapter(adapter);
				poisListView.setOnItemClickListener(this);
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object item = adapter.getItem(position);

		if (item instanceof POI)
		{
			POI poi = (POI) item;
			showPOIDetail(poi);
		}
	}

	private void showPOIDetail(POI poi)
	{
		PoiDetailDialogFragment poiDetailDialog = PoiDetailDialogFragment.newInstance(poi);
		// Setting this fragment as the target routes the detail's icon-tap result to
		// onActivityResult below with request code 1.
		poiDetailDialog.setTargetFragment(PoiListDialogFragment.this, POI_DETAIL_REQUEST_CODE);
		poiDetailDialog.show(getFragmentManager(), poiDetailDialog.getTag());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case POI_DETAIL_REQUEST_CODE:
				Tools.logLine(TAG, "Received onActivityResult from POI_DETAIL_REQUEST_CODE");
				// The detail sends null data when it had no POI, and then nothing happens here.
				if (data != null)
				{
					String poiId = data.getStringExtra(PoiDetailDialogFragment.PARAM_POI_ID);
					if (poiId != null)
					{
						doShowPoi(poiId);
					}
				}
				break;
		}
	}

	private void doShowPoi(String poiId)
	{
		// Store the POI for showing in the map
		if (poiId != null)
		{
			Session session = getSession();
			if (session != null)
			{
				POIList poiList = session.getPoiList();
				if (poiList != null)
				{
					// If the id is not in the session list, the stored POI is null, but the target
					// is still told the id.
					poiToBeShownInMap = poiList.getPOI(poiId);
				}

				// Notify the calling fragment that the show action has been selected and let him do the work to show on map
				Fragment targetFragment = getTargetFragment();
				if (targetFragment != null)
				{
					int requestCode = getTargetRequestCode();
					// The same id key is forwarded so the target can read it the way this fragment
					// read it from the detail dialog.
					Intent data = new Intent();
					data.putExtra(PoiDetailDialogFragment.PARAM_POI_ID, poiId);
					targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
				}
			}
		}

		// Dismissed in every case, even when there is no session or no id.
		dismiss();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		Tools.logLine(TAG, "onEditorAction");
		// Always returns false, so the editor action is not consumed and the default handling
		// still runs; the DONE case does nothing.
		boolean result = false;

		if (v == searchListEditText)
		{
			switch (actionId)
			{
				case EditorInfo.IME_ACTION_DONE:
					break;
			}
		}

		return result;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Tools.logLine(TAG, "afterTextChanged");
		// Only afterTextChanged triggers a search; the other two text callbacks are empty.
		checkCurrentSearchText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public POI poiToBeShown()
	{
		return poiToBeShownInMap;
	}

	private class PoiListAdapter extends ObjectCollectionAdapter
	{
		public PoiListAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (item instanceof POI)
			{
				// A recycled view is reused only if PoiItem says it can manage it; otherwise a new
				// row is inflated.
				if (view == null || !PoiItem.canManageView(view))
				{
					view = PoiItem.inflateView(getActivity(), parent);
				}

				PoiItem.setData(view, (POI) item, getResources());
			}

			// Items that are not POIs get the recycled view back unchanged, which may be null.
			return view;
		}
	}

	private void checkCurrentSearchText()
	{
		// While a task is running the check is skipped; onPostExecute calls this method again, so
		// text typed during a search is still handled.
		if (currentSearchTask == null)
		{
			boolean searchRequired = false;
			Editable currentEditableText;
			String currentSearchText;

			if (searchListEditText != null)
			{
				currentEditableText = searchListEditText.getText();

				if (currentEditableText != null)
				{
					// Trimmed and lower-cased, so "  Main" and "main" count as the same search and
					// do not start a new one.
					currentSearchText = currentEditableText.toString().trim().toLowerCase(Tools.getStringCaseComparisonLocale());

					if (lastSearchText != null)
					{
						String lastText = lastSearchText.trim().toLowerCase(Tools.getStringCaseComparisonLocale());

						if (!currentSearchText.equals(lastText))
							searchRequired = true;
						else
							searchRequired = false;
					}
					else
					{
						// With no earlier search, empty text needs no search, since the full list
						// is already shown.
						if (!TextUtils.isEmpty(currentSearchText))
						{
							searchRequired = true;
						}
					}
				}
				else
				{
					// Check if the last text was not empty. If its not, do the search to reflect the current situation
					// of the search text
					if (!TextUtils.isEmpty(lastSearchText))
					{
						searchRequired = true;
					}
				}

				if (searchRequired)
				{
					currentSearchTask = new FilterPoiListTask(getResources());
					// The raw text is passed; doInBackground trims and lower-cases it itself.
					String text = currentEditableText != null ? currentEditableText.toString() : null;
					currentSearchTask.execute(text);
				}
			}
		}
	}

	private class POIDistanceComparator implements Comparator<POI>
	{
		@Override
		public int compare(POI poi1, POI poi2)
		{
			// A null POI gets Float.MAX_VALUE, so it compares equal to another null and after any
			// POI with a real distance.
			float distance1 = Float.MAX_VALUE;
			float distance2 = Float.MAX_VALUE;

			if (poi1 != null)
			{
				distance1 = poi1.getDistance();
			}

			if (poi2 != null)
			{
				distance2 = poi2.getDistance();
			}

			return Float.compare(distance1, distance2);
		}
	}

	private class FilterPoiListTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Captured on the main thread at construction, so the background work does not call
		 * getResources on the fragment.
		 */
		private Resources resources;

		public FilterPoiListTask(Resources resources)
		{
			this.resources = resources;
		}

		@Override
		protected String doInBackground(String... strings)
		{
			Tools.logLine(TAG, "FilterPoiListTask.doInBackground");
			String targetText = null;

			if (strings != null)
			{
				if (strings.length > 0)
				{
					targetText = strings[0];

					Tools.logLine(TAG, "targetText = " + targetText);

					// Cleared before each run, so the result holds only matches for this text.
					searchPOIs.clear();

					if (!TextUtils.isEmpty(targetText))
					{
						targetText = targetText.trim().toLowerCase(Tools.getStringCaseComparisonLocale());
					}
					else
					{
						// Empty text becomes null, which marks an empty search and is also the
						// value stored as lastSearchText.
						targetText = null;
					}

					int targetTextLength = targetText != null ? targetText.length() : 0;
					boolean isEmptySearch = targetTextLength < 1;
					int size = currentPOIs.size();

					for (int i = 0; i < size; ++i)
					{
						POI poi = currentPOIs.get(i);

						if (poi != null)
						{
							// An empty search accepts every non-null POI; otherwise the POI must
							// contain the text in its localised category name or in its full
							// address.
							boolean valid = isEmptySearch;

							if (!valid)
							{
								String poiCategory = poi.getCategory();
								int poiDescriptionResource = LocalizationResources.getNameID(poiCategory);
								String poiDescription = resources.getString(poiDescriptionResource);

								if (poiDescription != null)
								{
									// Both sides are lower-cased with the same locale; for example
									// "main" matches an address "12 Main St".
									valid = poiDescription.toLowerCase(Tools.getStringCaseComparisonLocale()).contains(targetText);
								}
							}

							if (!valid)
							{
								String poiFullAddress = poi.getFullAddress();

								if (poiFullAddress != null)
								{
									valid = poiFullAddress.toLowerCase(Tools.getStringCaseComparisonLocale()).contains(targetText);
								}
							}

							if (valid)
							{
								searchPOIs.add(poi);
							}
						}
					}
				}
			}

			// Returns the normalised text, or null for an empty search, to be stored as
			// lastSearchText.
			return targetText;
		}

		@Override
		protected void onPostExecute(String searchText)
		{
			// lastSearchText is updated and the task reference cleared before the recheck, so
			// checkCurrentSearchText can start a new task if the text changed in the meantime.
			lastSearchText = searchText;
			currentSearchTask = null;

			// Filter search result
			if (adapter != null)
			{
				adapter.clear();
				adapter.addCollectionFrom(searchPOIs);
				adapter.notifyDataSetChanged();
			}

			checkCurrentSearchText();
		}
	}
}
