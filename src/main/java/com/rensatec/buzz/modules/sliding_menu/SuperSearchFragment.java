/*
 * Shows a full-screen search panel without an action bar: a close button, a search field and a
 * list backed by an inner adapter. The adapter is created in onCreate, emptied on every resume and
 * attached in onViewCreated after a padding footer. The soft keyboard is toggled for the search
 * field when the view is created and closed on pause. The close button pops the back stack when
 * the host is a BaseNavigableActivity.
 */
package com.rensatec.buzz.modules.sliding_menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.ClearEditText;
import com.cybenor.blocks.annotations.ViewById;

public class SuperSearchFragment extends BaseFragment {
	public static final String TAG = "com.rensatec.buzz.modules.sliding_menu.SuperSearchFragment";
	
	@ViewById(R.id.closeButton)
	protected ImageButton closeButton;
	@ViewById(R.id.searchEditText)
	protected ClearEditText searchEditText;
	
	@ViewById(R.id.supersearchListView)
	private ListView listView;
	
	/**
	 * Created in onCreate, so it already exists when onViewCreated attaches it to the list.
	 */
	private InsurancesAdapter adapter;

	public static SuperSearchFragment newInstance() {
		return new SuperSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adapter = new InsurancesAdapter(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground empties the list, so earlier results are not kept across
		// pauses.
		updateAdapterFromSession();
	}
	@Override
	public void onPause() {
		super.onPause();
		closeKeyboard();
	}

	/**
	 * Clears the adapter contents
	 */
	protected void updateAdapterFromSession() {
		// Guards a call made before onCreate has created the adapter.
		if(adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}	
	}

	@Override
	protected int onCreateViewId() {	
		return R.layout.fragment_supersearch;
	}

	@Override
	public boolean mustShowActionBar() {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// close button listener
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				
				// With any other host activity the click does nothing.
				if (activity instanceof BaseNavigableActivity) {
					BaseNavigableActivity navegableActivity = (BaseNavigableActivity)activity;
					navegableActivity.popBackStack();
				}
			}
		});
		
		
		// A blank footer whose height is the collapsed_view dimension leaves space below the last
		// row; the false argument makes it non-selectable, and it is added before setAdapter,
		// which older Android releases require for footers.
		View paddingQuieroView = new View(getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.collapsed_view)));
		listView.addFooterView(paddingQuieroView, null, false);
		listView.setAdapter(adapter);
		
		
		InputMethodManager inputMethodManager = null;
		Activity activity = getActivity();
		
		if (activity != null) {
			inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (inputMethodManager != null) {
			// This toggles the keyboard for the search field's window, so it opens it when hidden;
			// with no activity or no input service the step is skipped.
			inputMethodManager.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	
	/**
	 * Rows are drawn by returning whatever view the base adapter passes in, unchanged.
	 */
	class InsurancesAdapter extends ObjectCollectionAdapter {
		public InsurancesAdapter(Context context) {
			super(context);
		}

		
		@Override
		protected View getView(final int position, Object data, View view, ViewGroup parent) {		
			// The recycled view is returned as is, so no row content is built here.
			return view;
		}

	}

	@Override
	public String getTitle(Resources resources) {
		return null;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		// The same TAG string is what the host uses to find this fragment.
		return TAG;
	}

}
