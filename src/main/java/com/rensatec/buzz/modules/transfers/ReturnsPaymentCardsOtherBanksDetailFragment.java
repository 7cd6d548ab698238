/*
 * Shows the detail of one returned payment, taken from the ReturnsPayment stored on the process.
 * reconstructAdapter rebuilds four areas of the layout: a summary panel, a message made from the
 * motive and the suggestion, three rows for the sent date, the return date and the amount, and a
 * collapsible block with the origin account and the card holder. It runs from onViewCreated, again
 * on every onResume and again on onFragmentResult. For that reason each area is cleared before it
 * is refilled, so repeated calls do not duplicate rows. onResume and onViewCreated also send
 * tracing events through ToolsTracing.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.commons.ui.components.CollapsibleComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg02Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl24cItem;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.ReturnsPayment;
import com.rensatec.buzz.modules.transfers.processes.ReturnsPaymentCardsOtherBanksProcess;

import java.util.ArrayList;

public class ReturnsPaymentCardsOtherBanksDetailFragment extends BaseProcessFragment<ReturnsPaymentCardsOtherBanksProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.transfer.ReturnsPaymentCardsOtherBanksDetailFragment";

    /**
     * Only the process id is passed in. The payment to show must already be set on the process,
     * which the form's adapter does in onClick before it navigates here.
     */
    public static ReturnsPaymentCardsOtherBanksDetailFragment newInstance(String processId) {
        return newInstance(ReturnsPaymentCardsOtherBanksDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The rebuild runs before super.onResume and depends on getView, which is available once
        // onViewCreated has run.
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();
        if (process != null) {
            reconstructAdapter();
        }
        super.onResume();

        // A six-segment screen path is built and sent together with the session on every resume.
        Session session = getSession();
        ArrayList<String> jsonPath = new ArrayList<>();
        jsonPath.add("inicio");
        jsonPath.add("login");
        jsonPath.add("cuentas");
        jsonPath.add("operaciones");
        jsonPath.add("devoluciones pagos a otros bancos");
        jsonPath.add("detalle");
        ToolsTracing.sendDate(jsonPath, session);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_returns_payment_cards_other_banks_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reconstructAdapter();


        // The query-step and operation-step tracing events are sent each time the view is created,
        // not on resume.
        ToolsTracing.sendQueryStepAction(1, "paso1:devolucion", "", "consultas;consultas:devoluciones de pago otros bancos");
        ToolsTracing.sendOperationStepAction(7, "consulta realizada:devoluciones de pago otros bancos", "consultas;consultas:devoluciones de pago otros bancos");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.returns_payment_cards_other_banks);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        // The screen is reported under the ACCOUNTS module rather than under a transfers
        // identifier.
        return BaseFragment.ModuleIdentifier.ACCOUNTS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Reconstruye el adaptador con la información del formulario actual del paso.
     */
    private void reconstructAdapter() {
        // Nothing is drawn when the process is gone. Otherwise the whole layout is rebuilt from
        // process.getReturnsPayment().
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();
        if (process != null) {
            Context context = getActivity();
            View rootView = getView();

            //Sección referente al detalle de la devolución
            LinearLayout linesContainerLayout = (LinearLayout) rootView.findViewById(R.id.linesContainerLayout);
            // Existing children are removed first, so a repeated call replaces the panel instead
            // of adding a second one.
            linesContainerLayout.removeAllViews();
            View view = Pnl24cItem.inflateView(getActivity(), linesContainerLayout);
            ReturnsPayment returnsPayment = process.getReturnsPayment();
            // No click listener is passed here, whereas the rows in the form list pass their
            // adapter so that a tap opens this screen.
            Pnl24cItem.setData(view, returnsPayment, null);
            linesContainerLayout.addView(view);


            View mssg02 = rootView.findViewById(R.id.mssg02);
            String motive = returnsPayment.getDesMotivo();
            String suggestion = returnsPayment.getDesSugerencia();
            // The message is hidden only when both texts are empty. When both are present they are
            // joined, so motive "X" and suggestion "Y" show "X. Y"; otherwise the one present is shown.
            if (TextUtils.isEmpty(motive) && TextUtils.isEmpty(suggestion)) {
                mssg02.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(motive)) {
                Mssg02Item.setData(mssg02, suggestion);
            } else if (TextUtils.isEmpty(suggestion)) {
                Mssg02Item.setData(mssg02, motive);
            } else {
                Mssg02Item.setData(mssg02, motive + ". " + suggestion);
            }

            //Sección referente a los datos del pago como fecha de envio de la transacción, fecha de la devolución y monto de la transacción
            LinearLayout linesContainer2Layout = (LinearLayout) rootView.findViewById(R.id.linesContainer2Layout);
            // This container is cleared for the same reason as the first one, before its three
            // rows are added again.
            linesContainer2Layout.removeAllViews();
            View view01 = LstDat01Item.inflateView(getActivity(), linesContainer2Layout);
            // The two date rows show the values exactly as the model returns them; they are not
            // reformatted here.
            LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.date_sent_transaction), returnsPayment.getFhRegistro());
            linesContainer2Layout.addView(view01);

            view01 = LstDat01Item.inflateView(getActivity(), linesContainer2Layout);
            LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.date_return_transaction), returnsPayment.getFhDevolucion());
            linesContainer2Layout.addView(view01);

            view01 = LstDat01Item.inflateView(getActivity(), linesContainer2Layout);
            // The amount goes through Tools.formatAmount with the main currency literal, so only
            // the amount row is formatted by the app.
            LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.amount_transaction), Tools.formatAmount(returnsPayment.getMonCD(),Tools.getMainCurrencyLiteral()));
            linesContainer2Layout.addView(view01);


            //Sección de componente colapsable referente a los datos de origen de la devolución
            CollapsibleComponent collapsibleComponent = (CollapsibleComponent) rootView.findViewById(R.id.collapsibleComponent);
            // The launcher starts with the collapsed icon and stays hidden while the collapsible
            // is rebuilt. It is made visible again once the body rows are in place.
            final ImageView buttonLauncher = (ImageView) rootView.findViewById(R.id.buttonLauncher);
            buttonLauncher.setImageResource(R.drawable.leng01_sball);
            buttonLauncher.setVisibility(View.GONE);

            LinearLayout headerCollapsibleLayout = new LinearLayout(context);
            headerCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);

            // The body starts GONE and the header stays empty, so only the launcher reveals the
            // origin data.
            LinearLayout bodyCollapsibleLayout = new LinearLayout(context);
            bodyCollapsibleLayout.setOrientation(LinearLayout.VERTICAL);
            bodyCollapsibleLayout.setVisibility(View.GONE);

            // close() runs before the children are replaced, so every rebuild starts collapsed and
            // matches the "see more" icon set above.
            collapsibleComponent.close();
            collapsibleComponent.removeAllViews();
            collapsibleComponent.addView(headerCollapsibleLayout);
            collapsibleComponent.addView(bodyCollapsibleLayout);

            // Only the body gets rows: the origin account number and the beneficiary name, both
            // added at level 0.
            LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.number_account_origin, returnsPayment.getNumCuentaOrden(), false);
            LstDatGenerator.addText(0, context, bodyCollapsibleLayout, R.string.titular_credit_card, returnsPayment.getNomBeneficiario(), false);

            buttonLauncher.setVisibility(View.VISIBLE);

            // Each tap toggles the component. The icon is changed by the state listener below, not
            // here.
            buttonLauncher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsibleComponent.toggle();
                }
            });

            // Transitional states are grouped with the final ones: OPENING already shows the "see
            // less" icon and description, and CLOSING shows the "see more" ones, so the launcher
            // changes as soon as a toggle starts.
            collapsibleComponent.setCollapsibleStateChangeListener(new CollapsibleComponent.CollapsibleStateChangeListener() {
                @Override
                public void onCollapsibleStateChanged(CollapsibleComponent source, CollapsibleComponent.CollapsibleState newState, Object userData) {
                    switch (newState) {
                        case OPEN:
                        case OPENING:
                            buttonLauncher.setImageResource(R.drawable.leng01_mball);
                            buttonLauncher.setContentDescription(getString(R.string.see_minus_information));
                            break;
                        case CLOSE:
                        case CLOSING:
                            buttonLauncher.setImageResource(R.drawable.leng01_sball);
                            buttonLauncher.setContentDescription(getString(R.string.see_more_information));
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onFragmentResult(Object result) {
        // The result object is ignored. Any result from a child screen simply triggers a full
        // rebuild from the current process state.
        ReturnsPaymentCardsOtherBanksProcess process = getProcess();
        if (process != null) {
            reconstructAdapter();
        }
    }
}
