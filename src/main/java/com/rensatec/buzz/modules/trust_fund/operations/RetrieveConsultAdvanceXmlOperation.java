/*
 * Fetches, through the BM0803 transaction, the data behind an advance request for a trust fund
 * contract: the available and total amounts and the list of reasons to choose from. The
 * constructor copies the session and identity fields from the session user plus the contract
 * number. setup builds a bbva XML body from these when the base class has set a transaction code.
 * processXmlResponse fills monDisponible, monFull and reasonsList for the getters, and a reply
 * with an unsupported content type is forced through the XML parser. Unlike the two create
 * operations, mustBeLoggedIn returns false here.
 */
package com.rensatec.buzz.modules.trust_fund.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class RetrieveConsultAdvanceXmlOperation.
 */
public class RetrieveConsultAdvanceXmlOperation extends
        BaseXmlOperation {

  /**
   * The Constant OPERATION_ID.
   */
  public static String OPERATION_ID = "BBVA.Buzz.RetrieveConsultAdvanceXmlOperation";

  /**
   * The Constant RESPONSE_DECLARATION.
   */
  private static DocumentDescription RESPONSE_DECLARATION;

  /**
   * The numContract.
   */
  protected String numContract;

  /**
   * The list of Reasons.
   */
  private List<Reasons> reasonsList;

  /**
   * The monDisponible.
   */
  private Double monDisponible;

  /**
   * The monFull.
   */
  private Double monFull;


  /**
   * The desResult.
   */
  protected String desResult;

  /**
   * The idSesion.
   */
  protected String idSesion;

  /**
  * The numCard.
  */
  protected String numCard;

  /**
   * The indDocuementacion.
   */
  protected String indDocumentacion;

  /**
   * The numDocumentation.
   */
  protected String numDocumentation;

  /**
   * Builds the response declaration.
   */
  static {
    // Declares the BM0803 reply: response code and text, associated account number, available and
    // total amounts, repeated lisMotivos entries with codigo and descripcion, and indTarjetaX;
    // only the amounts and reasons are read here.
    RESPONSE_DECLARATION = new DocumentDescription(
        new ElementDescription("BM0803",
            new ElementDescription("codRespuesta"),
            new ElementDescription("desRespuesta"),
            new ElementDescription("numCuentaAsociada"),
            new ElementDescription("monDisponible"),
            new ElementDescription("monTotal"),
            new ElementDescription("lisMotivos",
                new ElementDescription("codigo"),
                new ElementDescription("descripcion")),
            new ElementDescription("indTarjetaX")));
  }

  /**
   * Instantiates a new retrieve consult advance xml operation.
   *
   * @param toolbox          the toolbox
   * @param trustFundId the trust fund contract number
   */
  public RetrieveConsultAdvanceXmlOperation(final ToolBox toolbox,
                                            final String trustFundId) {
    // "BM0803" consulta datos de adelantos
    super(toolbox, RESPONSE_DECLARATION, "BM0803");

    // toolbox, its session and the session user must be non-null, since their fields are read at
    // construction.
    final Session session = toolbox.getSession();
    final SessionUser sessionUser = session.getSessionUser();

    this.idSesion = sessionUser.getHostSessionId();
    this.numCard = sessionUser.getCardNumber();
    this.indDocumentacion = sessionUser.getIndCedula();
    this.numDocumentation = sessionUser.getNumCedula();
    // The trust fund id given to the constructor is sent as numContrato.
    this.numContract = trustFundId;
  }

  /**
   * Setup.
   */
  @Override
  public void setup() {
    super.setup();
    // Assigned after super.setup so that this id is the notification in effect when the operation
    // completes.
    this.notificationToPost = OPERATION_ID;

    // Without a transaction code no body is built, and this method leaves request unset.
    if (!TextUtils.isEmpty(this.code)) {
      this.request = createRequest(
          this.toolbox, this.code, this.idSesion, this.numCard,
          this.indDocumentacion, this.numDocumentation, this.numContract);
    }
  }

  private XmlHttpClient.RequestInformation createRequest(final ToolBox toolbox, final String code,
                                           final String idSesion, final String numCard,
                                           final String indDocumentacion, final String numDocumentation,
                                           final String numContract) {
    // Stays null when the toolbox, its application or the application context is missing.
    XmlHttpClient.RequestInformation requestInformation = null;
    final BuzzApplication app = (toolbox != null)
        ? toolbox.getApplication() : null;
    final Context context = (app != null) ? app.getApplicationContext() : null;

    if (context != null) {
      // Child order fixes the XML order: code, session, card, document type and number, then
      // contract.
      final Element bbvaElement = new Element("bbva",
          new Element("cod").setText(code),
          new Element("idSesion").setText(idSesion),
          new Element("numTarjeta").setText(numCard),
          new Element("indCedula").setText(indDocumentacion),
          new Element("numCedula").setText(numDocumentation),
          new Element("numContrato").setText(numContract));

      requestInformation = new XmlHttpClient.XMLRequestInformation(
          XmlHttpOperation.XmlRequestInformation.generateBody(bbvaElement));
    }

    return requestInformation;
  }

  @Override
  public byte[] processUnsupportedContent(final InputStream inputStream,
                                          final String contentType, final String contentEncoding)
      throws IOException {
    // Any unsupported content is reparsed as text/xml with the original encoding; null is returned
    // when there is no response parser or when parsing fails.
    byte[] response = null;
    DocumentParserResponse xmlResponse = getResponse();

    if (xmlResponse != null) {
      try {
        response = xmlResponse.processContent(inputStream, "text/xml",
            contentEncoding);
      } catch (final IOException e) {
        // A parse failure is recorded in hasError instead of being rethrown, and the method
        // returns null.
        hasError = Boolean.TRUE;
      }
    }
    return response;
  }

  @Override
  public void processXmlResponse(final Element xmlResponseData) {
    // Replaces the previous list; the helper also updates both amounts as a side effect.
    reasonsList = reasonsListFromXml(xmlResponseData);
  }

  private List<Reasons> reasonsListFromXml(final Element rootElement) {
    // Stays null for a null root or when there are no lisMotivos entries, so callers get null
    // rather than an empty list.
    List<Reasons> reasonsList = null;

    if (rootElement != null) {
      /* Read available amount and full amount*/
      monDisponible = Tools.decimalFromElement(rootElement.getElement("monDisponible"));
      monFull = Tools.decimalFromElement(rootElement.getElement("monTotal"));

      /* Loop to read the list of Reasons*/
      final int reasonLength = rootElement.getElementCount("lisMotivos");
      if (reasonLength > 0) {

        reasonsList = new ArrayList<Reasons>();
        Reasons reasons;
        Element reasonsElement;
        // Example: a reply with two lisMotivos entries gives a list of two Reasons, each built
        // from its codigo and descripcion, in document order.
        for (int i = 0; i < reasonLength; i++) {

          reasonsElement = rootElement.getElement("lisMotivos", i);
          // Each lisMotivos entry must have both codigo and descripcion children.
          final String movementNumber = reasonsElement.getElement("codigo").getText();
          final String description = reasonsElement.getElement("descripcion").getText();
          reasons = new Reasons(movementNumber, description);
          reasonsList.add(reasons);

        }

      }

    }

    return reasonsList;
  }

  @Override
  public String getProcess() {
    return getString(R.string.advance_request);
  }

  @Override
  public boolean mustBeLoggedIn() {
    // Returns false, unlike the create operations, which require a logged-in session.
    return false;
  }

  @Override
  public int getBbvaMethod() {
    return 0;
  }

  @Override
  public Result getResult() {
    return result;
  }

  public String getIdSesion() {
    return idSesion;
  }


  public String getNumCard() {
    return numCard;
  }


  public String getIndDocumentacion() {
    return indDocumentacion;
  }


  public String getNumDocumentation() {
    return numDocumentation;
  }


  public String getNumContract() {
    return numContract;
  }

  public String getDesResult() {
    return desResult;
  }

  /**
   * Null until a reply with at least one reason has been parsed.
   */
  public List<Reasons> getReasonsList() {
    return reasonsList;
  }
  /**
   * Null until a reply is parsed; it then holds the converted monDisponible value.
   */
  public Double getMonDisponible() { return monDisponible; }
  /**
   * Null until a reply is parsed; it then holds the converted monTotal value.
   */
  public Double getMonFull(){
    return monFull;
  }

}
