/*
 * Builds the token-confirmed mobile recharge request, message code BM1122, on top of
 * BaseCreateMovistarRechargeXmlOperation, whose inherited fields this class fills. The constructor
 * takes the phone, account, amount, points data, cedula parts and token from the caller and reads
 * the host session id and card number from the session. createRequest then turns those fields into
 * the XML body, blanking zero points values and sending only the whole part of the amount.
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

public class CreateMovistarRechargeTokenXmlOperation extends BaseCreateMovistarRechargeXmlOperation {

    private final static String OPERATION_ID = "CreateMovistarRechargeTokenXmlOperation";
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription
            (new ElementDescription[]{
                    new ElementDescription("BM1122", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta")
                    })
            });

    /**
     * Supplied at construction and sent as the last element of the body.
     */
    private String numToken;

    /**
     * The cedula indicator and number come from the caller as separate strings, while the host
     * session id and card number are read from the current session user.
     */
    public CreateMovistarRechargeTokenXmlOperation(ToolBox toolbox, String numTelefono, String numCuenta,
                                                   String tipoCuenta, Double monto, String tipPago, String cantPuntos,
                                                   Double monPuntos, String indCedula, String numCedula, String numToken) {
        super(toolbox, RESPONSE_DECLARATION, "BM1122", OPERATION_ID);

        this.idSesion = toolbox.getSession().getSessionUser().getHostSessionId();
        this.numTarjeta = toolbox.getSession().getSessionUser().getCardNumber();
        this.numToken = numToken;
        this.numTelefono = numTelefono;
        this.numCuenta = numCuenta;
        this.tipoCuenta = tipoCuenta;
        this.monto = monto;
        this.tipPago = tipPago;
        this.cantPuntos = cantPuntos;
        this.monPuntos = monPuntos;
        this.indCedula = indCedula;
        this.numCedula = numCedula;
    }

    /**
     * Returns null when toolbox, its application or the context is null. valorN and valorP start
     * empty so that zero points values are sent as empty elements rather than as "0".
     */
    @Override
    protected XmlHttpClient.RequestInformation createRequest(ToolBox toolbox) {
        XmlHttpClient.RequestInformation request = null;
        BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
        Context context = application != null ? application.getApplicationContext() : null;
        if (context != null) {
            String valorN = "";
            String valorP = "";

            // Unboxes the Double field. A value of 0.0 keeps valorN empty, and a null monPuntos
            // throws NullPointerException here.
            if (monPuntos != 0) {
                valorN = getFormatDot(monPuntos);
            }

            // The points count is a String in this class. Only the exact text "0" is blanked, so
            // "00" or null is sent as given.
            if (!"0".equals(cantPuntos)) {
                valorP = cantPuntos;
            }

            // This reads the Double field. The int declared below shadows that field only inside
            // this block, so the field keeps its value. Only whole units are sent: 150.75 becomes
            // "150,75" or "150.75" depending on the locale and sends "150".
            String amountTotal = String.format("%.2f", monto);

            // Splitting on both ',' and '.' keeps only the whole part. A whole part beyond the int
            // range makes parseInt throw NumberFormatException.
            StringTokenizer st = new StringTokenizer(amountTotal, ",.");
            int monto = Integer.parseInt(st.nextToken());

            String montoT = String.valueOf(monto);

            String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[]{
                            new Element("cod").setText(this.code),
                            new Element("idSesion").setText(this.idSesion),
                            new Element("numTarjeta").setText(this.numTarjeta),
                            new Element("numTelefono").setText(this.numTelefono),
                            new Element("monto").setText(montoT),
                            new Element("tipoCuenta").setText(this.tipoCuenta),
                            new Element("numCuenta").setText(this.numCuenta),
                            new Element("tipPago").setText(this.tipPago),
                            new Element("cantPuntos").setText(valorP),
                            new Element("monPuntos").setText(valorN),
                            new Element("indCedula").setText(this.indCedula),
                            new Element("numCedula").setText(this.numCedula),
                            new Element("numToken").setText(this.numToken),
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
