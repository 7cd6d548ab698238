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
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows details about a pension plan transaction.
 */
public class PensionPlanTransactionDetailFragment
        extends SavingsAndInvestmentsBaseProcessFragment<PensionPlanDetailProcess>
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Fragment's tag.
     */
    public static final String TAG = PensionPlanTransactionDetailFragment.class.getName();

    /**
     * Creates a new instance of this fragment.
     *
     * @param processId The id of the process associated with this fragment.
     * @return A reference to the newly created instance of this fragment.
     */
    public static PensionPlanTransactionDetailFragment newInstance(String processId) {
        return newInstance(PensionPlanTransactionDetailFragment.class, processId);
    }

    private SimpleDateFormat simpleDateFormatDay;

    private ShortMonthDateFormat simpleDateFormatMonth;


    @ViewById(R.id.movementsViewPager)
    private ViewPager movementsViewPager;

    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Creates a new instance of {@link PensionPlanTransactionDetailFragment}.
     */
    public PensionPlanTransactionDetailFragment() {
        // The day formatter is the shared instance held by Tools, not a copy. Any change to its
        // pattern or time zone would affect every other user of it. The month formatter is created
        // per fragment.
        this.simpleDateFormatDay = Tools.simpleDateFormatDay;
        this.simpleDateFormatMonth = new ShortMonthDateFormat();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pension_plan_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PensionPlanTransactionPagerAdapter adapter = new PensionPlanTransactionPagerAdapter();
        movementsViewPager.setAdapter(adapter);
        // The adapter is attached before it has movements, so getCount is 0 until setMovements
        // runs.
        movementsViewPager.setOnPageChangeListener(this);

        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            ArrayList<PensionPlanMovement> movements = process.getSortedMovements();
            adapter.setMovements(movements);

            int index = process.getSelectedMovementIndex();
            // An index of -1 means no movement is selected, so the pager stays on its first page
            // and the detail view is not filled.
            if (index != -1) {
                movementsViewPager.setCurrentItem(index);
                // Called directly because ViewPager does not dispatch onPageSelected when the
                // index equals the current item. On a fresh pager, index 0 would otherwise leave
                // the detail view empty.
                pageSelect(index);
            }
        }
    }

    @Override
    public String getTitle(Resources resources) {
        PensionPlan pensionPlan = null;

        PensionPlanMovement movement = getSelectedMovement();
        if (movement != null) {
            String pensionPlanId = movement.getPensionPlanId();
            pensionPlan = getPensionPlan(pensionPlanId);
        }

        return PensionPlanUtils.getFriendlyName(pensionPlan);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.PENSION_PLANS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Gets the pension plan movement associated with this controller.
     *
     * @return A reference to the pension plan movement associated with this controller, or
     * {@code NULL} if the associated process is unavailable or doesn't have a selected movement.
     */
    private PensionPlanMovement getSelectedMovement() {
        PensionPlanMovement mov = null;

        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            mov = process.getSelectedMovement();
        }

        return mov;
    }

    /**
     * Gets the pension plan for this controller based on the given pension plan identifier.
     *
     * @param pensionPlanId The pension plan identifier, for which the pension plan information is
     *                      required.
     * @return A reference to the pension plan with the given id, or {@code NULL} if there's no
     * pension plan with the given id, or the session is unavailable.
     */
    private PensionPlan getPensionPlan(String pensionPlanId) {
        PensionPlan pensionPlan = null;

        Session session = getSession();

        // An empty id, or a missing session or plan list, yields null. getTitle then passes that
        // null to getFriendlyName.
        if (!TextUtils.isEmpty(pensionPlanId) && session != null) {
            PensionPlanList pensionPlanList = session.getPensionPlanList();

            if (pensionPlanList != null) {
                pensionPlan = pensionPlanList.getPensionPlanFromPensionPlanIdentifier(pensionPlanId);
            }
        }

        return pensionPlan;
    }

    /**
     * Sets as result the selected index and updates the transaction detail view.
     *
     * @param index The position of the page that has been selected.
     */
    private void pageSelect(int index) {
        // The selected index is stored as the fragment result before the detail view is refreshed.
        setResult(index);

        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            PensionPlanMovement mov = process.getMovementAtPosition(index);
            TransactionDetailsItem.setData(movementDetailItem, mov, this);
        }
    }


    /**
     * Overriding onClick from View.OnClickListener.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Overriding onPageScrolled from OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a page is being dragged, the enclosing ScrollView is told not to intercept
        // touches. This keeps a horizontal swipe from being taken as a vertical scroll.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Overriding onPageSelected from OnPageChangeListener.
     */
    @Override
    public void onPageSelected(int position) {
        pageSelect(position);
        // Interception is allowed again once a page has settled as selected.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Overriding onPageScrollStateChanged from OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter to be used by ViewPagers in this controller.
     */
    class PensionPlanTransactionPagerAdapter extends PagerAdapter {

        /**
         * Pension plan movements associated with this adapter.
         */
        private List<PensionPlanMovement> movements;

        /**
         * Sets the pension plan movements to be used by this adapter.
         *
         * @param movements The pension plan movements to be used.
         */
        public void setMovements(List<PensionPlanMovement> movements) {
            // A new list is made on every call, so later changes to the caller's list do not
            // change the page count. A null argument yields zero pages.
            this.movements = new ArrayList<PensionPlanMovement>();

            if (movements != null) {
                this.movements.addAll(movements);
            }

            // Notify the changes.
            notifyDataSetChanged();
        }

        /**
         * Overriding instantiateItem from PagerAdapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getActivity();
            LinearLayout pensionPlanTransactionLayout = new LinearLayout(context);

            PensionPlanMovement movement = null;

            PensionPlanDetailProcess process = getProcess();
            if (process != null) {
                // Pages are built from the process's sorted list, not from this adapter's copy.
                // Both must hold the same movements in the same order, or a page shows a different
                // item than its position implies.
                ArrayList<PensionPlanMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }

            // When no movement is found, an empty layout is still added and returned, so the pager
            // always has a view for the position.
            if (movement != null) {
                // Set linear layout params
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                pensionPlanTransactionLayout.setLayoutParams(layoutParams);
                pensionPlanTransactionLayout.setOrientation(LinearLayout.VERTICAL);

                // Inflate and populate TransactionItem.
                View view07 = TransactionItem.inflateView(getActivity(), pensionPlanTransactionLayout);
                TransactionItem.setData(view07, simpleDateFormatDay, simpleDateFormatMonth, movement, false);
                pensionPlanTransactionLayout.addView(view07);

                // Inflate and populate Pnl21Item.
                View transactionDetailView = Pnl21Item.inflateView(context, pensionPlanTransactionLayout);
                Pnl21Item.setData(transactionDetailView, movement);
                pensionPlanTransactionLayout.addView(transactionDetailView);
            }

            // Add the linear layout element and set it focusable.
            container.addView(pensionPlanTransactionLayout);
            pensionPlanTransactionLayout.setFocusable(true);
            pensionPlanTransactionLayout.setFocusableInTouchMode(true);
            // The page itself takes focus and its children never do, so focus cannot land on a
            // view inside the item.
            pensionPlanTransactionLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            return pensionPlanTransactionLayout;
        }

        /**
         * Overriding destroyItem from PagerAdapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        /**
         * Overriding getCount from PagerAdapter.
         */
        @Override
        public int getCount() {
            return movements == null ? 0 : movements.size();
        }

        /**
         * Overriding isViewFromObject from PagerAdapter.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // sufficient.
            return object == view;
        }

    }
}
