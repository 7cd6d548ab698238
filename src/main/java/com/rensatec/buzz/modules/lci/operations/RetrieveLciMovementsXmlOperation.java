/*
 * Sends a BM2503 request identifying one movement of a card, and turns each regDetalles element in
 * the reply into a CardMovement. The constructor stores the card, the movement identifiers, the
 * instalment amount, the type and the operation date, and reads the client number from the
 * session's user. setup builds the request from the identifiers. processXmlResponse then parses
 * the reply, combining its per-row fields with the stored type, amount and date, which are the
 * same for every movement. The results are exposed through getLciDetails and getLciMovementList,
 * and both stay null until processXmlResponse runs.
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

import java.util.Date;
import java.util.StringTokenizer;

public class RetrieveLciMovementsXmlOperation extends BaseXmlOperation {

  public static String OPERATION_ID = "BBVA.Buzz.RetrieveLciMovementsXmlOperation";

  /**
   * Expected reply shape rooted at BM2503. The movement parser reads only the regDetalles
   * children; the type and instalment amount come from the constructor's tipoLci and monC
   * arguments instead.
   */
  private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
          new ElementDescription[] {
                  new ElementDescription("BM2503", new ElementDescription[] {
                          new ElementDescription("codRespuesta"),
                          new ElementDescription("desRespuesta"),
                          new ElementDescription("regDetalles",
                                  new ElementDescription[] {
                                          new ElementDescription("numTdc"),
                                          new ElementDescription("montoSolicitado"),
                                          new ElementDescription("montoCancelado"),
                                          new ElementDescription("cuotasSolicitadas"),
                                          new ElementDescription("cuotaCancelada"),
                                          new ElementDescription("cuotaPagar"),
                                          new ElementDescription("fechaUltimaCuota"),
                                          new ElementDescription("tasaInteres")
                                  }),
                          new ElementDescription("tipoLci"),
                          new ElementDescription("montoCuotas")

                  })
          });

  protected String sessionId;
  protected String numClient;
    protected String cardNumber;
    /**
     * numMov, numExt and numInteres are sent in the request. tipoLci, montoCuota and Dateoperation
     * are copied onto every parsed movement.
     */
    String numMov;
    String numExt;
    String numInteres;
    String tipoLci;
    String montoCuota;
    Date  Dateoperation;
    private boolean initialRequest;

    private CardMovementList lciDetailList;
    private Lci.CardDetails lciDetails;



  /**
   * The client number stored is the session user's, not the numClient argument. The positional
   * order matters: monC, which becomes montoCuota, comes before tipoLci, and swapping the two
   * Strings compiles silently.
   */
  public RetrieveLciMovementsXmlOperation(
          ToolBox toolbox,
          String sessionId,
          String numClient,
          String cardNumber,
        String numM,
      String numExt,
      String numI,
      String monC,
      String tipoLci,
      Date operationDate



) {
    super(toolbox, RESPONSE_DECLARATION, "BM2503");

      Session session = toolbox.getSession();
      SessionUser user = session.getSessionUser();

    this.sessionId = sessionId;
      this.numClient = user.getClientNumber();
    this.cardNumber = cardNumber;
        this.numMov=numM;
        this.numExt=numExt;
        this.numInteres=numI;
        this.tipoLci=tipoLci;
        this.montoCuota=monC;
        this.Dateoperation=operationDate;
        this.initialRequest = initialRequest;

  }

  @Override
  public void setup() {
    super.setup();
    // Assigned after super.setup so it overrides the base's value. The request is only built when
    // code is non-empty.
    this.notificationToPost = OPERATION_ID;

    if (!TextUtils.isEmpty(code)) {
      request = createRequest(toolbox, code, sessionId, numClient, cardNumber, numMov, numExt,numInteres,tipoLci, montoCuota );
    }
  }

    /**
     * Returns null when the toolbox, application or context is missing. The body carries the
     * literal code BM2503 plus card, client, user, the three movement identifiers and the session.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code,
                                                           String sessionId, String numCliente, String cardNumber, String numMov, String numExt, String numInteres, String tipoLci, String montoCuota) {
    XmlHttpClient.RequestInformation result = null;

    BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
    Context context = application != null ? application.getApplicationContext() : null;



    if (context != null) {
      String body = XmlHttpOperation.XmlRequestInformation.generateBody(
                      new Element("bbva",
                              new Element[]{
                                      new Element("cod").setText("BM2503"),
                                      new Element("numTdc").setText(cardNumber),
                                      new Element("numCliente").setText((numCliente)),
                                      new Element("idUser").setText("adminf"),
                                      new Element("numMov").setText(numMov),
                                      new Element("numExt").setText(numExt),
                                      new Element("numInteres").setText(numInteres),
                                      new Element("idSesion").setText(sessionId)
                              }
                      )
      );
      result = new XmlHttpClient.XMLRequestInformation(body);
    }

    return result;
  }

  @Override
  public void processXmlResponse(Element rootElement) {
       lciDetails = lciDetailsFromXml(rootElement);
       // Both parsers return null on a null root, independently of each other.
       lciDetailList = lciMovementListFromXML(rootElement);

  }

    /**
     * Builds one CardMovement per regDetalles element and returns null when there are none.
     * montoCuota is parsed once, before the loop, so every movement shares that amount, the stored
     * type and the stored operation date. originalOrder counts down from the element count: with 3
     * elements, the movements get 3, 2 and 1.
     */
    private CardMovementList lciMovementListFromXML(Element rootElement) {

    CardMovementList result = null;

    if (rootElement != null) {
      int cardMovementLength = rootElement.getElementCount("regDetalles");
      if (cardMovementLength > 0) {
        result = new CardMovementList();
          String tipo= tipoLci;
          Double montoCuotaDouble = Tools.decimalFromServerString(montoCuota);
          long originalOrder = cardMovementLength;
          for (int i = 0; i < cardMovementLength; i++) {

          Element cardlistElement = rootElement.getElement("regDetalles",i);

          // The amounts and the interest rate are turned into numbers through
          // Tools.decimalFromElement. The cuota counts stay as raw text.
          Double montoSolicitadoDouble = Tools.decimalFromElement(cardlistElement.getElement("montoSolicitado"));
              Double montoCanceladoDouble = Tools.decimalFromElement(cardlistElement.getElement("montoCancelado"));
              String cuotasSolicitadas = cardlistElement.getElement("cuotasSolicitadas").getText();
              String cuotaCancelada = cardlistElement.getElement("cuotaCancelada").getText();
              String cuotaPagar = cardlistElement.getElement("cuotaPagar").getText();
              Date operationDate= Dateoperation;
              Double tasaInteres = Tools.decimalFromElement(cardlistElement.getElement("tasaInteres"));
              // Reorder the dash-separated date parts into third/second/first
              StringTokenizer tokens = new StringTokenizer(String.valueOf(cardlistElement.getElement("fechaUltimaCuota").getText()), "-");
              String date = String.valueOf(cardlistElement.getElement("fechaUltimaCuota").getText());
              // Text with fewer than three dash-separated parts is kept unchanged. With more than
              // three, only the first three are used, so "x-y-z-w" becomes "z/y/x".
              if (tokens.countTokens() >= 3) {
                  String first = tokens.nextToken();
                  String second = tokens.nextToken();
                  String third = tokens.nextToken();
                  date = third + "/" + second + "/" + first;
              }



              CardMovement lciMovement = null;
          // The arguments are positional. The reformatted date string goes last, after the shared
          // monthly amount.
          lciMovement = new CardMovement(
                  montoSolicitadoDouble,
                  montoCanceladoDouble,
                  cuotasSolicitadas,
                  cuotaCancelada,
                  cuotaPagar,
                  operationDate,
                  tasaInteres,
                  tipo,
                  montoCuotaDouble,
                  date

          );

          lciMovement.setOriginalOrder(originalOrder);
          originalOrder--;



          result.addMovement(lciMovement);
        }

      }
    }
    return result;
  }

    /**
     * Returns details only when the root has a lisDetalle child, and only montoDisponible is taken
     * from it. The type, currency "Bs." and ACTIVE status are fixed.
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
   * The constructor still needs a session with a user, even though login is not required here.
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
     * These security hooks are empty, so no credentials are added to the request.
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

    public String getNumInteres() {
        return numInteres;
    }

    public String getNumClient() {
        return numClient;
    }

    public Lci.CardDetails getLciDetails() {
        return lciDetails;
    }

    /**
     * Returns the movements built from regDetalles, or null before parsing or when the reply had
     * none.
     */
    public CardMovementList getLciMovementList() {
        return lciDetailList;
    }

    public boolean isInitialRequest() {
        return initialRequest;
    }

}
