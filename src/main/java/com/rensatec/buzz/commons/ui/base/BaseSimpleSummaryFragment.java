/*
 * Shows the final summary of a transfer-style process. Once the view exists, it renders the result
 * stored on the process, clears the extra-information layout and wires the close button, which
 * ends the operation. On close, the refresh flags ask the process whether the global position or
 * the check book must be reloaded, while frequent services, transfers and cards are never
 * refreshed from here. The title also comes from the process. With no process, every refresh flag
 * is false and the title is null.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;

/**
 * The Base Fragment class for the General Simple Summary.
 *
*/
public class BaseSimpleSummaryFragment extends BaseSummaryFragment<BaseTransferOperationProcess> implements View.OnClickListener {
    /**
     * Tag of the Fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.check_book.CheckBookSummaryFragment";

    /**
     * Container for button groups; it is bound here but not filled, so subclasses can add to it.
     */
    @ViewById(R.id.buttonGroupsLayout)
    protected LinearLayout buttonGroupsLayout;

    /**
     * The Other information Layout.
     */
    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    /**
     * Holds a reference to the formatter instance kept in Tools, so any change to its pattern also
     * affects every other user of that instance.
     */
    protected SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    protected ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * The Close Button.
     */
    @ViewById(R.id.closeButton)
    private CustomButton closeButton;

    /**
     * New Instance of {@link com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment}.
     *
     * @param processId the Process Id.
     * @return a new Instance of {@link BaseSimpleSummaryFragment}.
     */
    public static BaseSimpleSummaryFragment newInstance(String processId) {
        return newInstance(BaseSimpleSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragmen_checkbook_summary;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            // Renders the result that the confirmation step stored on the process before it
            // navigated here.
            processResultMessage(process.getOperationResult());

            otherInformationLinearLayout.removeAllViews();

            // The layout may lack a close button, so the listener is set only when the view was
            // bound.
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresUpdateDataOnClose() {
        final BaseTransferOperationProcess process = getProcess();
        // The null check short-circuits, so no global position reload is requested when there is
        // no process.
        return (process != null) && process.isNeedsGlobalPositionRecharge();
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        final BaseTransferOperationProcess process = getProcess();
        return (process != null) && process.isNeedsCheckBookRecharge();
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentTransfersOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentCardsOnClose() {
        return false;
    }

    @Override
    public String getTitle(final Resources resources) {
        final BaseTransferOperationProcess process = getProcess();
        return process != null ? process.getFragmentSummaryTitle() : null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        if (view == closeButton) {
            // Ending the operation goes through the superclass's closeOperation, which is the only
            // action this summary offers.
            closeOperation();
        }
    }
}
