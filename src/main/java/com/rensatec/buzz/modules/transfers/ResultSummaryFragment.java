/*
 * Shows the closing summary screen of a transfer operation. The static factory packs a title, a
 * text and a display style into the fragment arguments, and onCreate reads them back into fields.
 * onViewCreated then inflates one of three item layouts into the frame and fills it with the text.
 * When the attached process is a CreateAccountTransferNotificationProcess, its operation result is
 * passed to processResultMessage. The close button ends the operation through closeOperation, and
 * the title shown by the host is the one passed to the factory.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Mdl24Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl25Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl26Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.CreateAccountTransferNotificationProcess;
import com.cybenor.blocks.annotations.ViewById;

public class ResultSummaryFragment extends BaseSummaryFragment<BaseTransferOperationProcess> implements View.OnClickListener {

    /**
     * The argument keys are prefixed with the full class name, which keeps them apart from any
     * other keys in the same Bundle, such as the process id.
     */
    public static final String PARAM_TEXT = "com.rensatec.buzz.modules.transfers.ResultSummaryFragment.PARAM_TEXT";

    public static final String PARAM_TITLE = "com.rensatec.buzz.modules.transfers.ResultSummaryFragment.PARAM_TITLE";

    public static final String PARAM_MDL_ITEM_STYLE = "com.rensatec.buzz.modules.transfers.ResultSummaryFragment.PARAM_MDL_ITEM_STYLE";

    private static final String TAG = ResultSummaryFragment.class.getCanonicalName();

    @ViewById(R.id.closeButton)
    private CustomButton closeButton;

    @ViewById(R.id.frameLayout)
    private FrameLayout frameLayout;

    /**
     * This stays null when no style was passed, and then no item view is added to the frame.
     */
    private MdlItemStyle mdlItemStyle;

    private String text;

    private String title;

    /**
     * The base factory builds the fragment for the process id. A fresh Bundle is then filled,
     * again with the process id plus the three values, and set as the arguments, so onCreate can
     * restore everything from that one Bundle.
     */
    public static ResultSummaryFragment newInstance(String processId, String title, String text, MdlItemStyle mdlItemStyle) {
        ResultSummaryFragment result = newInstance(ResultSummaryFragment.class, processId);
        Bundle args = new Bundle();
        loadBundleFromArguments(args, processId, title, text, mdlItemStyle);
        result.setArguments(args);
        return result;
    }

    /**
     * A null Bundle is left untouched. The enum style is stored as a Serializable, which every
     * Java enum is.
     */
    private static void loadBundleFromArguments(Bundle args, String processId, String title, String text, MdlItemStyle mdlItemStyle) {
        if (args != null) {
            loadBundleFromArguments(args, processId);
            args.putString(PARAM_TEXT, text);
            args.putString(PARAM_TITLE, title);
            args.putSerializable(PARAM_MDL_ITEM_STYLE, mdlItemStyle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragmentParameters(getArguments());
    }

    /**
     * The base class reads its own parameters first. With no arguments, text, title and style keep
     * their null defaults.
     */
    private void setupFragmentParameters(Bundle params) {
        super.setupFragmentParams(params);
        if (params != null) {
            text = params.getString(PARAM_TEXT);
            title = params.getString(PARAM_TITLE);
            mdlItemStyle = (MdlItemStyle) params.getSerializable(PARAM_MDL_ITEM_STYLE);
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_result_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Exactly one style is inflated. Each case inflates its item against the frame, sets the
        // text (which may be null) and adds the view to the frame.
        if (mdlItemStyle != null) {
            View resultView;
            switch (mdlItemStyle) {
                case MDL_24_ITEM:
                    resultView = Mdl24Item.inflateView(getActivity(), frameLayout);
                    Mdl24Item.setData(resultView, text);
                    frameLayout.addView(resultView);
                    break;
                case MDL_25_ITEM:
                    resultView = Mdl25Item.inflateView(getActivity(), frameLayout);
                    Mdl25Item.setData(resultView, text);
                    frameLayout.addView(resultView);
                    break;
                case MDL_26_ITEM:
                    resultView = Mdl26Item.inflateView(getActivity(), frameLayout);
                    Mdl26Item.setData(resultView, text);
                    frameLayout.addView(resultView);
                    break;
            }
        }

        // The listener is set only when the injected button is present.
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        // Tratamos de obtener el mensaje de resultado de transaccion devuelto por el servicio de notificaciones
        BaseLoggedProcess baseLoggedProcess = getProcess();
        // Only this process type exposes an operation result here, so for any other process the
        // screen shows just the item and the button.
        if (baseLoggedProcess instanceof CreateAccountTransferNotificationProcess) {
            CreateAccountTransferNotificationProcess notifyTransferProcess = (CreateAccountTransferNotificationProcess) baseLoggedProcess;
            Result operationResult = notifyTransferProcess.getOperationResult();

            // Tratamos de mostrar el mensaje de resultado de transaccion devuelto por el servicio de notificaciones
            processResultMessage(operationResult);
        }
    }

    @Override
    public String getTitle(Resources resources) {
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
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean hasLeftOptionsItems() {
        return false;
    }


    /**
     * Every requiresUpdate... method returns false, so closing this summary signals no refresh of
     * any of these data sets.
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

    /**
     * Only clicks on the close button are handled. Any other view that uses this listener is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if(view == closeButton) {
            closeOperation();
        }
    }

    /**
     * The chosen value selects which item layout onViewCreated inflates, and it travels through
     * the arguments under PARAM_MDL_ITEM_STYLE.
     */
    public static enum MdlItemStyle {
        MDL_24_ITEM, MDL_25_ITEM, MDL_26_ITEM
    }
}
