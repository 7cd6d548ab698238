/*
 * Shows the fund's movements as horizontally swipeable pages, with a detail panel below that
 * follows the current page. When the view is created it fills the pager adapter with the process's
 * sorted movements, jumps to the process's selected index and fills the detail for that movement.
 * Each later page selection goes through pageSelect, which passes the position to setResult and
 * refreshes the detail from the process. The title is the friendly name of the fund that owns the
 * selected movement, looked up in the session's fund list. While a page is being swiped, the
 * scroll view is told not to intercept touches.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionDetailsItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FundTransactionDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<FundDetailProcess> implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public final static String TAG = FundTransactionDetailFragment.class.getName();

    @ViewById(R.id.movementsViewPager)
    private ViewPager movementsViewPager;

    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Formato de fecha del día.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    /**
     * Formato de fecha del mes.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    public static FundTransactionDetailFragment newInstance(String processId) {
        return newInstance(FundTransactionDetailFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_fund_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered before setCurrentItem, and pageSelect is also called directly
        // so the detail panel is filled for the starting index.
        FundTransactionPagerAdapter adapter = new FundTransactionPagerAdapter();
        movementsViewPager.setAdapter(adapter);
        movementsViewPager.setOnPageChangeListener(this);

        FundDetailProcess process = getProcess();
        if (process != null) {

            ArrayList<FundMovement> movements = process.getSortedMovements();
            adapter.setMovements(movements);

            int selectedMovementIndex = process.getSelectedMovementIndex();

            // -1 means no movement is selected. In that case the pager stays at its first page and
            // the detail panel is left unfilled.
            if (selectedMovementIndex != -1) {

                movementsViewPager.setCurrentItem(selectedMovementIndex);
                pageSelect(selectedMovementIndex);
            }
        }
    }

    @Override
    public String getTitle(Resources resources) {

        // Fund stays null when no movement is selected or the lookup fails, and it is passed to
        // getFriendlyName all the same.
        Fund fund = null;
        FundMovement selectedMovement = getSelectedMovement();

        if (selectedMovement != null) {
            String fundId = selectedMovement.getFundId();
            fund = getFund(fundId);
        }

        return FundUtils.getFriendlyName(fund);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.FUNDS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    private FundMovement getSelectedMovement() {
        FundDetailProcess process = getProcess();
        return process != null ? process.getSelectedMovement() : null;
    }

    /**
     * Returns null for an empty id, a missing session or a session without a fund list. Otherwise
     * it returns whatever the fund list gives for the id.
     */
    private Fund getFund(String fundId) {

        Fund fund = null;
        Session session = getSession();

        if (!TextUtils.isEmpty(fundId) && session != null) {
            FundList fundList = session.getFundList();
            if (fundList != null) {
                fund = fundList.getFundFromFundIdentifier(fundId);
            }
        }

        return fund;
    }

    /**
     * Passed as the listener to TransactionDetailsItem in pageSelect; the body is empty, so clicks
     * there have no effect.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Pager adapter whose pages are built on demand; each page's key object is its own view.
     */
    class FundTransactionPagerAdapter extends PagerAdapter {

        private List<FundMovement> movements;

        /**
         * Copies the given list into a new one, so later changes to the caller's list don't alter
         * the page count, and null yields zero pages. notifyDataSetChanged makes the pager read
         * getCount again.
         */
        public void setMovements(List<FundMovement> movements) {
            this.movements = new ArrayList<FundMovement>();
            if (movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity compare works because instantiateItem returns the added layout itself
            // as the key.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Context context = getActivity();

            LinearLayout linearLayout = new LinearLayout(context);

            FundMovement movement = null;

            FundDetailProcess process = getProcess();
            if (process != null) {

                // The page content comes from the process's sorted list, not from the adapter's
                // copy, so the position must also be valid in that list. A missing process or an
                // empty list yields an empty page.
                ArrayList<FundMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }

            if (movement != null) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                View viewItem = TransactionItem.inflateView(getActivity(), linearLayout);

                TransactionItem.setData(viewItem, simpleDateFormatDay, simpleDateFormatMonth, movement, false);
                linearLayout.addView(viewItem);

                View item02 = Pnl21Item.inflateView(context, linearLayout);
                Pnl21Item.setData(item02, movement);
                linearLayout.addView(item02);
            }

            // The page is added to the container even when it is empty, so destroyItem always has
            // a view to remove.
            container.addView(linearLayout);

            // The page itself can take focus, while FOCUS_BLOCK_DESCENDANTS keeps its children
            // from taking it.
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return movements == null ? 0 : movements.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During any scroll, the scroll view is asked not to intercept touches so the horizontal
        // swipe stays with the pager; onPageSelected lifts this.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {

        pageSelect(position);

        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shared by the initial selection and by swipes. setResult is always called with the position,
     * but the detail panel is refreshed only when a process exists.
     */
    private void pageSelect(int position) {

        setResult(position);

        FundDetailProcess process = getProcess();
        if (process != null) {

            FundMovement movement = process.getMovementAtPosition(position);

            TransactionDetailsItem.setData(movementDetailItem, movement, this);
        }
    }
}
