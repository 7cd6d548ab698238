/*
 * Shows one mutual fund movement at a time in a swipeable pager, with a detail panel below it and
 * a way to email the selected movement. When the view is created, the pager adapter is filled from
 * the detail process's sorted movements and jumps to the process's selected index. Each page
 * selection goes through pageSelect, which redraws the detail panel and stores the movement in
 * movementSelected. The panel uses this fragment as its click listener, so onClick builds a text
 * summary from movementSelected and opens a send chooser. The pager and the surrounding scroll
 * view share touch handling, and tracing calls report the screen on creation and on every resume.
 */
package com.rensatec.buzz.modules.mutual_fund;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Pnl21Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionDetailsItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomViewPager;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundList;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.utils.MutualFundUtils;
import com.rensatec.buzz.modules.mutual_fund.processes.MutualFundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MutualFundMovementDetailFragment extends MutualFundBaseProcessFragment<MutualFundDetailProcess> implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = MutualFundMovementDetailFragment.class.getName();

    @ViewById(R.id.movementDetailItem)
    private View movementDetailItem;

    @ViewById(R.id.movementsViewPager)
    private CustomViewPager movementsViewPager;
    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    private MutualFundMovementsPagerAdapter movementsAdapter;
    /**
     * Last movement drawn by pageSelect and the source for onClick; it stays null until pageSelect
     * runs at least once.
     */
    private MutualFundMovement movementSelected;

    /**
     * Both formatters are passed to TransactionItem for every page; the day format is shared from
     * Tools, while the month format belongs to this fragment.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    public static MutualFundMovementDetailFragment newInstance(final String processId) {
        return newInstance(MutualFundMovementDetailFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_mutual_fund_movement_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        movementsAdapter = new MutualFundMovementsPagerAdapter();
        movementsViewPager.setAdapter(movementsAdapter);
        movementsViewPager.setOnPageChangeListener(this);
        // Reset so that a recreated view does not keep a movement from an earlier view.
        movementSelected = null;

        final MutualFundDetailProcess process = getProcess();
        if (process != null) {
            final ArrayList<MutualFundMovement> movements = process.getSortedMovements();
            movementsAdapter.setMovements(movements);
            final int selectedMovementIndex = process.getSelectedMovementIndex();
            // An index of -1 means the process has no selection, so the pager stays on its first
            // page and the detail panel is not filled.
            if (selectedMovementIndex != -1) {
                movementsViewPager.setCurrentItem(selectedMovementIndex);
                // Called directly because setCurrentItem is not guaranteed to fire onPageSelected,
                // for example when the index is 0 and equals the pager's current item.
                pageSelect(selectedMovementIndex);
            }
        }
        ToolsTracing.sendQueryStepAction(1, "paso1:fondos mutuales", "", "consultas;consultas:fondos mutuales");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Breadcrumb of screens sent to tracing each time the fragment resumes, not just once.
        ArrayList<String> path;
        Session session = getSession();
        path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("fondos mutuales");
        path.add("movimientos");
        path.add("detalle movimientos");
        ToolsTracing.sendDate(path, session);
    }

    @Override
    public String getTitle(Resources resources) {
        final MutualFund mutualFund = getMutualFund();
        if (mutualFund != null) {
            // Falls back to an empty title when either the process or its fund is missing.
            return MutualFundUtils.getFriendlyName(mutualFund);
        } else {
            return "";
        }
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.MUTUAL_FUNDS;
    }

    private MutualFundMovement getSelectedMovement() {
        final MutualFundDetailProcess process = getProcess();
        return process != null ? process.getSelectedMovement() : null;
    }

    /**
     * Looks up a fund in the session's fund list by identifier. An empty id, a null session or a
     * null list returns null.
     */
    private MutualFund getMutualFund(String mutualfundId) {
        MutualFund mutualFund = null;

        final Session session = getSession();
        if (!TextUtils.isEmpty(mutualfundId)) {
            if (session != null) {
                final MutualFundList mutualFundList = session.getMutualFundList();
                if (mutualFundList != null) {
                    mutualFund = mutualFundList.getMutualFundFromFundIdentifier(mutualfundId);
                }
            }
        }
        return mutualFund;
    }

    private MutualFund getMutualFund() {
        MutualFund result = null;
        final MutualFundDetailProcess process = getProcess();
        if (process != null) {
            result = process.getMutualFund();
        }
        return result;
    }
    @Override
    public String getFragmentTag() {
        return MutualFundMovementDetailFragment.TAG;
    }

    //-- ViewPager.OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stops the enclosing scroll view from taking the touch while a swipe is in progress, so
        // horizontal drags reach the pager.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    private void pageSelect(int position) {
        setResult(position);
        final MutualFundDetailProcess process = getProcess();
        if (process != null) {
        	// Reads the movement from the process by position, the same index the adapter uses
        	// into getSortedMovements, so both must keep the same order.
        	MutualFundMovement movement = process.getMovementAtPosition(position);
        	movementSelected = movement;
            // Passing this as the listener is what routes taps on the detail panel to onClick.
            TransactionDetailsItem.setData(movementDetailItem, movement, this);
        }
    }

    @Override
    public void onPageSelected(int position) {
        pageSelect(position);
        // After the page settles, interception is allowed again so vertical scrolling works.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        final MutualFundDetailProcess process = getProcess();
        if (process != null) {
            // Nothing is sent when either the process or the fund is missing.
            final MutualFund mutualFund = getMutualFund();
            if (mutualFund != null) {
                final StringBuilder message = new StringBuilder();
                final String mutualFundName = MutualFundUtils.getFriendlyName(mutualFund);
                // Amount and share value are both formatted with the "Bs." prefix. The share value
                // comes from getCantAccion.
                final String movAmount = Tools.formatAmount(movementSelected.getAmount(),"Bs.");
                final String movConcept = movementSelected.getDescription();
                final String movDate = Tools.formatDate(movementSelected.getDate());
                final String movHour = Tools.formatTime(movementSelected.getDate());
                final String movNumActions = movementSelected.getNumAcciones();
                final String movActionValue = Tools.formatAmount(movementSelected.getCantAccion(), "Bs.");
                // The body is a header string followed by one "label: value" line per field. The
                // subject is the movement-detail string followed directly by the fund name.
                message.append(getString(R.string.movement_information));
                message.append(getString(R.string.mutualfund)).append(": ").append(mutualFundName).append("\n");
                message.append(getString(R.string.movement_amount)).append(": ").append(movAmount).append("\n");
                message.append(getString(R.string.concept)).append(": ").append(movConcept).append("\n");
                message.append(getString(R.string.movement_date)).append(": ").append(movDate).append("\n");
                message.append(getString(R.string.movement_hour)).append(": ").append(movHour).append("\n");
                message.append(getString(R.string.actions)).append(": ").append(movNumActions).append("\n");
                message.append(getString(R.string.value_of_the_action)).append(": ").append(movActionValue).append("\n");
                final Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.movement_detail) + mutualFundName);
                i.putExtra(Intent.EXTRA_TEXT, message.toString());
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.send_detail)));
                } catch (final ActivityNotFoundException e) {
                    showInfoMessage(getString(R.string.send_detail), getString(R.string.email_client_not_found));
                }
            }
        }
    }

    /**
     * Keeps its own copy of the movements only to report getCount. The content of each page is
     * read again from the process's sorted list at that position.
     */
    class MutualFundMovementsPagerAdapter extends PagerAdapter {

        private List<MutualFundMovement> movements;

        public void setMovements(final List<MutualFundMovement> movements) {
            // A null argument gives an empty list and a count of zero. notifyDataSetChanged makes
            // the pager rebuild its pages.
            this.movements = new ArrayList<MutualFundMovement>();
            if (movements != null) {
                this.movements.addAll(movements);
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = getActivity();
            final LinearLayout linearLayout = new LinearLayout(context);

            MutualFundMovement movement = null;

            final MutualFundDetailProcess process = getProcess();
            if (process != null) {
                // The position indexes the process's list, not this adapter's copy, so that list
                // must hold at least getCount() entries.
                final ArrayList<MutualFundMovement> movements = process.getSortedMovements();
                if (movements != null && movements.size() > 0) {
                    movement = movements.get(position);
                }
            }

            // If no movement is found, an empty layout is still added so the pager has a view for
            // the page.
            if (movement != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Each page stacks two rows vertically: the transaction row, then the Pnl21 row,
                // both bound to the same movement.
                View viewItem = TransactionItem.inflateView(getActivity(), linearLayout);

                TransactionItem.setData(viewItem, simpleDateFormatDay, simpleDateFormatMonth, movement, false);
                linearLayout.addView(viewItem);

                viewItem = Pnl21Item.inflateView(context, linearLayout);
                Pnl21Item.setData(viewItem, movement);
                linearLayout.addView(viewItem);
            }
            container.addView(linearLayout);
            // The page as a whole can take focus, while its children are kept from taking focus.
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the LinearLayout returned by instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return movements == null ? 0 : movements.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return object == view;
        }
    }
}
