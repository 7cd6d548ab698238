/*
 * Shows a read-only summary of the enrollment data already stored in the shared EnrollmentProcess
 * (client name, identification, email and phone) next to a terms-acceptance checkbox, and requests
 * the token enrollment when accept is pressed with the terms checked. onViewCreated fills the
 * layout from the process, and onViewStateRestored attaches the accept listener. onClick shows the
 * progress indicator and calls the process operation. onNotificationPosted receives the result,
 * hides the progress and hands processResponse a callback that closes the keyboard and opens the
 * digital key enrollment screen. The process id given to newInstance is the same id
 * continueOperation passes on to that next screen.
 */
package com.rensatec.buzz.modules.public_area;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl24Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.public_area.operations.RetrieveTokenEnrollmentXmlOperation;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.security.DigitalKeyEnrollmentFragment;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

/**
 * Fragment de verificacion de datos del registro del cliente.
 */
public class EnrollmentConfirmationFragment extends BaseOperationFragment<EnrollmentProcess> implements
        IBaseNavigable, View.OnClickListener {

    // Tags
    public static final String TAG = "com.rensatec.buzz.modules.public_area.EnrollmentConfirmationFragment";
    // Views
    @ViewById(R.id.personalDataItem)
    private View personalDataItem;
    /**
     * Vertical container that receives the three label/value rows appended in onViewCreated.
     */
    @ViewById(R.id.userInformationContainer)
    private LinearLayout userInformationContainer;
    /**
     * Terms-acceptance row; onClick reads its checked state through Mdl04Item.isChecked before
     * sending any request.
     */
    @ViewById(R.id.mdl04Item)
    private View mdl04Item;
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    @ViewById(R.id.mssg01)
    private View mssg01;

    /**
     * Metodo para crear una nueva instancia de la clase.
     *
     * @return nueva instancia.
     */
    public static EnrollmentConfirmationFragment newInstance(String processId) {
        // Delegates to the base class generic factory, which receives the process id alongside the
        // fragment class.
        return newInstance(EnrollmentConfirmationFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_enrollment_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When there is no process, nothing is filled in and the layout keeps its defaults.
        final EnrollmentProcess enrollmentProcess = getProcess();
        if (enrollmentProcess != null) {
            String clientName = enrollmentProcess.getClientName();

            // A null or empty name is replaced by "", so the panel is always given a non-null
            // string.
            if (TextUtils.isEmpty(clientName)) {
                clientName = "";
            }

            Pnl24Item.setData(personalDataItem, clientName);
            String emailClient = enrollmentProcess.getEmailResponse();
            String identificationType = enrollmentProcess.getIdentificationType();
            String identificationTypeValue = enrollmentProcess.getIdentificationTypeValue();
            String phone = enrollmentProcess.getPhone();
            // Type and value are joined with no separator; for example, type "V" and value
            // "12345678" give "V12345678", shown as the identification row.
            identificationType = identificationType.concat(identificationTypeValue);
            Context context = getActivity();

            // Each addText call appends one row to the container in call order (identification,
            // email, phone); the numeric and boolean arguments are the same for all three rows.
            LstDatGenerator.addText(1,
                    context,
                    userInformationContainer,
                    getString(R.string.cedula_number),
                    identificationType,
                    false,
                    2);
            LstDatGenerator.addText(1,
                    context,
                    userInformationContainer,
                    getString(R.string.email),
                    emailClient,
                    false,
                    2);

            LstDatGenerator.addText(1,
                    context,
                    userInformationContainer,
                    getString(R.string.phone_number),
                    phone,
                    false,
                    2);

            // Without a session the terms row is built with an empty URL.
            String legalTermsUrl = "";
            final Session session = getSession();
            if (session != null) {
                legalTermsUrl = session.getConfiguredLegalTermsUrl();
            }

            // The terms row combines the acceptance text, the configured legal terms URL and an
            // icon; its checkbox gates the accept button.
            Mdl04Item.setData(mdl04Item, getActivity(),
                    getString(R.string.terms_and_contitions_acceptation), legalTermsUrl,
                    R.drawable.icn_t_iconlib_l11_b1);

            Mssg01Item.setData(mssg01, getString(R.string.msg029));
        }
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics breadcrumb sent on every resume; it has four levels, one more than the form
        // step and two more than the pre-form screen.
        ArrayList<String> trackingState = new ArrayList<String>();
        trackingState.add("inicio");
        trackingState.add("informacion registro");
        trackingState.add("solicitud registro");
        trackingState.add("datos");
        ToolsTracing.sendState(trackingState, null, null);
    }

    @Override
    public void onClosing() {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The listener is reattached on every state-restore pass; onClick compares the clicked
        // view with acceptButton, so only that button is handled.
        super.onViewStateRestored(savedInstanceState);
        // listeners del continuar :)
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onBackNavigation() {

    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.user_register);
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
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Without the terms checked, only an info message is shown and no request is sent.
        if (v == acceptButton) {
            if (Mdl04Item.isChecked(mdl04Item)) {
                invokeCreateEnrollmentOperation();
            } else {
                showInfoMessage(null, getString(R.string.error_legal_terms_acceptation));
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notificationType, Object arguments) {
        //Cerramos la barra de progreso.
        hideProgressIndicator();
        //Validamos la respuesta a la creacion del enrollment.
        if (RetrieveTokenEnrollmentXmlOperation.OPERATION_ID.equals(notificationType)) {
            // Notifications with this id but a different parser type are ignored after the
            // progress indicator is hidden.
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(arguments);
            if (documentParser instanceof RetrieveTokenEnrollmentXmlOperation) {
                final RetrieveTokenEnrollmentXmlOperation response =
                        (RetrieveTokenEnrollmentXmlOperation) documentParser;
                // continueOperation is passed as the callback, so navigation happens only if
                // processResponse runs it.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        continueOperation();
                    }
                });
            }
        }
    }

    /**
     * Metodo que invoca la operacion de creacion de suscripcion.
     */
    private void invokeCreateEnrollmentOperation() {
        // Nothing happens when there is no process; otherwise the progress shown here stays up
        // until onNotificationPosted hides it.
        final EnrollmentProcess enrollmentProcess = getProcess();

        if (enrollmentProcess != null) {
            showProgressIndicator();
            enrollmentProcess.invokeTokenEnrollmentOperation();
        }
    }

    /**
     * Metodo que navega al proximo fragment de la operacion.
     */
    private void continueOperation() {
        closeKeyboard();
        final EnrollmentProcess enrollmentProcess = getProcess();
        if (enrollmentProcess != null) {
            // The next screen receives the process id plus the email and phone already stored in
            // the process.
            navigateToFragment(DigitalKeyEnrollmentFragment.newInstance(enrollmentProcess.getId(),
                    enrollmentProcess.getEmailResponse(), enrollmentProcess.getPhone()));
        }
    }
}
