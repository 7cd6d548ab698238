/*
 * Asks for the time slots of a room on a given date with a BM1504 XML request and keeps them as a
 * Timetable list. The constructor stores the host session id, date and room code. setup builds the
 * request from them only when the inherited code is non-empty. Replies in an unsupported content
 * type are still parsed as XML. processXmlResponse turns each lisHorarios entry into a Timetable,
 * and getTimetableList exposes the result.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.Timetable;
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

public class RetrieveHoursFromDateVIPRoomXmlOperation extends BaseXmlOperation{
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveHoursFromDateVIPRoomXmlOperation";
    /**
     * Null until a reply is parsed, and also null when the reply is null or has no lisHorarios
     * entries. It is never an empty list, so callers must check for null.
     */
    private List<Timetable> timetableList;

    /**
     * The expected reply: a BM1504 element with answer fields and repeated lisHorarios entries,
     * each holding codHorario, desHorario and indDisponible.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { new ElementDescription(
            "BM1504",
            new ElementDescription[] {
                    new ElementDescription("codRespuesta"),
                    new ElementDescription("desRespuesta"),
                    new ElementDescription("lisHorarios", new ElementDescription[] {
                            new ElementDescription("codHorario"),
                            new ElementDescription("desHorario"),
                            new ElementDescription("indDisponible")})})});

    private String idSession;
    private String date;
    private String idCod;

    /**
     * The toolbox, its session and the session user must be non-null or construction throws
     * NullPointerException.
     */
    public RetrieveHoursFromDateVIPRoomXmlOperation(final ToolBox toolbox, String date, String idCod) {
        super(toolbox, RESPONSE_DECLARATION, "BM1504");

        final Session session = toolbox.getSession();
        final SessionUser sessionUser = session.getSessionUser();
        idSession = sessionUser.getHostSessionId();
        this.date = date;
        this.idCod = idCod;
    }

    @Override
    public void setup() {
        super.setup();

	    notificationToPost = OPERATION_ID;

	    // With an empty code, request is not assigned here and keeps whatever super.setup left in
	    // it.
	    if(!TextUtils.isEmpty(code)){
		    request = createRequest(toolbox, code, date, idCod);
	    }
    }

    /**
     * code, date and room code arrive as parameters, but the session id is read from the field.
     */
    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox,String code, String date, String idCod) {
        XmlHttpClient.RequestInformation request = null;

        final BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
        final Context context = app != null ? app.getApplicationContext() : null;
        if (context != null) {
            // The body is a bbva root whose children appear in this order: cod, idSesion, fecha,
            // codSala.
            final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element("bbva",
	                new Element[] { new Element("cod").setText(code),
	                new Element("idSesion").setText(idSession),
	                new Element("fecha").setText(date),
	                new Element("codSala").setText(idCod)}));

            request = new XmlHttpClient.XMLRequestInformation(body);

        }
        return request;
    }

    /**
     * Any unsupported content type is parsed as text/xml. An IOException is caught, sets hasError
     * and returns null, and a missing parser response also returns null.
     */
    @Override
    public byte[] processUnsupportedContent(final InputStream contentStream, final String contentType, final String contentEncoding)
            throws IOException {
        byte[] res = null;
        final DocumentParserResponse xmlResponse = getResponse();
        if (xmlResponse != null) {
            try {
                res = xmlResponse.processContent(contentStream, "text/xml", contentEncoding);
            } catch (IOException e) {
                hasError = true;

            }
        }
        return res;
    }

    @Override
    public void processXmlResponse(final Element response) {
        // Each reply replaces the previous list.
        timetableList = timetableListFromXml(response);
    }

    /**
     * Entries keep reply order. For example, two lisHorarios entries give a two-item list, and
     * zero entries give null.
     */
    private List<Timetable> timetableListFromXml(final Element response) {
        List<Timetable> timetableList = null;
        if (response != null) {
            final int timetableLength = response.getElementCount("lisHorarios");
            if (timetableLength > 0) {
                timetableList = new ArrayList<Timetable>();
                for (int i = 0; i < timetableLength; i++) {
                    final Element timetableElement = response.getElement("lisHorarios", i);
                    final String codTimetable = timetableElement.getElement("codHorario").getText();
                    final String desTimetable = timetableElement.getElement("desHorario").getText();
                    // indDisponible is passed to Timetable as raw text, without conversion.
                    final String indDisponible = timetableElement.getElement("indDisponible").getText();
                    final Timetable timetable = new Timetable(codTimetable,desTimetable,indDisponible);
                    timetableList.add(timetable);
                }
            }
        }
        return timetableList;
    }

    @Override
    public String getProcess(){
        return "";
    }

    @Override
    public boolean mustBeLoggedIn() {
		return false;
    }

    @Override
    public int getBbvaMethod() {
        return 0;
    }

    @Override
    public Result getResult() {
        // result is only returned here, since this operation never assigns it.
        return result;
    }

    public List<Timetable> getTimetableList(){
        return timetableList;
    }
}
