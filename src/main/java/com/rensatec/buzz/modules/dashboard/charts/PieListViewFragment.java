/*
 * Shows one pie chart with its legend list and title, built from a slice list and a title passed
 * in the arguments. createBundleWithParameters defines the argument format and is used both by
 * newInstance and directly by GraphicSwipeableFragment's swipe entries. onCreate reads the
 * arguments and fills a PieAdapter with the slices. onViewCreated then gives the same list to the
 * pie view, the adapter to the list view, and the title to the text view.
 */
package com.rensatec.buzz.modules.dashboard.charts;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.components.items.ColorTextItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.ViewById;

import java.io.Serializable;
import java.util.List;

public class PieListViewFragment extends BaseFragment {

    public static final String PARAM_SLICES = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_SLICES";
    public static final String PARAM_TITLE = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_TITLE";

    private static final String TAG = "com.rensatec.buzz.modules.dashboard.pie.PieListViewFragment";

    @ViewById(R.id.dataListView)
    private ListView dataListView;
    @ViewById(R.id.pieGraphicView)
    private PieGraphicView pieGraphicView;
    @ViewById(R.id.titleTextView)
    private CustomTextView titleTextView;

    private PieAdapter adapter;
    private List<PieGraphicView.PieSlice> pieSlices;
    private String title;

    public static PieListViewFragment newInstance(String title, List<PieGraphicView.PieSlice> pieSlices) {
        PieListViewFragment f = new PieListViewFragment();
        Bundle b = createBundleWithParameters(title, pieSlices);
        f.setArguments(b);
        return f;
    }

    /**
     * The cast requires a Serializable list such as ArrayList; a null list is stored as null.
     */
    public static Bundle createBundleWithParameters(String title, List<PieGraphicView.PieSlice> pieSlices) {
        Bundle b = new Bundle();
        b.putSerializable(PARAM_SLICES, (Serializable) pieSlices);
        b.putString(PARAM_TITLE, title);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupParameters(getArguments());

        // The adapter is built in onCreate, before any view exists, so onViewCreated can attach it
        // at once; it is filled from the same slice list the pie view is given.
        adapter = new PieAdapter(getActivity());
        adapter.addCollectionFrom(pieSlices);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pie_listview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreate having read pieSlices and title; without arguments both stay null.
        pieGraphicView.setAdapter(pieSlices);
        dataListView.setAdapter(adapter);
        titleTextView.setText(title);
    }

    private void setupParameters(Bundle b) {
        if (b != null) {
            //CHECKSTYLE:OFF
            pieSlices = (List) b.getSerializable(PARAM_SLICES);
            title = b.getString(PARAM_TITLE);
            //CHECKSTYLE:ON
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
        return TAG;
    }

    private class PieAdapter extends ObjectCollectionAdapter {


        public PieAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused only if ColorTextItem recognizes it; otherwise a fresh row
            // is inflated, so rows of another kind are never rebound.
            if (view == null || !ColorTextItem.canManageView(view)) {
                view = ColorTextItem.inflateView(PieListViewFragment.this.getActivity(), parent);
            }

            // Every item in the collection must be a PieSlice, or this cast throws
            // ClassCastException.
            ColorTextItem.setData(view, (PieGraphicView.PieSlice) item);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
