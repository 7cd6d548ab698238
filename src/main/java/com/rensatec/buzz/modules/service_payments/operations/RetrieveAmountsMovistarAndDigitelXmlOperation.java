/*
 * Fetches the allowed recharge amounts for an operator code with a BM1123 request, and reduces the
 * reply to three strings: the minimum amount, the maximum amount and a multiple. setup() sets the
 * notification id, runs the parent setup and then builds the request from the session id captured
 * at construction. processXmlResponse() passes the listMonto entries through
 * movistarRechargeFromXML() and stores the result, which getAmountsList() returns. That list is
 * null until a reply is processed or a list is set. movistarAmounts is a separate list, touched
 * only by its own getter and setter.
 */
package com.rensatec.buzz.modules.service_payments.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RetrieveAmountsMovistarAndDigitelXmlOperation extends BaseXmlOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAmountsMovistarAndDigitelXmlOperation";

    /**
     * Each listMonto entry is declared with one recargasMontos child; the parser reads that
     * child's text.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[] {
                    new ElementDescription("BM1123",
                            new ElementDescription[] { new ElementDescription("codRespuesta"),
                                    new ElementDescription("desRespuesta"),
                                    new ElementDescription("listMonto",
                                            new ElementDescription[] { new ElementDescription(
                                                    "recargasMontos") }) }) });

    private final String sessionId;
    private final String codeOperator;
    private ArrayList<String> movistarAmountList;
    private ArrayList<String> movistarAmounts;


    /**
     * Only the host session id is taken from the session, so toolBox, its session and the session
     * user must be non-null here.
     */
    public RetrieveAmountsMovistarAndDigitelXmlOperation(final ToolBox toolBox,
            final String codeOperator) {

        super(toolBox, RESPONSE_DECLARATION, "BM1123");

        final Session session = toolBox.getSession();
        final SessionUser sessionUser = session.getSessionUser();

        sessionId = sessionUser.getHostSessionId();
        this.codeOperator = codeOperator;
    }

    @Override
    public void setup() {
        // Unlike the payment operations in this package, notificationToPost is set before
        // super.setup(). The request is then built without checking the inherited code.
        notificationToPost = OPERATION_ID;
        super.setup();
        this.request = this.createRequest(this.toolbox, this.sessionId, this.codeOperator);
    }

    @Override
    public String getProcess() {
        // Returns no process name, whereas the payment operations return a string resource.
        return null;
    }

    /**
     * The cod element is the literal "BM1123" rather than the inherited code field, followed by
     * codOperadora and idSesion. Returns null when toolBox, its application or the context is
     * missing.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolBox, String sessionId, String codeOperator) {

        XmlHttpClient.RequestInformation request = null;
        Context context = null;

        final BuzzApplication application = toolBox != null ? toolBox.getApplication() : null;
        context = application != null ? application.getApplicationContext() : null;

        if (context != null) {

            String xmlRequestBody = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
                    new Element[] { new Element("cod").setText("BM1123"),
                    new Element("codOperadora").setText(codeOperator),
                    new Element("idSesion").setText(sessionId) }));

            request = new XmlHttpClient.XMLRequestInformation(xmlRequestBody);
        }

        return request;
    }

    @Override
    public void processXmlResponse(Element response) {
        this.movistarAmountList = movistarRechargeFromXML(response);

    }

    /**
     * Returns an empty list when response is null or has no listMonto entries; otherwise it always
     * returns exactly three entries. Once any listMonto exists, the loop reads indices 0 to 9, so
     * the reply must carry ten entries. Each recargasMontos text must also start with an integer,
     * or parseInt throws NumberFormatException.
     */
    private ArrayList<String> movistarRechargeFromXML(Element response) {

        final ArrayList<String> movistarAmountList = new ArrayList<String>();

        if (response != null) {
            int movistarAmountLength = response.getElementCount("listMonto");
            if (movistarAmountLength > 0) {

                int montoMax = 0;
                int montoMin = 0;
                int multiplo = 0;

                StringTokenizer tokens;
                int monto = 0;
                // Entries 0-8 hold recharge amounts, entry 9 holds the multiple
                for (int i = 0; i <= 9; i++) {
                    final String amount = response.getElement("listMonto", i).getText("recargasMontos");
                    // Only the text before the first comma counts, so "500,x" gives 500.
                    tokens = new StringTokenizer(amount, ",");
                    monto = Integer.parseInt(tokens.nextToken());

                    // The first nonzero amount in entries 0 to 8 seeds the minimum, while the maximum starts at 0.
                    if ((montoMin == 0) && (i <= 8)) {
                        montoMin = monto;
                    }

                    // Example with amounts 10, 20, 5: the first sets min 10 and max 10, the second
                    // raises max to 20, and the third lowers min to 5. Because of the else, a
                    // value that raises the maximum is never also tested against the minimum. A
                    // zero is skipped, and if min is still 0, the next entry seeds it.
                    if ((i <= 8)&&(monto != 0)) {
                        if (monto > montoMax) {
                            montoMax = monto;
                        } else if (monto < montoMin) {
                            montoMin = monto;
                        }
                    } else if (i == 9) {
                        multiplo = monto;
                    }
                }

                // The three values are stored as strings in the fixed order min, max, multiple.
                movistarAmountList.add(String.valueOf(montoMin));
                movistarAmountList.add(String.valueOf(montoMax));
                movistarAmountList.add(String.valueOf(multiplo));

            }
        }

        return movistarAmountList;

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
        return this.result;
    }

    @Override
    public String getSuccessMessage() {
        // The success text comes from a string resource instead of the parent's default.
        return getString(R.string.services_payment_sucess);
    }

    /**
     * Returns the three-value list built from the last reply, an empty list, or null if no reply
     * has been processed and nothing was set.
     */
    public ArrayList<String> getAmountsList() {
        return movistarAmountList;
    }

    /**
     * Replaces the list that getAmountsList() returns; a later reply overwrites it again.
     */
    public void setAmountsList(ArrayList<String> amountsList) {
        this.movistarAmountList = amountsList;
    }

    public ArrayList<String> getMovistarAmounts() {
        return movistarAmounts;
    }

    public void setMovistarAmounts(ArrayList<String> movistarAmounts) {
        this.movistarAmounts = movistarAmounts;
    }

}
