/*
 * Fetches the contact data of the session user's executive with a BM1501 XML request that carries
 * the session id, card number and client number. The request is built on every setup, regardless
 * of code, and this operation requires login. processXmlResponse reads the phone, city, email and
 * regGestor executive record, and collects the lisRubros areas. It then builds a Subject for each
 * lisSubRubros entry, naming its parent area by looking up that area's code. The areas and the
 * executive go into executiveContact, while the sub-entries are kept separately in subjects.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Executive;
import com.rensatec.buzz.model.ExecutiveContact;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.Subject;
import com.rensatec.buzz.model.SubjectArea;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RetrieveExecutiveContactXmlOperation extends BaseXmlOperation {

	private ExecutiveContact executiveContact;
	private Map<SubjectArea, List<Subject>> subjectMap;
	private List<Subject> subjects;
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveExecutiveContactXmlOperation";
	/**
	 * These three values are copied from the session user at construction and do not change
	 * afterwards.
	 */
	private final String sessionId;
	private final String cardNumber;
	private final String clientNumber;

	/**
	 * The expected reply: a BM1501 element with answer fields, repeated lisRubros and lisSubRubros
	 * groups, contact fields, and one regGestor record for the executive.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
			new ElementDescription[] { new ElementDescription(
					"BM1501",
					new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
							new ElementDescription("lisRubros", new ElementDescription[] {
									new ElementDescription("codRubro"),
									new ElementDescription("desRubro") }),
							new ElementDescription("lisSubRubros", new ElementDescription[] {
									new ElementDescription("codSubRubro"),
									new ElementDescription("desSubRubro"),
									new ElementDescription("codRubro") }),
							new ElementDescription("numTelefono"),
							new ElementDescription("desCiudad"),
							new ElementDescription("desEmail"),
							new ElementDescription("regGestor", new ElementDescription[] {
									new ElementDescription("codOficinaPrincipal"),
									new ElementDescription("codVpEjecutivo"),
									new ElementDescription("desNombreEjecutivo"),
									new ElementDescription("desEmailEjecutivo") }) })});

	/**
	 * The toolbox, its session and the session user must be non-null or construction throws
	 * NullPointerException.
	 */
	public RetrieveExecutiveContactXmlOperation(final ToolBox toolbox) {
		super(toolbox, RESPONSE_DECLARATION, "BM1501");
		final Session session = toolbox.getSession();
		final SessionUser sessionUser = session.getSessionUser();
		sessionId = sessionUser.getHostSessionId();
		cardNumber = sessionUser.getCardNumber();
		clientNumber = sessionUser.getClientNumber();
	}

	@Override
	public String getProcess(){
		return getString(R.string.contact_executive);
	}

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		clearCookies = false;

		request = createRequest();
	}

	private XmlHttpClient.RequestInformation createRequest() {
		XmlHttpClient.RequestInformation request = null;

		// A null toolbox, application or context each leave the request null.
		final BuzzApplication app = toolbox != null ? toolbox.getApplication() : null;
		final Context context = app != null ? app.getApplicationContext() : null;
		if (context != null) {
			// The body is a bbva root whose children appear in this order: cod, idSesion,
			// numTarjeta, numCliente.
			final String body = XmlHttpOperation.XmlRequestInformation.generateBody(new Element(
					"bbva",
					new Element[] {
							new Element("cod").setText(this.code),
							new Element("idSesion").setText(this.sessionId),
							new Element("numTarjeta").setText(this.cardNumber),
							new Element("numCliente").setText(this.clientNumber) }));
			request = new XmlHttpClient.XMLRequestInformation(body);

		}
		return request;
	}

	@Override
	protected void processXmlResponse(final Element response) {

		final String phone = response.getElement("numTelefono").getText();
		final String city = response.getElement("desCiudad").getText();
		final String email = response.getElement("desEmail").getText();

		final Element executiveElement = response.getElement("regGestor");
		final String executiveOffice = executiveElement.getElement("codOficinaPrincipal").getText();
		final String executiveVPE = executiveElement.getElement("codVpEjecutivo").getText();
		final String executiveName = executiveElement.getElement("desNombreEjecutivo").getText();
		final String executiveEmail = executiveElement.getElement("desEmailEjecutivo").getText();

		final Executive executive = new Executive(executiveOffice, executiveVPE, executiveName, executiveEmail);

		List<SubjectArea> itemList = new ArrayList<SubjectArea>();

		// The areas are parsed first because each sub-entry below looks up its parent description
		// in itemList. Null lisRubros entries are skipped.
		final int itemsCount = response.getElementCount("lisRubros");
		if (itemsCount > 0) {
			for (int i = 0; i < itemsCount; i++) {
				final Element lisRubros = response.getElement("lisRubros", i);
				if(lisRubros != null){
					final String codRubro = lisRubros.getElement("codRubro").getText();
					final String desRubro = lisRubros.getElement("desRubro").getText();
					itemList.add(new SubjectArea(codRubro, desRubro));
				}
			}
		}

		// subjects is replaced with a new list on each reply. It stays empty when there are no
		// lisSubRubros entries.
		subjects = new ArrayList<Subject>();
		final int subItemsCount = response.getElementCount("lisSubRubros");
		if (subItemsCount > 0) {
			for (int i = 0; i < subItemsCount; i++) {
				final Element lisSubRubros = response.getElement("lisSubRubros", i);
				final String codRubro = lisSubRubros.getElement("codSubRubro").getText();
				final String desRubro = lisSubRubros.getElement("desSubRubro").getText();
				final String codParentRubro = lisSubRubros.getElement("codRubro").getText();
				// For example, a sub-entry with codRubro "02" gets the description of area "02",
				// or "" when no parsed area has that code.
				final String parentDescription = getParentDescription(codParentRubro, itemList);

				subjects.add(new Subject(codRubro, desRubro, codParentRubro, parentDescription));
			}
		}
		// Only the areas reach executiveContact. The sub-entries are read through getSubjects.
		executiveContact = new ExecutiveContact(itemList, phone, city, email, executive);
	}

	/**
	 * Scans every area and keeps the description of the last one whose code equals codRubro,
	 * returning "" when none matches. For areas [("01","A"),("02","B")], code "02" gives "B" and
	 * code "09" gives "". A null codRubro never matches, so it also gives "".
	 */
	private String getParentDescription(final String codRubro, final List<SubjectArea> itemList) {
		String parentDescription = "";
		for (int i = 0, size = itemList.size(); i < size; i++) {
			final SubjectArea subjectArea = itemList.get(i);
			if(subjectArea.getCode().equals(codRubro)){
				parentDescription = subjectArea.getDescription();
			}
		}
		return parentDescription;
	}

	@Override
	public boolean mustBeLoggedIn() {
		return true;
	}

	@Override
	public int getBbvaMethod() {
		return 0;
	}

	public ExecutiveContact getExecutiveContact() {
		return executiveContact;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

}
