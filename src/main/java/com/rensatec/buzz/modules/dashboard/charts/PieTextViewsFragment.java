/*
 * Shows a two-slice pie chart with an investment amount and a financing amount, each in a
 * DecimalTextView tinted with its slice colour. Tapping either amount opens a list of detail
 * slices. newInstance packs two summary slices and two detail lists into the arguments bundle.
 * onCreate unpacks them through setupParameters, and onViewCreated then feeds the summary slices
 * to the chart and the text views. onClick picks the detail list that matches the tapped view,
 * navigates to PieListViewFragment with that summary slice's description as the label, and records
 * a trace event.
 */
package com.rensatec.buzz.modules.dashboard.charts;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.cybenor.blocks.annotations.ViewById;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PieTextViewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back by setupParameters; both methods must use
     * the same constant for each value, or that value comes back null.
     */
    public static final String PARAM_FINANCING_SLICE = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_FINANCING_SLICE";
    public static final String PARAM_INVESTMENT_SLICE = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_INVESTMENT_SLICE";
    public static final String PARAM_FINANCING_SLICES = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_FINANCING_SLICES";
    public static final String PARAM_INVESTMENT_SLICES = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragmen.PARAM_INVESTMENT_SLICES";
    private static final String TAG = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment";
    private PieGraphicView.PieSlice financingPieSlice;
    private PieGraphicView.PieSlice investmentPieSlice;
    /**
     * These start empty, but setupParameters replaces them with whatever the bundle holds, so they
     * stay empty only when the fragment has no arguments bundle.
     */
    private List<PieGraphicView.PieSlice> financingPieSlices = new ArrayList<>();
    private List<PieGraphicView.PieSlice> investmentPieSlices = new ArrayList<>();
    @ViewById(R.id.pieGraphicView)
    private PieGraphicView pieGraphicView;
    @ViewById(R.id.investmentTextView)
    private DecimalTextView investmentTextView;
    @ViewById(R.id.financingTextView)
    private DecimalTextView financingTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before the view exists, so the slices are already set when
        // onViewCreated uses them.
        this.setupParameters(this.getArguments());
    }

    /*
     * (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onCreateViewId()
     */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pie_textviews;
    }

    /**
     * The casts are unchecked: the bundle must hold PieSlice objects and lists of them under these
     * keys, as newInstance stores them, and a key absent from the bundle leaves that field null.
     */
    private void setupParameters(Bundle arguments) {
        if (arguments != null) {
            this.financingPieSlice = (PieGraphicView.PieSlice) arguments
                    .getSerializable(PARAM_FINANCING_SLICE);
            this.investmentPieSlice = (PieGraphicView.PieSlice) arguments
                    .getSerializable(PARAM_INVESTMENT_SLICE);
            this.financingPieSlices = (List<PieGraphicView.PieSlice>) arguments
                    .getSerializable(PARAM_FINANCING_SLICES);
            this.investmentPieSlices = (List<PieGraphicView.PieSlice>) arguments
                    .getSerializable(PARAM_INVESTMENT_SLICES);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds a fresh two-element list for the chart adapter, with the investment slice first
        // and the financing slice second.
        List<PieGraphicView.PieSlice> pieSliceList = new ArrayList<>();
        pieSliceList.add(investmentPieSlice);
        pieSliceList.add(financingPieSlice);
        this.pieGraphicView.setAdapter(pieSliceList);
        // Both text views read value, currency and colour from the summary slices, so both slices
        // must have been passed to newInstance.
        this.investmentTextView.setDecimal(investmentPieSlice.getValue(), investmentPieSlice.getCurrency());
        this.financingTextView.setDecimal(financingPieSlice.getValue(), financingPieSlice.getCurrency());

        this.investmentTextView.setTextColor(investmentPieSlice.getColor());
        this.financingTextView.setTextColor(financingPieSlice.getColor());

        // Both views share this fragment as their listener; onClick tells them apart by reference.
        this.investmentTextView.setOnClickListener(this);
        this.financingTextView.setOnClickListener(this);
    }

    @Override
    public String getTitle(Resources resources) {
        // No title or subtitle is supplied for this fragment.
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

    /**
     * Argument order is investment before financing, for both the single slices and the lists. The
     * list casts need a Serializable implementation such as ArrayList; any other List type fails
     * here with a ClassCastException.
     */
    public static BaseFragment newInstance(PieGraphicView.PieSlice investmentSlice, PieGraphicView.PieSlice financingPieSlice,
                                           List<PieGraphicView.PieSlice> investmentPieSlices, List<PieGraphicView.PieSlice> financingPieSlices) {
        PieTextViewsFragment fragment = new PieTextViewsFragment();
        final Bundle arg = new Bundle();
        arg.putSerializable(PARAM_FINANCING_SLICE, financingPieSlice);
        arg.putSerializable(PARAM_INVESTMENT_SLICE, investmentSlice);
        arg.putSerializable(PARAM_FINANCING_SLICES, (Serializable) financingPieSlices);
        arg.putSerializable(PARAM_INVESTMENT_SLICES, (Serializable) investmentPieSlices);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the annotated fields, so a tap on any other view
        // does nothing. The label stays null when the summary slice is missing, and the detail
        // list is passed on as stored.
        if (v == this.investmentTextView) {
            String label = null;
            if (investmentPieSlice != null) {
                label = investmentPieSlice.getDescription();
            }
            navigateToFragmentFadeAnimation(PieListViewFragment.newInstance(label, investmentPieSlices));
            // Each branch records its own interaction name after starting the navigation.
            traceUserInteraction("appStandaloneAOInvestmentPieChart");
        } else if (v == this.financingTextView) {
            String label = null;
            if (financingPieSlice != null) {
                label = financingPieSlice.getDescription();
            }
            navigateToFragmentFadeAnimation(PieListViewFragment.newInstance(label, financingPieSlices));
            traceUserInteraction("appStandaloneAOFinancingPieChart");
        }
    }
}
