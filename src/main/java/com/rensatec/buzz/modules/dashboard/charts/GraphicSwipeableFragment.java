/*
 * Pages the investment and financing pie charts with a dot indicator, giving one
 * PieListViewFragment page to each slice that carries additional data. newInstance packs the two
 * summary slices and their detail lists into the arguments, onCreate unpacks them through
 * setupParameters, and getEntries turns them into tagged swipe entries. The entries array is kept
 * so onPageSelected can map a page index back to its tag and trace which chart was viewed.
 */
package com.rensatec.buzz.modules.dashboard.charts;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.buzz.commons.ui.base.BaseSwipeableFragment;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphicSwipeableFragment extends BaseSwipeableFragment {

    public static final String PARAM_INVESTMENT_SLICE = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_INVESTMENT_SLICE";
    public static final String PARAM_FINANCING_SLICE = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_FINANCING_SLICE";
    public static final String PARAM_FINANCING_SLICES = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragment.PARAM_FINANCING_SLICES";
    public static final String PARAM_INVESTMENT_SLICES = "com.rensatec.buzz.modules.dashboard.pie.PieTextViewsFragmen.PARAM_INVESTMENT_SLICES";
    private static final String TAG = "com.rensatec.buzz.modules.dashboard.charts.GraphicSwipeableFragment";

    private PieGraphicView.PieSlice financingPieSlice;
    private PieGraphicView.PieSlice investmentPieSlice;

    /**
     * These empty lists are replaced by whatever the arguments hold, so a missing key leaves the
     * field null, not empty.
     */
    private List<PieGraphicView.PieSlice> financingPieSlices = new ArrayList<>();
    private List<PieGraphicView.PieSlice> investmentPieSlices = new ArrayList<>();

    /**
     * Stays null until getEntries has run; onPageSelected reads it.
     */
    private SwipeEntry[] cachedEntries;

    public static GraphicSwipeableFragment newInstance(PieGraphicView.PieSlice investmentSlice, PieGraphicView.PieSlice financingSlice,
                                                       List<PieGraphicView.PieSlice> investmentPieSlices,
                                                       List<PieGraphicView.PieSlice> financingPieSlices) {
        GraphicSwipeableFragment f = new GraphicSwipeableFragment();
        Bundle b = new Bundle();
        //CHECKSTYLE:OFF
        b.putSerializable(PARAM_FINANCING_SLICE, financingSlice);
        b.putSerializable(PARAM_INVESTMENT_SLICE, investmentSlice);
        // The casts require Serializable list implementations such as ArrayList, otherwise a
        // ClassCastException is thrown here; null lists pass.
        b.putSerializable(PARAM_FINANCING_SLICES, (Serializable) financingPieSlices);
        b.putSerializable(PARAM_INVESTMENT_SLICES, (Serializable) investmentPieSlices);
        // Turns on the dot-indicator flag for this pager under its literal key string.
        b.putBoolean("com.rensatec.buzz.ui.base.BaseSwypableFragment.KEY_SHOW_DOT_INDICATOR", true);
        //CHECKSTYLE:ON
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are unpacked after super.onCreate, and getEntries depends on the slice fields
        // they fill.
        setupParameters(getArguments());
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

    private void setupParameters(Bundle b) {
        if (b != null) {
            //CHECKSTYLE:OFF
            financingPieSlice = (PieGraphicView.PieSlice) b.getSerializable(PARAM_FINANCING_SLICE);
            investmentPieSlice = (PieGraphicView.PieSlice) b.getSerializable(PARAM_INVESTMENT_SLICE);
            financingPieSlices = (List) b.getSerializable(PARAM_FINANCING_SLICES);
            investmentPieSlices = (List) b.getSerializable(PARAM_INVESTMENT_SLICES);
            //CHECKSTYLE:ON
        }
    }

    @Override
    protected SwipeEntry[] getEntries() {

        List<SwipeEntry> entries = new ArrayList<SwipeEntry>();
        String title;

        // A slice without additional data gets no page. If investment lacks it and financing has
        // it, the array holds one financing entry at index 0. If both lack it, the array is empty.
        if (investmentPieSlice != null && investmentPieSlice.hasAdditionalData()) {
            title = investmentPieSlice.getDescription();

            SwipeEntry e = new SwipeEntry(PieListViewFragment.class.getName(), PieListViewFragment.createBundleWithParameters(title, investmentPieSlices));
            // The tag is the only link from a page back to its chart, and onPageSelected compares
            // against it.
            e.setTag(PARAM_INVESTMENT_SLICE);
            entries.add(e);
        }
        if (financingPieSlice != null && financingPieSlice.hasAdditionalData()) {
            title = financingPieSlice.getDescription();

            SwipeEntry e = new SwipeEntry(PieListViewFragment.class.getName(),
                    PieListViewFragment.createBundleWithParameters(title, financingPieSlices));
            e.setTag(PARAM_FINANCING_SLICE);
            entries.add(e);
        }

        cachedEntries = entries.toArray(new SwipeEntry[entries.size()]);
        return cachedEntries;
    }

    @Override
    public void onPageSelected(int pageSelected) {
        super.onPageSelected(pageSelected);

        // The bounds check skips indices outside the cached entries, including any selection
        // reported before getEntries has run.
        if (cachedEntries != null && pageSelected >= 0 && pageSelected < cachedEntries.length) {
            // A null entry leaves the tag null, so neither trace name matches and nothing is
            // recorded.
            String tag = null;
            SwipeEntry entry = cachedEntries[pageSelected];
            if (entry != null) {
                tag = entry.getTag();
            }
            //CHECKSTYLE:OFF
            if (PARAM_FINANCING_SLICE.equals(tag)) {
                traceUserInteraction("appStandaloneAOFinancingPieChart");
            } else if (PARAM_INVESTMENT_SLICE.equals(tag)) {
                traceUserInteraction("appStandaloneAOInvestmentPieChart");
            }
            //CHECKSTYLE:ON
        }
    }

    @Override
    protected int getDefaultSelectedEntry() {
        // This is 0; when the investment slice has no page, the financing page is also at index 0.
        return 0;
    }
}
