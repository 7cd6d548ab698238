/*
 * Builds the special-key mobile recharge request, message code BM1121, on top of
 * BaseCreateMovistarRechargeXmlOperation. The constructor reads the host session id, card number,
 * client number, customer id and email from the session, and takes the phone, account, amount,
 * points data, cedula parts and special key from the caller. createRequest then assembles the XML
 * body from these fields, blanking zero points values and sending only the whole part of the
 * amount, as the token variant does.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.StringTokenizer;

public class CreateMovistarRechargeXmlOperation extends BaseCreateMovistarRechargeXmlOperation {

    /**
     * Passed to the base constructor as this operation's identifier.
     */
    private final static String OPERATION_ID = "CreatePaymentOtherBanksCardXmlOperation";
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1121", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });

    /**
     * Only this key-confirmed variant sends idUser, numCliente and claveEspecial, placing them
     * between numTarjeta and numTelefono in the body.
     */
    protected String idUser;
    protected String numCliente;
    protected String claveEspecial;
    protected String desEmail;

    /**
     * The session must already hold a logged-in session user and customer information. Otherwise
     * the chained getters below throw NullPointerException during construction.
     */
    public CreateMovistarRechargeXmlOperation(ToolBox toolbox, String numTelefono, String numCuenta,
                                              String tipoCuenta, Double monto, String tipPago,
                                              String cantPuntos, Double monPuntos, String indCedula, String numCedula,
                                              String claveEspecial) {
        super(toolbox, RESPONSE_DECLARATION, "BM1121", OPERATION_ID);

        this.idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
        this.numTelefono = numTelefono;
        this.claveEspecial = claveEspecial;
        this.tipoCuenta = tipoCuenta;
        this.monto = monto;
        this.tipPago = tipPago;
        this.cantPuntos = cantPuntos;
        this.monPuntos = monPuntos;
        this.monPuntos = monPuntos;
        this.indCedula = indCedula;
        this.numCuenta = numCuenta;
        this.numCedula = numCedula;
        this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        this.numCliente = toolbox.getSession().getSessionUser().getClientNumber();
        this.idUser = toolbox.getSession().getLastLoggedCustomerId();
        this.desEmail = toolbox.getSession().getLastLoggedCustomerInformation().getEmail();
    }

    /**
     * Returns null without an application context, as the token variant does. Otherwise it builds
     * the BM1121 body from the fields set in the constructor.
     */
    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {

            String valorN = "";
            String valorP = "";

            // A monPuntos of 0.0 leaves valorN empty, and a null value throws NullPointerException
            // on unboxing.
            if (monPuntos != 0) {
                valorN = getFormatDot(monPuntos);
            }

            // Only the exact string "0" is blanked; "00" or null is passed through unchanged.
            if (!"0".equals(cantPuntos)) {
                valorP = cantPuntos;
            }

            // The Double field is formatted before the local int shadows it. Only the part before
            // the decimal separator is sent: 99.996 becomes "100,00" or "100.00" and sends "100".
            // Either a comma or a dot separator is accepted.
            String amountTotal = String.format("%.2f", monto);

            StringTokenizer st = new StringTokenizer(amountTotal, ",.");
            // A whole part above Integer.MAX_VALUE makes parseInt throw NumberFormatException; for
            // example, 3000000000.0 formats as "3000000000,00" or "3000000000.00" and fails here.
            int monto = Integer.parseInt(st.nextToken());

            String montoT = String.valueOf(monto);


            // Unlike the token body, this one has no numToken and carries the special key as
            // claveEspecial. Here tipPago and cantPuntos come before tipoCuenta and numCuenta, the
            // reverse of the token body's order.
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numTarjeta),
                            new Element("numCliente").setText(this.numCliente),
                            new Element("idUser").setText(this.idUser),
                            new Element("claveEspecial").setText(this.claveEspecial),
                            new Element("numTelefono").setText(this.numTelefono),
                            new Element("monto").setText(montoT),
                            new Element("tipPago").setText(this.tipPago),
                            new Element("cantPuntos").setText(valorP),
                            new Element("tipoCuenta").setText(this.tipoCuenta),
                            new Element("numCuenta").setText(this.numCuenta),
                            new Element("monPuntos").setText(valorN),
                            new Element("indCedula").setText(this.indCedula),
                            new Element("numCedula").setText(this.numCedula),

                    }));
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    @Override
    public String getProcess() {
        return getString(R.string.Movistar_Recharge);
    }

    @Override
    public boolean mustBeLoggedIn() {
        return true;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        return result;
    }

}
