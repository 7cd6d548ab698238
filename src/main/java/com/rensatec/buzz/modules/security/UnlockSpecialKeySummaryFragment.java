/*
 * Shows the outcome of the special-key unlock. When its view is created, it sends the tracking
 * path with a final confirmation step and passes the process's stored operation result to
 * processResultMessage. It then fills the Mdl24 item with the success text and sends the final
 * tracing step. The close button ends the operation through closeOperation, and the overrides flag
 * no data for refresh on close.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Mdl24Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.processes.UnlockSpecialKeyProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class UnlockSpecialKeySummaryFragment extends BaseSummaryFragment<UnlockSpecialKeyProcess> implements View.OnClickListener{
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.UnlockSpecialKeySummaryFragment";

    /** Views */
    @ViewById(R.id.closeButton)
    private CustomButton closeButton;
    @ViewById(R.id.mdl24Item)
    private View mdl24Item;

    /**
     * newInstance
     * @param processId
     * @return UnlockSpecialKeySummaryFragment
     */
    public static UnlockSpecialKeySummaryFragment newInstance(final String processId){
        // The form's continueOperation creates this with the id of the process that holds the
        // unlock result.
        return newInstance(UnlockSpecialKeySummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_update_special_key_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Session session = getSession();

        // Same path as the form's, with one more step appended for this screen.
        ArrayList<String> trackList = new ArrayList<String>();
        trackList.add("inicio");
        trackList.add("login");
        trackList.add("area personal");
        trackList.add("seguridad");
        trackList.add("desbloquear clave especial");
        trackList.add("confirm");

        ToolsTracing.sendDate(trackList, session);

        UnlockSpecialKeyProcess process = getProcess();
        // The result was stored on the process by the form's success callback. Without a process,
        // no result message is processed.
        if(null != process){
            Result operationResult = process.getOperationResult();
            processResultMessage(operationResult);
        }

        // The success text is set no matter what result was handled above.
        String message_password_change = getString(R.string.unlock_special_key_succesful);

        Mdl24Item.setData(mdl24Item, message_password_change);

        if(null != closeButton){
            closeButton.setOnClickListener(this);
        }

        // Set Tagging
        ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:desbloquear clave especial");

    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * This and the four overrides below all return false, so closing this summary asks for no
     * refresh of account data, checkbooks, frequent services, frequent transfers or frequent
     * cards.
     */
    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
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
    public String getTitle(Resources resources) {
        return getString(R.string.unlock_special_key);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled, and it ends the whole operation rather than going back
        // to the form.
        if(v == closeButton){
            closeOperation();
        }
    }
}
