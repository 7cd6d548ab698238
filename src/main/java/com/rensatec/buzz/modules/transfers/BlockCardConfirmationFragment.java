/*
 * Shows the card picked for blocking so the user can check it before going on to special key
 * entry. onViewCreated looks up the process's source card id in the session's card list and fills
 * the name row, the formatted PAN row and an info message. onResume sends a tracing path each time
 * the screen comes back into view. An accept click traces step 2 and opens
 * SpecialKeyBlockCardFragment with the same process id, so both screens work on one shared
 * BlockCardProcess. Back and close actions each report their own user-interaction trace.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg02Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.security.SpecialKeyBlockCardFragment;
import com.rensatec.buzz.modules.transfers.processes.BlockCardProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * This class shows information to the user about block card operation.
 *
 * @see BaseOperationFragment
 * @see IBaseNavigable
 */
public class BlockCardConfirmationFragment extends BaseOperationFragment<BlockCardProcess>
        implements IBaseNavigable, View.OnClickListener {

    /**
     * The TAG used to identify this fragment as a navigable object.
     */
    public static final String TAG = BlockCardConfirmationFragment.class.getName();

    /**
     * Constructs a new instance for a processId.
     *
     * @param processId process's id
     * @return the new instance of {@link BlockCardConfirmationFragment}
     */
    public static BlockCardConfirmationFragment newInstance(String processId) {
        // The base factory ties the fragment to the process id, and getProcess resolves that id
        // into the shared BlockCardProcess.
        return newInstance(BlockCardConfirmationFragment.class, processId);
    }

    /**
     * The views are bound by the resource ids in the annotations and are used in onViewCreated
     * after the super call.
     */
    @ViewById(R.id.cardNameLstDat)
    private View cardNameLstDat;
    @ViewById(R.id.cardPanLstDat)
    private View cardPanLstDat;
    @ViewById(R.id.mssg02)
    private View mssg02;
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_block_card_confirmation;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        // The path runs from the root to this screen. The form screen sends the same list without
        // "datos", and the summary adds "confirm" after it.
        ArrayList<String> buzzName = new ArrayList<>();
        buzzName.add("inicio");
        buzzName.add("login");
        buzzName.add("tarjetas");
        buzzName.add("operaciones");
        buzzName.add("bloquear tarjeta");
        buzzName.add("datos");
        ToolsTracing.sendDate(buzzName, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Session session = getSession();
        // The listener is attached before the session and process checks, so the button works even
        // when the rows stay empty.
        acceptButton.setOnClickListener(this);
        if (session != null) {
            final BlockCardProcess process = getProcess();
            if (process != null) {
                String card = process.getSrcCardId();
                // If the session has no card list, or the id matches no card, cardAccount stays
                // null. Then no PAN is shown and getFriendlyName is called with null.
                Card cardAccount = null;
                CardList cardList = session.getCardList();
                if (cardList != null) {
                    cardAccount = cardList.getCardFromCardIdentifier(card);
                }
                String cardNumber = null;
                if (cardAccount != null) {
                    cardNumber = cardAccount.getFormattedPAN();
                }

                String cardName = CardUtils.getFriendlyName(cardAccount);
                LstDat01Item.setShortTitleVariableValue(cardNameLstDat, getString(R.string.card), cardName);
                LstDat01Item.setShortTitleVariableValue(cardPanLstDat, getString(R.string.card_pan_number), cardNumber);
                final String info = getString(R.string.block_card_info);
                Mssg02Item.setData(mssg02, info);

            }
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.block_card);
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
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }

    @Override
    public void onClick(View v) {
        if (v == acceptButton) {
            // Step 2 comes between the form's step 1 and the summary's step 7, and all three use
            // the same operation path string.
            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos bloqueo", "operaciones;operaciones:tarjetas+bloqueo");
            invokeOperation();
        }
    }

    private void invokeOperation() {
        // With no process there is no id to pass on, so the click does nothing.
        final BlockCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SpecialKeyBlockCardFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The progress indicator is hidden before the base handles the notification, whatever the
        // notification id.
        hideProgressIndicator();
        super.onNotificationPosted(notificationId, data);
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        // This screen asks for confirmation on close, and onClosing then records an abort trace
        // specific to the confirmation step.
        return true;
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortCardBlockingConfirmation");
    }

    @Override
    public void onBackNavigation() {
        // A back press is traced as an edit, since it returns the user to the form to change the
        // card.
        traceUserInteraction("appStandaloneCardBlockingEdit");
    }
}
