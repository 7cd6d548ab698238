/*
 * Fetches a list of rooms from a remote XML service and turns the reply into Room objects. The
 * constructor captures the host session id from the toolbox session. setup marks OPERATION_ID as
 * the notification to post and stores a request built from the inherited code and that id in the
 * inherited request field. Reply bytes reach processUnsupportedContent, which hands them to the
 * document parser as XML, and processXmlResponse then converts the parsed root into the roomList
 * returned by getRoomList.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.Room;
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

public class RetrieveRoomsXmlOperation extends BaseXmlOperation {

    /**
     * Expected reply shape: one BM1503 element carrying a response code, a description and
     * repeated lisSalas entries, each with four text children that roomListFromXml later reads by
     * these same names.
     */
    private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
            new ElementDescription[]{
                    new ElementDescription("BM1503", new ElementDescription[]{
                            new ElementDescription("codRespuesta"),
                            new ElementDescription("desRespuesta"),
                            new ElementDescription("lisSalas",
                                    new ElementDescription[]{
                                            new ElementDescription("codSala"),
                                            new ElementDescription("desSala"),
                                            new ElementDescription("desDireccion"),
                                            new ElementDescription("numTelefono")
                                    }),
                    })
            });

    private List<Room> roomList;
    /**
     * Assigned to notificationToPost in setup, so listeners can recognise this operation's results
     * by comparing against this value.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveRoomsXmlOperation";
    /**
     * Captured once at construction and written into the request body as the idSesion element.
     */
    private String idSession;


    /**
     * Reads the session id eagerly, so the toolbox must already hold a session with a session
     * user, and a later change of session does not affect requests this instance builds.
     */
    public RetrieveRoomsXmlOperation(ToolBox toolBox) {
        super(toolBox, RESPONSE_DECLARATION, "BM1503");
        Session session = toolBox.getSession();
        SessionUser sessionUser = session.getSessionUser();
        idSession = sessionUser.getHostSessionId();
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;
        // With a null or empty code no request is built, and request keeps whatever value it
        // already had.
        if (!TextUtils.isEmpty(code)) {
            request = createRequest(toolbox, code);
        }
    }

    private XmlHttpClient.RequestInformation createRequest(ToolBox toolbox, String code) {
        XmlHttpClient.RequestInformation request = null;
        // Each step tolerates null, so a missing toolbox, application or application context
        // yields a null request instead of an exception.
        Context context = (toolbox != null) ? toolbox.getApplication() : null;
        context = (context != null) ? context.getApplicationContext() : null;

        if (context != null) {
            // The root element holds two children, so code X and session S give a body with cod
            // set to X and idSesion set to S.
            Element bbva =
                    new Element("bbva", new Element[]{
                            new Element("cod").setText(code),
                            new Element("idSesion").setText(idSession),
                    });
            String body = XmlHttpOperation.XmlRequestInformation.generateBody(bbva);
            request = new XmlHttpClient.XMLRequestInformation(body);
        }
        return request;
    }

    @Override
    public byte[] processUnsupportedContent(InputStream inputStream, String contentType,
                                            String contentEncoding) throws IOException {
        byte[] out = null;

        DocumentParserResponse documentParserResponse = getResponse();
        if (documentParserResponse != null) {
            try {
                // The content type is forced to text/xml whatever the server declared, so every
                // reply is parsed as XML by the registered response.
                out = documentParserResponse.processContent(inputStream, "text/xml", contentEncoding);
            } catch (IOException e) {
                // A read failure is not rethrown: hasError is raised and null is returned, so the
                // failure surfaces only through the error flag.
                hasError = true;
            }
        }
        return out;
    }

    @Override
    public void processXmlResponse(Element xml) {
        // Replaces any earlier list, and leaves roomList null when the reply carried no lisSalas
        // entries.
        roomList = roomListFromXml(xml);
    }

    /**
     * Returns the room list from the response element.
     *
     * @param bankAccountList the Element containing the room list.
     * @return a List of Rooms, or null if input is null or holds no rooms.
     */
    private List<Room> roomListFromXml(Element bankAccountList) {

        List<Room> r = null;

        if (bankAccountList != null) {
            int bankAccountCount = bankAccountList.getElementCount("lisSalas");
            if (bankAccountCount > 0) {
                r = new ArrayList<Room>();

                // Entries are read by index, so the list keeps document order; for example, three
                // lisSalas elements give a three-item list whose first Room comes from the first
                // element.
                for (int i = 0; i < bankAccountCount; i++) {
                    Element room = bankAccountList.getElement("lisSalas", i);

                    // Each entry is expected to carry all four children, which are read here by
                    // name.
                    String codSala = room.getElement("codSala").getText();
                    String desSala = room.getElement("desSala").getText();
                    String desDireccion = room.getElement("desDireccion").getText();
                    String numTelefono = room.getElement("numTelefono").getText();

                    Room roomItem = new Room(codSala, desSala, desDireccion, numTelefono);

                    r.add(roomItem);
                }
            }
        }
        return r;
    }


    @Override
    public String getProcess() {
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
        return result;
    }

    /**
     * Null until a reply has been processed, and also null when the reply listed no rooms.
     */
    public List<Room> getRoomList() {
        return roomList;
    }
}
