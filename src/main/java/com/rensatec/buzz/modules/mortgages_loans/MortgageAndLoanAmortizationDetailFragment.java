/*
 * Shows the amortization entries of the process's loan as swipeable pages inside a ScrollView. The
 * fragment creates the pager adapter in onCreate. In onViewCreated it binds the adapter and jumps
 * to the process's selected transaction index, and it takes its title from the loan. Each page is
 * built by the inner adapter from getLoanAmortization: a transaction row followed by a detail
 * panel whose flag marks whether the loan is a Mortgage. The page-change callbacks toggle the
 * ScrollView's touch interception so horizontal swipes reach the pager.
 */
package com.rensatec.buzz.modules.mortgages_loans;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Mortgage;
import com.rensatec.buzz.model.utils.LoanUtils;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;

public class MortgageAndLoanAmortizationDetailFragment extends MortgagesAndLoansBaseProcessFragment<MortgageAndLoanDetailProcess>
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = MortgageAndLoanAmortizationDetailFragment.class.getName();

    @ViewById(R.id.movementsViewPager)
    private ViewPager movementsViewPager;

    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    private MortgageAndLoanAmortizationDetailAdapter adapter;

    /**
     * Shared day formatter from Tools, while the month formatter below is a separate instance for
     * each fragment.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    public static MortgageAndLoanAmortizationDetailFragment newInstance(String processId) {
        return newInstance(MortgageAndLoanAmortizationDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MortgageAndLoanAmortizationDetailAdapter();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_loan_amortization_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is set before setCurrentItem, because ViewPager ignores a requested position
        // when it has no adapter or the adapter has no items.
        movementsViewPager.setAdapter(adapter);
        movementsViewPager.setOnPageChangeListener(this);

        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            int index = process.getSelectedTransactionIndex();
            // -1 means no transaction is selected, so the pager stays on its first page.
            if (index != -1) {
                movementsViewPager.setCurrentItem(index);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle(Resources resources) {
        // Falls back to an empty title, not null, when there is no process or loan.
        String title = "";
        Loan loan = getLoan();
        if (loan != null) {
            title = LoanUtils.getFriendlyName(loan);
        }
        return title;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected Loan getLoan() {
        // Null when the fragment has no process; getTitle checks for it, and the page adapter's
        // instanceof test treats it as not a Mortgage.
        Loan loan = null;
        MortgageAndLoanDetailProcess process = getProcess();
        if (process != null) {
            loan = process.getLoan();
        }
        return loan;
    }

    private Loan.LoanAmortization getLoanAmortization(int amortizationIndex) {
        // Amortization details are not available yet.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a page is being dragged, the enclosing ScrollView is stopped from taking the touch
        // stream, so a diagonal swipe is not turned into a vertical scroll.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any change of scroll state, including a return to idle, hands touch handling back to the
        // ScrollView.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds one page per position, with content taken from getLoanAmortization and the number of
     * positions set by getCount.
     */
    private class MortgageAndLoanAmortizationDetailAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page is always added to the container, as an empty LinearLayout when no
            // amortization exists for the position.
            Context context = getActivity();
            LinearLayout linearLayout = new LinearLayout(context);

            Loan.LoanAmortization loanAmortization = getLoanAmortization(position);
            if (loanAmortization != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                View transactionItem = TransactionItem.inflateView(getActivity(), linearLayout);
                TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, loanAmortization);
                linearLayout.addView(transactionItem);

                View pnl21Item = Pnl21Item.inflateView(context, linearLayout);
                Loan loan = getLoan();
                // Passes true to the detail panel only for Mortgage loans; a null loan fails
                // instanceof and takes the false branch.
                if (loan instanceof Mortgage) {
                    Pnl21Item.setData(pnl21Item, loanAmortization, true);
                } else {
                    Pnl21Item.setData(pnl21Item, loanAmortization, false);
                }
                linearLayout.addView(pnl21Item);
            }

            container.addView(linearLayout);
            // The page itself takes focus and blocks its children from receiving it.
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This works because instantiateItem returns the page view itself as its key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check against the page view returned by instantiateItem.
            return object == view;
        }
    }
}
