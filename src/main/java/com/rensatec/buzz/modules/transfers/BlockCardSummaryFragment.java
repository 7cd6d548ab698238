/*
 * Final screen of the block-card flow. It shows the process's operation result message and the
 * blocked card's name and formatted PAN. onViewCreated traces step 7 and resolves the card id
 * through the session's card list, in the same way as the confirmation screen. onResume sends the
 * full tracing path. Of the close flags, only requiresUpdateDataOnClose is true, so closing asks
 * for a general data refresh but none of the check book or frequent-item updates.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.processes.BlockCardProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * This class shows information to the user about block card operation.
 *
 */
public class BlockCardSummaryFragment extends BaseSummaryFragment<BlockCardProcess>
                                      implements View.OnClickListener {

    /**
     * The TAG used to identify this fragment as a navigable object.
     */
    public static final String TAG = BlockCardSummaryFragment.class.getName();

    /**
     * Constructs a new instance for a processId.
     *
     * @param processId process's id
     * @return the new instance of {@link BlockCardSummaryFragment}
     */
    public static BlockCardSummaryFragment newInstance(String processId) {
        // The base factory ties the fragment to the process id that getProcess resolves.
        return newInstance(BlockCardSummaryFragment.class, processId);
    }

    /**
     * These two rows repeat the card details from the confirmation screen. The info message and
     * the accept button have no counterpart here.
     */
    @ViewById(R.id.cardNameLstDat)
    private View cardNameLstDat;
    @ViewById(R.id.cardPanLstDat)
    private View cardPanLstDat;

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        // The path is the confirmation screen's path plus "confirm".
        ArrayList<String> buzzName = new ArrayList<>();
        buzzName.add("inicio");
        buzzName.add("login");
        buzzName.add("tarjetas");
        buzzName.add("operaciones");
        buzzName.add("bloquear tarjeta");
        buzzName.add("datos");
        buzzName.add("confirm");
        ToolsTracing.sendDate(buzzName,session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Session session = getSession();
        if (session != null) {
            final BlockCardProcess process = getProcess();
            if (process != null) {
                // Step 7 is traced every time the view is created, so a recreated view sends it
                // again.
                ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:tarjetas+bloqueo");
                Result result = process.getOperationResult();
                // The result message is set before the card rows, whatever the outcome of the
                // operation.
                processResultMessage(result);
                String card = process.getSrcCardId();
                Card cardAccount = null;
                CardList cardList = session.getCardList();
                if (cardList != null) {
                    // An unknown id or a missing list leaves cardAccount null, and then the PAN
                    // row is left with no value.
                    cardAccount = cardList.getCardFromCardIdentifier(card);
                }
                String cardNumber = null;
                if (cardAccount != null) {
                    cardNumber = cardAccount.getFormattedPAN();
                }
                String cardName = CardUtils.getFriendlyName(cardAccount);
                LstDat01Item.setShortTitleVariableValue(cardNameLstDat, getString(R.string.card), cardName);
                LstDat01Item.setShortTitleVariableValue(cardPanLstDat, getString(R.string.card_pan_number), cardNumber);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This override only delegates to super and adds no restore logic.
        super.onViewStateRestored(savedInstanceState);
    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_block_card_summary;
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
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresUpdateDataOnClose() {
        // Blocking changes card data, so a data refresh on close is requested, while the other
        // four update flags stay false.
        return true;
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
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The click handler is intentionally empty, and nothing in this class registers it on a view.
     */
    @Override
    public void onClick(View view) {

    }


}
