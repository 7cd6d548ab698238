/*
 * Shows the outcome screen of the special-key flow and is created with the process id of the form
 * that ran the operation. When its view is built it sends screen and step tracing. It passes the
 * process's stored operation result to processResultMessage and fills the mdl24Item view with a
 * fixed success text. Its close button ends the operation, and every requiresUpdate…OnClose
 * override returns false.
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
import com.rensatec.buzz.modules.security.processes.CreateSpecialKeyProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class CreateSpecialKeySummaryFragment extends BaseSummaryFragment<CreateSpecialKeyProcess>
        implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.security.CreateSpecialKeySummaryFragment";

    @ViewById(R.id.mdl24Item)
    private View mdl24Item;

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;


    /**
     * Delegates to the base class factory, which ties this screen to the process the form saved
     * its result on.
     */
    public static CreateSpecialKeySummaryFragment newInstance(String processId) {
        return newInstance(CreateSpecialKeySummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_create_special_key_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Session session = getSession();
        // Same screen path as the form, with one more final entry.
        ArrayList<String> eVars = new ArrayList<>();
        eVars.add("inicio");
        eVars.add("login");
        eVars.add("area personal");
        eVars.add("seguridad");
        eVars.add("crear clave especial");
        eVars.add("confirm");
        ToolsTracing.sendDate(eVars, session);

        CreateSpecialKeyProcess createSpecialKeyProcess = getProcess();
        if (createSpecialKeyProcess != null) {
            // The result was stored by the form's notification handler; this step is skipped when
            // no process is found.
            processResultMessage(createSpecialKeyProcess.getOperationResult());
        }
        // The success text is set whether or not a process was found.
        String message_password_create = getString(R.string.create_special_key_operation_succes);
        Mdl24Item.setData(mdl24Item, message_password_create);

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        // Tracing step 7 marks the operation as done.
        ToolsTracing.sendOperationStepAction(7, "operacion realizada",
                "operaciones;operaciones:crear clave especial");
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresUpdateDataOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateDataCheckBookOnClose() {
        return false;
    }

    @Override
    public boolean requiresUpdateFrequentServicesOnClose(){
        return false;
    }
    
    @Override
    public boolean requiresUpdateFrequentTransfersOnClose(){
        return false;
    }    
    
    @Override
    public boolean requiresUpdateFrequentCardsOnClose(){
        return false;
    }      
    

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.create_special_key);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Only the close button ends the operation.
        if(v == closeButton){
            closeOperation();
        }
    }
}
