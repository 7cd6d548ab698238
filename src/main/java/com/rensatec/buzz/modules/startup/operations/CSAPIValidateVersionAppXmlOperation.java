/*
 * Sends an XML body with app id, key, platform, version and country to the version service URL and
 * reads one value from the reply. RESPONSE_DECLARATION gives the base class the expected
 * result/data layout. processXmlResponse itself only extracts desRespuesta into desResult. setup
 * builds the body from the protected fields at call time. The request stays null when no
 * application context can be reached through the toolbox.
 */
package com.rensatec.buzz.modules.startup.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.Result;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * Xml Operation that validates the updated versions of the application.
 * 
 */
public class CSAPIValidateVersionAppXmlOperation extends BaseXmlOperation {

	public static String OPERATION_ID = "BBVA.Buzz.CSAPIValidateVersionAppXmlOperation";

	/**
	 * Expected response layout handed to the base class: result with code and info, and data with
	 * action and url. It is static, so all instances share it.
	 */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(new ElementDescription[] { 
			new ElementDescription("result", new ElementDescription[] { 
					new ElementDescription("code"),
					new ElementDescription("info") }),
			new ElementDescription("data", new ElementDescription[]{ 
					new ElementDescription("action"),
					new ElementDescription("url") }) });

	/**
	 * appID and appKey start null and are not assigned here. Only values set before setup runs end
	 * up in the request body.
	 */
	protected String appID;
	protected String appKey;
	protected String platform = "android";
	/**
	 * A fixed "5.0", without the build suffix that the JSON version check appends.
	 */
	protected String version = "5.0";
	protected String country = "ve";
	
	protected String desResult;

	public CSAPIValidateVersionAppXmlOperation(ToolBox toolbox) {
		super(toolbox, RESPONSE_DECLARATION, "");
	}

	@Override
	public void setup() {
		super.setup();

		this.notificationToPost = OPERATION_ID;

		// Built after super.setup, so this request replaces whatever the base setup assigned.
		this.request = createRequest(appID, appKey, platform, 
				version, country);
	}
	
	private XmlHttpClient.RequestInformation createRequest(final String appID, 
			final String appKey, final String platform, final String version, 
			final String country) {

		// Walks toolbox to application to context. A null at any step leaves the returned request
		// null.
		Context context = null;
		BuzzApplication application = null;
		final ToolBox tool = toolbox;
		if (tool != null) {
			application = tool.getApplication();
		}
		if (application != null) {
			context = application.getApplicationContext();
		}

		XmlHttpClient.RequestInformation request = null;
		if (context != null) {

			// With the default fields the body reads
			// <bbva><app_id/><app_key/><platform>android</platform><version>5.0</version><country>ve</country></bbva>,
			// where the id and key elements hold appID and appKey.
			final Element body = new Element("bbva", new Element[] { 
					new Element("app_id").setText(appID),
					new Element("app_key").setText(appKey),
					new Element("platform").setText(platform),
					new Element("version").setText(version),
					new Element("country").setText(country)
			});

			final String xmlBody = XmlHttpOperation.XmlRequestInformation.generateBody(body);

			request = new XmlHttpClient.XMLRequestInformation(xmlBody);
		}

		return request;
	}

	@Override
	public void processXmlResponse(Element root) {
		// The returned text is discarded here; it remains available in desResult.
		parseResult(root);
	}

	public String parseResult(Element root) {
		// Reads an optional desRespuesta child of root. Its text, or null when absent, is kept in desResult and also returned.
		final Element desRespuesta = root.getElement("desRespuesta");
		desResult = desRespuesta != null ? desRespuesta.getText() : null;
		return desResult;
	}
		
	@Override
	public String getProcess() {
		return getString(R.string.donation_fe_y_alegria);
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
		// Returns the result field held by the base class.
		return result;
	}

	@Override
	public String getSuccessMessage() {
		return getString(R.string.operation_success);
	}

	@Override
	protected String setupBaseUrl(int operation){
		// Same lookup as the JSON version check. The operation argument is ignored.
		String url = Constants.CSAPI_VERSION[Constants.TARGET][Constants.ENVIRONMENT];

			return url;
	}

}
