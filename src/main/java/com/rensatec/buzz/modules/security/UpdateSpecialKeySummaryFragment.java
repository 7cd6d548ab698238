/*
 * Shows the outcome of the special key change. It finds the process by the id given to newInstance
 * and passes the stored operation result to processResultMessage. It then fills the Mdl24 item
 * with a fixed success text and sends a tracing path and step 7. The close button ends the
 * operation. The requiresUpdate overrides all return false, so none of those update flags is
 * raised on close.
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
import com.rensatec.buzz.modules.security.processes.UpdateSpecialKeyProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class UpdateSpecialKeySummaryFragment extends BaseSummaryFragment<UpdateSpecialKeyProcess> implements View.OnClickListener
{
    /**
     * Estiqueta asignada para el fragment que se crea.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.UpdateSpecialKeySummaryFragment";

    /**
     * Permite crear una nueva instancia del {@link Fragment}.
     * @param processId Identificador del proceso de la operación.
     * @return Retorna la instancia del objeto creado.
     */
    public static UpdateSpecialKeySummaryFragment newInstance(String processId){
        // Delegates to the base class's generic factory, which receives this class and the process
        // id.
        return newInstance(UpdateSpecialKeySummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_update_special_key_summary;
    }

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;

    /**
     * Mdl24 item.
     */
    @ViewById(R.id.mdl24Item)
    private View mdl24Item;

    /**
     * Sends the six-segment tracing path ending in "confirm" and hands the stored result to
     * processResultMessage when a process is found. The Mdl24 text is set independently of that
     * result.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("seguridad");
        path.add("cambiar clave especial");
        path.add("confirm");
        ToolsTracing.sendDate(path,session);
        UpdateSpecialKeyProcess process = getProcess();

        if (process != null) {
            processResultMessage(process.getOperationResult());
        }

        String message_password_change = getString(R.string.special_key_updated);

        Mdl24Item.setData(mdl24Item, message_password_change);

        // Step 7 is sent each time this view is created.
        ToolsTracing.sendOperationStepAction( 7,
                "operacion realizada","operaciones;operaciones:cambio clave especial");

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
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
        return getString(R.string.change_password);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Only the close button is handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == closeButton){
            closeOperation();
        }
    }
}
