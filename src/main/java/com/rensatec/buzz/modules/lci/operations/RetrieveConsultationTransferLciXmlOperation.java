/*
 * Sends a BM2507 request for one card and turns the XML reply into three results: card details, a
 * list of movements built from the listraspaso elements, and a list of movements built from the
 * lisCuotas elements. The constructor captures the session id and card number, and reads the
 * client number from the session's user. setup then builds the request body from those values.
 * When the reply's root element reaches processXmlResponse, it runs the three parsers and stores
 * their outputs in fields that the getters expose. Each of those fields stays null until
 * processXmlResponse runs, and also when the reply lacks the matching elements.
 */
package com.rensatec.buzz.modules.lci.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.Date;

public class RetrieveConsultationTransferLciXmlOperation extends BaseXmlOperation {

  /**
   * setup copies this key into notificationToPost, so anything matching on that field must use
   * this exact string.
   */
  public static String OPERATION_ID = "BBVA.Buzz.RetrieveConsultationTransferLciXmlOperation";

  /**
   * Expected reply shape, rooted at BM2507 and handed to the superclass. The parsers below look up
   * listraspaso and lisCuotas children by these same names, so renaming an entry here means
   * renaming the matching getElement lookup too.
   */
  private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
          new ElementDescription[] {
                  new ElementDescription("BM2507", new ElementDescription[] {
                          new ElementDescription("codRespuesta"),
                          new ElementDescription("desRespuesta"),
                          new ElementDescription("listraspaso",
                                  new ElementDescription[] {
                                          new ElementDescription("numtarjeta"),
                                          new ElementDescription("fechaOperacion"),
                                          new ElementDescription("codigoOperacion"),
                                          new ElementDescription("montoOperacion"),
                                          new ElementDescription("montoTraspaso"),
                                          new ElementDescription("lugarOperacion"),
                                          new ElementDescription("numAuto"),
                                          new ElementDescription("fechaContrado"),
                                          new ElementDescription("tipoOperacion"),
                                          new ElementDescription("numMoviento"),
                                          new ElementDescription("numExtra"),
                                          new ElementDescription("numEmision"),
                                          new ElementDescription("cuentaOrigen"),
                                          new ElementDescription("tipoTarjeta")
                                  }),
                          new ElementDescription("lisCuotas",
                                  new ElementDescription[] {
                                          new ElementDescription("cuotasCero"),
                                          new ElementDescription("cuotasPrimero"),
                                          new ElementDescription("cuotasSegundo"),
                                          new ElementDescription("cuotasTercero"),
                                          new ElementDescription("cuotasCuarto"),
                                          new ElementDescription("cuotasQuinto"),
                                          new ElementDescription("cuotasSexto"),
                                          new ElementDescription("cuotasSeptimo")
                                  })

                  })
          });

    /**
     * These three values are captured in the constructor and sent as the request's idSesion,
     * numCliente and numTarjetaTdc.
     */
    protected String sessionId;
    protected String numClient;
    protected String cardNumber;
    /**
     * Only read and written through getPosition and setPosition; it is not put into the request.
     */
    private String position;
    private boolean initialRequest;

    /**
     * Filled only by processXmlResponse.
     */
    private Lci.CardDetails lciDetails;
    private CardMovementList lciMovementList;
    private CardMovementList lciMovementList1;


    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The client number comes from the session's user rather than from a parameter, so the toolbox
     * must carry a session with a user or construction fails.
     */
    public RetrieveConsultationTransferLciXmlOperation(
          ToolBox toolbox,
          String sessionId,
          String accountNumber,
          String cardNumber,
          boolean initialRequest
  ) {
    super(toolbox, RESPONSE_DECLARATION, "BM2507");

      Session session = toolbox.getSession();
      SessionUser user = session.getSessionUser();

    this.sessionId = sessionId;
      this.numClient = user.getClientNumber();
    this.cardNumber = cardNumber;
    this.initialRequest = initialRequest;

  }

  /**
   * notificationToPost is assigned after super.setup, so it replaces whatever value the base set.
   * The request is only built when code is non-empty; otherwise request keeps the value the base
   * left.
   */
  @Override
  public void setup() {
    super.setup();
    this.notificationToPost = OPERATION_ID;

    if (!TextUtils.isEmpty(code)) {
      request = createRequest(toolbox, code, sessionId, numClient, cardNumber);
    }
  }

    /**
     * Returns null when the toolbox, its application or the application context is missing, so
     * callers must cope with a null request. The body's cod is the literal BM2507, not the code
     * parameter.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code,
                                                           String sessionId, String numCliente, String cardNumber) {
    XmlHttpClient.RequestInformation result = null;

    BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
    Context context = application != null ? application.getApplicationContext() : null;

    if (context != null) {
      Session session = toolbox.getSession();
      // Without a card number, fall back to the first LCI of the session
      if (cardNumber == null || cardNumber.equals("")) {
        Lci lci = session.getLciList().getLciAtPosition(0);
        cardNumber = String.valueOf(lci);
      }
      // The body is a bbva element whose five children carry the operation code, session, card,
      // client and user.
      String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                      new Element("bbva",
                              new Element[]{
                                      new Element("cod").setText("BM2507"),
                                      new Element("idSesion").setText(sessionId),
                                      new Element("numTarjetaTdc").setText(cardNumber),
                                      new Element("numCliente").setText(numCliente),
                                      new Element("idUser").setText("adminf")
                              }
                      )
      );
      result = new XmlHttpClient.XMLRequestInformation(body);
    }

    return result;
  }

  /**
   * Each parser returns null on a null root on its own, so one missing section does not stop the
   * other two from being filled.
   */
  @Override
  public void processXmlResponse(Element rootElement) {
     lciDetails = lciDetailsFromXml(rootElement);
     lciMovementList = lciMovementListFromXML(rootElement);
     lciMovementList1 = lciMovementListFromXML1(rootElement);


      toolbox.getSession();
  }


  /**
   * Builds one CardMovement per listraspaso element and returns null when there are none. Each
   * movement gets two counters. originalOrder is the element's index, and position is a countdown
   * from the element count. With 3 elements, i=0 gets order 0 and position "2", i=1 gets 1 and
   * "1", and i=2 gets 2 and "0".
   */
  private CardMovementList lciMovementListFromXML(Element rootElement) {

    CardMovementList result = null;

    if (rootElement != null) {

        rootElement.getElementCount("lisCuotas");
        int cuotasMovementLength = rootElement.getElementCount("listraspaso");

      if (cuotasMovementLength > 0) {
          result = new CardMovementList();

        long originalOrder = cuotasMovementLength;
        for (int i = 0; i < cuotasMovementLength; i++) {
          Element cardlistElement = rootElement.getElement("listraspaso",i);
            String numeroTarjeta = cardlistElement.getElement("numtarjeta").getText();
            // Both date fields are kept twice: once parsed by Tools.parseVEDate, and once as raw
            // text passed later in the constructor call.
            Date fechaOperacion = Tools.parseVEDate(cardlistElement.getElement("fechaOperacion").getText());
            String fechaOpera = cardlistElement.getElement("fechaOperacion").getText();
            String codOpera = cardlistElement.getElement("codigoOperacion").getText();
            // Only montoOperacion is turned into a number; montoTraspaso is passed on as plain
            // text.
            Double montoOperacion = getDouble(cardlistElement.getElement("montoOperacion").getText());
            String montoTraspaso = cardlistElement.getElement("montoTraspaso").getText();
            String lugarOpera = cardlistElement.getElement("lugarOperacion").getText();
            String numAuto = cardlistElement.getElement("numAuto").getText();
            Date fechaContrado = Tools.parseVEDate(cardlistElement.getElement("fechaContrado").getText());
            String fechaContra = cardlistElement.getElement("fechaContrado").getText();
            String tipoOpera = cardlistElement.getElement("tipoOperacion").getText();
            String numMovi = cardlistElement.getElement("numMoviento").getText();
            String numExtra = cardlistElement.getElement("numExtra").getText();
            String numEmision = cardlistElement.getElement("numEmision").getText();
            String ctaOrigen = cardlistElement.getElement("cuentaOrigen").getText();
            String tipoTarjeta = cardlistElement.getElement("tipoTarjeta").getText();


          CardMovement lciMovement = null;
          // The arguments are positional and several of them are Strings, so a reordering here
          // would swap values without any compile error. Note that the raw date texts and
          // montoTraspaso go last.
          lciMovement = new CardMovement(
              numeroTarjeta,
              fechaOperacion,
              codOpera,
              montoOperacion,
              lugarOpera,
              numAuto,
              fechaContrado,
              tipoOpera,
              numMovi,
              numExtra,
              numEmision,
              ctaOrigen,
              tipoTarjeta,
              fechaContra,
              fechaOpera,
              montoTraspaso
          );


          lciMovement.setOriginalOrder(i);
          // Decrementing before setPosition makes the last element end at position "0" rather than
          // 1.
          originalOrder--;
          lciMovement.setPosition(String.valueOf(originalOrder));

          result.addMovement(lciMovement);
        }

      }
    }
    return result;
  }

    /**
     * Builds one CardMovement per lisCuotas element and returns null when there are none. Each
     * movement wraps a list of Lci values made from that element's eight cuotas fields, added from
     * cuotasSeptimo down to cuotasCero. Any field equal to exactly "0" is left out. For example,
     * cuotasCero "10", cuotasSegundo "5" and every other field "0" yield [Lci("5","5"),
     * Lci("10","10")].
     */
    private CardMovementList lciMovementListFromXML1(Element rootElement) {

        CardMovementList result = null;

        if (rootElement != null) {

            int cuotasMovementLength = rootElement.getElementCount("lisCuotas");
            rootElement.getElementCount("listraspaso");

            if (cuotasMovementLength > 0) {
                result = new CardMovementList();

                for (int i = 0; i < cuotasMovementLength; i++) {
                    Element cardlistElement = rootElement.getElement("lisCuotas",i);
                    String cuotasCero = cardlistElement.getElement("cuotasCero").getText();
                    String cuotasPrimero = cardlistElement.getElement("cuotasPrimero").getText();
                    String cuotasSegundo = cardlistElement.getElement("cuotasSegundo").getText();
                    String cuotasTercero = cardlistElement.getElement("cuotasTercero").getText();
                    String cuotasCuarto = cardlistElement.getElement("cuotasCuarto").getText();
                    String cuotasQuinto = cardlistElement.getElement("cuotasQuinto").getText();
                    String cuotasSexto = cardlistElement.getElement("cuotasSexto").getText();
                    String  cuotasSeptimo= cardlistElement.getElement("cuotasSeptimo").getText();

                    // Instalments are collected from the last one down, skipping "0"
                    ArrayList<Lci> listCuota= new ArrayList<Lci>();
                    // The comparison is exact string equality, so text such as "0.00" or "" is
                    // kept as an entry.
                    if(!cuotasSeptimo.equals("0")){
                        Lci lci = new Lci(cuotasSeptimo,cuotasSeptimo);
                        listCuota.add(lci);
                    }
                    if(!cuotasSexto.equals("0")){
                        Lci lci = new Lci(cuotasSexto,cuotasSexto);
                        listCuota.add(lci);
                    }
                    if(!cuotasQuinto.equals("0")){
                        Lci lci = new Lci(cuotasQuinto,cuotasQuinto);
                        listCuota.add(lci);
                    }
                    if(!cuotasCuarto.equals("0")){
                        Lci lci = new Lci(cuotasCuarto,cuotasCuarto);
                        listCuota.add(lci);
                    }
                    if(!cuotasTercero.equals("0")){
                        Lci lci = new Lci(cuotasTercero,cuotasTercero);
                        listCuota.add(lci);
                    }
                    if(!cuotasSegundo.equals("0")){
                        Lci lci = new Lci(cuotasSegundo,cuotasSegundo);
                        listCuota.add(lci);
                    }
                    if(!cuotasPrimero.equals("0")){
                        Lci lci = new Lci(cuotasPrimero,cuotasPrimero);
                        listCuota.add(lci);
                    }
                    if(!cuotasCero.equals("0")){
                        Lci lci = new Lci(cuotasCero,cuotasCero);
                        listCuota.add(lci);
                    }

                    CardMovement lciMovement = null;
                    lciMovement = new CardMovement(
                            listCuota,true

                    );

                    result.addMovement(lciMovement);
                }

            }
        }
        return result;
    }

    /**
     * Returns details only when the root holds a lisDetalle child. Only montoDisponible is read
     * from the reply. The type, currency "Bs." and ACTIVE status are fixed, and the remaining
     * values are null.
     */
    private Lci.CardDetails lciDetailsFromXml(Element rootElement) {

        if (rootElement != null) {

            Lci.CardTransactionsCapabilities transactionsCapabilities = new Lci.CardTransactionsCapabilities(
                    true,true,true,true,true,
                    true,true,true,true,true,
                    true,true,true,true,true,
                    true,true,true,true);

            Element elementAccountDetails = rootElement.getElement("lisDetalle");

            if ( elementAccountDetails != null) {
                Double amountDisposed = Tools.decimalFromElement(elementAccountDetails.getElement("montoDisponible"));

                return new Lci.CardDetails(
                        Lci.CardType.CREDIT, null, null, "Bs.",
                        amountDisposed, null,
                        null, null, null,
                        Lci.CardStatusCode.ACTIVE,null);

            }
        }

        return null;
    }

  @Override
  public String getProcess() {
    return getString(R.string.term_investments);
  }

  /**
   * The constructor still reads the session's user, so a session must exist even though login is
   * not required here.
   */
  @Override
  public boolean mustBeLoggedIn() {
    return false;
  }

  @Override
  public int getBbvaMethod() {
    return 0;
  }

  /**
   * Returns the inherited result field; this class never assigns it.
   */
  @Override
  public Result getResult() {
    return result;
  }

  @Override
  public String getSuccessMessage() {
    return getString(R.string.operation_success);
  }

    /**
     * These security hooks do nothing, so no password or OTP value is added to this request.
     */
    @Override
    public void addAccessPasswordSecurity(String s) {

    }

    @Override
    public void addTransactionPasswordSecurity(String s) {

    }

    @Override
    public void addOtpSecurity(String s) {

    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getNumClient() {
        return numClient;
    }

    /**
     * Null until processXmlResponse has run.
     */
    public Lci.CardDetails getLciDetails() {
        return lciDetails;
    }

    public CardMovementList getLciMovementList() {
        return lciMovementList;
    }

    public CardMovementList getLciMovementList1() {
        return lciMovementList1;
    }

    public boolean isInitialRequest() {
        return initialRequest;
    }

}
