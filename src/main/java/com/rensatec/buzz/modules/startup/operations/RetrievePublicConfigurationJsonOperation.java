/*
 * Sends the public-configuration request and turns the JSON reply into a PublicConfiguration
 * model, plus a tagger configuration and an optional wallet bubble. setup() sets the inherited
 * method, url and request fields, and reuses the session's last create-session response as the
 * request body when it parses. processResponse() reads the "publicConfig" object, or the root
 * object when that key is absent, one section at a time. Each section is built only when its key
 * is present and is left null otherwise; the result is read through getPublicConfiguration(). The
 * wallet bubble is created without an image, and its drawable is filled either at once from the
 * session image cache or later, when a SessionImageContentsDownloader calls onAllDownloadEnds on
 * this object, so the icon can appear after processResponse has returned.
 */
package com.rensatec.buzz.modules.startup.operations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.Country;
import com.rensatec.buzz.model.IdentificationType;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.PublicConfiguration.ContentType;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the downloader listener so that the wallet bubble icon can be attached when
 * its image arrives. Of the three callbacks, only onAllDownloadEnds does any work.
 */
public class RetrievePublicConfigurationJsonOperation extends BaseJsonOperation implements SessionImageContentsDownloader.SessionImageContentsDownloadListener{

	/**
	 * Log tag; in this class it is used only when setupURL logs the target URL.
	 */
	private static final String TAG = "RetrievePublicConfigurationJsonOperation";

	/**
	 * Notification name that setup stores in notificationToPost, built from a fixed prefix and
	 * this class's simple name. It is public static and not final, so other code can read it to
	 * match the posted notification.
	 */
	public static String OPERATION_ID = "BBVA.Buzz."+RetrievePublicConfigurationJsonOperation.class.getSimpleName();
	/**
	 * Parsed result returned by getPublicConfiguration. processResponse sets it to null first, so
	 * it stays null when the reply has no root object.
	 */
	private PublicConfiguration publicConfiguration;
	/**
	 * Needed only for the session image cache lookups in the wallet icon path. If it is null, the
	 * icon is never looked up or downloaded.
	 */
	private Context context;
	/**
	 * Used to read the icon size dimension and to build the BitmapDrawable. Both wallet icon
	 * methods check it for null before doing anything.
	 */
	private Resources resources;

	/**
	 * Kept as a field, not a local, so the download callback that runs after processResponse can
	 * still reach the bubble and set its drawable. It is assigned only when the reply contains a
	 * "walletBubble" object.
	 */
	private PublicConfiguration.WalletBubble walletBubble = null;

	/**
	 * Stores the context and resources for the wallet icon path only. The request itself is
	 * prepared later, in setup().
	 */
	public RetrievePublicConfigurationJsonOperation(ToolBox toolbox, Context context, Resources resources) {
		super(toolbox);
		this.context = context;
		this.resources = resources;
	}

	/**
	 * Process name taken from the localized string resource client_access.
	 */
	@Override
	public String getProcess() {
		return getString(R.string.client_access);
	}

	@Override
	public void setup()
	{
		// The base setup runs before the fields below are assigned, so these assignments are the
		// values left in place when setup returns.
		super.setup();
		this.notificationToPost = OPERATION_ID;
		// The method, the URL and the body are set in that order. Each step writes a different
		// inherited field (method, url, request).
		setupMethod();
		setupURL();
		setupRequest();
	}

	/**
	 * Writes the fixed value 2 into the inherited method field. Nothing in this class reads it
	 * back.
	 */
	private void setupMethod()
	{
		this.method = 2;
	}

	private void setupURL()
	{
		// The URL comes from setupBaseUrl with argument 3 and is logged under TAG, so the endpoint
		// actually used can be checked in the logs.
		url = setupBaseUrl(3);
		Tools.logLine(TAG, "Target URL: " + url);
	}

	/**
	 * Builds the request body from the session's last create-session response, sent back as JSON,
	 * or from an empty JSON object when there is no session, no stored response, or the stored
	 * text does not parse.
	 */
	private void setupRequest()
	{
		JSONObject requestObject = null;
		Session session = getSession();
		if (session != null) {
			String lastCreateSessionResponse = session.getLastCreateSessionResponse();
			if (lastCreateSessionResponse != null) {
				try {
					// Any Throwable from parsing is swallowed, which leaves requestObject null.
					// For example, a stored response of "abc" fails here and falls through to the
					// empty-object branch, so setup never fails because of a bad cached response.
					requestObject = new JSONObject(lastCreateSessionResponse);
				} catch (Throwable t){
					// Ignore.
				} // end try-catch
			} // end if
		} // end if
		// Guarantees that generateBody always receives an object, so the request field is set on
		// every path.
		if (requestObject == null) {
			requestObject = new JSONObject();
		} // end if
		String content = JsonHttpOperation.JsonRequestInformation.generateBody(requestObject);
		// The generated body string is wrapped in a JsonRequestInformation and assigned to the
		// inherited request field.
		request = new JsonHttpOperation.JsonRequestInformation(content);
	}

	@Override
	protected void processResponse() throws JSONException
	{
		// The base class runs first, and afterwards this method reads rootObject from it. When
		// rootObject is null, nothing below runs and publicConfiguration keeps the null assigned
		// on the next line.
		super.processResponse();
		// Cleared before parsing so that a later call cannot leave the result of an earlier call
		// in place when this reply has no root object.
		publicConfiguration = null;
		if (rootObject != null) {
			// The configuration can arrive wrapped in "publicConfig" or as the root object itself;
			// when the wrapper key is missing or not an object, the root object is used.
			JSONObject publicConfigurationJSONObject = rootObject.optJSONObject("publicConfig");
			JSONObject publicConfObject = null;
			if (publicConfigurationJSONObject != null) {
				publicConfObject = publicConfigurationJSONObject;
			} else {
				publicConfObject = rootObject;
			} // end if-else
			if (publicConfObject != null) {
				// The three legal-terms sections (legalTerms, legalTermsLCI, legalTermsProvitexto)
				// are parsed the same way. A LegalTerms object is built whenever the key holds an
				// object, even if its publicationDate and url are both absent.
				PublicConfiguration.LegalTerms legalTerms = null;
				JSONObject legalTermsJSONObject = publicConfObject.optJSONObject("legalTerms");
				if (legalTermsJSONObject != null) {
					Date publicationDate = JSONParser.optDate(legalTermsJSONObject, "publicationDate");
					String url = JSONParser.optString(legalTermsJSONObject, "url");
					legalTerms = new PublicConfiguration.LegalTerms(publicationDate, url);
				} // end if
				PublicConfiguration.LegalTerms legalTermsLci = null;
				JSONObject legalTermsLciJSONObject = publicConfObject.optJSONObject("legalTermsLCI");
				if (legalTermsLciJSONObject != null) {
					Date publicationDate = JSONParser.optDate(legalTermsLciJSONObject, "publicationDate");
					String url = JSONParser.optString(legalTermsLciJSONObject, "url");
					legalTermsLci = new PublicConfiguration.LegalTerms(publicationDate, url);
				} // end if
                PublicConfiguration.LegalTerms legalTermsProvitexto = null;
                JSONObject legalTermsProvitextoJSONObject = publicConfObject.optJSONObject("legalTermsProvitexto");
                if (legalTermsProvitextoJSONObject != null) {
                    Date publicationDate = JSONParser.optDate(legalTermsProvitextoJSONObject, "publicationDate");
                    String url = JSONParser.optString(legalTermsProvitextoJSONObject, "url");
                    legalTermsProvitexto = new PublicConfiguration.LegalTerms(publicationDate, url);
                } // end if
				// Each timeout is read as a nullable Integer, so one missing value does not stop
				// the others from being kept.
				PublicConfiguration.Timeouts timeoutsInSeconds = null;
				JSONObject timeoutsJSONObject = publicConfObject.optJSONObject("timeoutsInSeconds");
				if (timeoutsJSONObject != null) {
					Integer loginRequest = JSONParser.optInteger(timeoutsJSONObject, "loginRequest");
					Integer serviceRequest = JSONParser.optInteger(timeoutsJSONObject, "serviceRequest");
					Integer automaticPing = JSONParser.optInteger(timeoutsJSONObject, "automaticPing");
					Integer userInactivity = JSONParser.optInteger(timeoutsJSONObject, "userInactivity");
					timeoutsInSeconds = new PublicConfiguration.Timeouts(loginRequest, serviceRequest, automaticPing, userInactivity);
				} // end if
				PublicConfiguration.DropdownAlert dropdownAlert = null;
				JSONObject dropdownAlertJSONObject = publicConfObject.optJSONObject("dropdownAlert");
				// The three millisecond settings are read separately as nullable Integers and
				// passed on unchanged; this code does no range check or min/max ordering.
				if (dropdownAlertJSONObject != null) {
					Integer millisecondsPerWord = JSONParser.optInteger(dropdownAlertJSONObject, "millisecondsPerWord");
					Integer millisecondsMinimum = JSONParser.optInteger(dropdownAlertJSONObject, "millisecondsMinimum");
					Integer millisecondsMaximum = JSONParser.optInteger(dropdownAlertJSONObject, "millisecondsMaximum");
					dropdownAlert = new PublicConfiguration.DropdownAlert(millisecondsPerWord, millisecondsMinimum, millisecondsMaximum);
				} // end if
				ArrayList<IdentificationType> enrollmentIdentificationTypes = null;
				// A missing array leaves the list null, while an array whose slots are all
				// non-objects gives an empty list. Callers can therefore tell "not sent" apart
				// from "sent but empty".
				JSONArray enrollmentIdentificationTypesJSONArray = publicConfObject.optJSONArray("enrollmentIdentificationTypes");
				if (enrollmentIdentificationTypesJSONArray != null) {
					enrollmentIdentificationTypes = new ArrayList<IdentificationType>();
					int clientIdentificationTypesCount = enrollmentIdentificationTypesJSONArray.length();
					for (int j = 0; j < clientIdentificationTypesCount; j++) {
						JSONObject enrollmentIdentificationTypeJSONObject = enrollmentIdentificationTypesJSONArray.optJSONObject(j);
						if (enrollmentIdentificationTypeJSONObject != null) {
							// The local named description holds the "code" key and value holds the
							// "description" key; they are passed to IdentificationType in that
							// order. For example, {"code":"X","description":"Y"} becomes
							// IdentificationType("X","Y",true), because requiresId defaults to
							// true when it is absent.
							String description = JSONParser.optString(enrollmentIdentificationTypeJSONObject, "code");
							String value = JSONParser.optString(enrollmentIdentificationTypeJSONObject, "description");
							boolean requiresId = JSONParser.optBoolean(enrollmentIdentificationTypeJSONObject,"requiresId", true);
							IdentificationType enrollmentIdentificationType = new IdentificationType(description, value, requiresId);
							enrollmentIdentificationTypes.add(enrollmentIdentificationType);
						} // end if
					} // end for j
				} // end if
				ArrayList<IdentificationType> clientIdentificationTypes = null;
				// Parsed exactly like the enrollment list, including the code-then-description
				// argument order and the true default for requiresId.
				JSONArray clientIdentificationTypesJSONArray = publicConfObject.optJSONArray("clientIdentificationTypes");
				if (clientIdentificationTypesJSONArray != null) {
					clientIdentificationTypes = new ArrayList<IdentificationType>();
					int clientIdentificationTypesCount = clientIdentificationTypesJSONArray.length();
					for (int j = 0; j < clientIdentificationTypesCount; j++) {
						JSONObject clientIdentificationTypeJSONObject = clientIdentificationTypesJSONArray.optJSONObject(j);
						if (clientIdentificationTypeJSONObject != null) {
							String description = JSONParser.optString(clientIdentificationTypeJSONObject, "code");
							String value = JSONParser.optString(clientIdentificationTypeJSONObject, "description");
							boolean requiresId = JSONParser.optBoolean(clientIdentificationTypeJSONObject, "requiresId", true);
							IdentificationType clientIdentificationType = new IdentificationType(description, value, requiresId);
							clientIdentificationTypes.add(clientIdentificationType);
						} // end if
					} // end for j
				} // end if
				PublicConfiguration.ReleaseNotes releaseNotes = null;
				JSONObject releaseNotesJSONObject = publicConfObject.optJSONObject("releaseNotes");
				// Release notes follow the same publicationDate and url shape as the legal terms
				// but are stored as their own ReleaseNotes type.
				if (releaseNotesJSONObject != null) {
					Date publicationDate = JSONParser.optDate(releaseNotesJSONObject, "publicationDate");
					String url = JSONParser.optString(releaseNotesJSONObject, "url");
					releaseNotes = new PublicConfiguration.ReleaseNotes(publicationDate, url);
				} // end if
				PublicConfiguration.InitialMessage initialMessage = null;
				JSONObject initialMessageJSONObject = publicConfObject.optJSONObject("initialMessage");
				// The InitialMessage is built whenever the key holds an object. actions is null
				// when there is no "actions" array, and it is a possibly empty list when the array
				// exists.
				if (initialMessageJSONObject != null) {
					String title = JSONParser.optString(initialMessageJSONObject, "title");
					String message = JSONParser.optString(initialMessageJSONObject, "message");
					ArrayList<PublicConfiguration.InitialMessageAction> actions = null;
					JSONArray actionsJSONArray = initialMessageJSONObject.optJSONArray("actions");
					if (actionsJSONArray != null) {
						actions = new ArrayList<PublicConfiguration.InitialMessageAction>();
						int actionsCount = actionsJSONArray.length();
						for (int j = 0; j < actionsCount; j++) {
							JSONObject actionJSONObject = actionsJSONArray.optJSONObject(j);
							if (actionJSONObject != null) {
								String description = JSONParser.optString(actionJSONObject, "description");
								String url = JSONParser.optString(actionJSONObject, "url");
								String contentTypeString = JSONParser.optString(actionJSONObject, "contentType");
								// The content type string is resolved with WEB passed as the
								// second argument, and the result decides below whether the action
								// is kept.
								ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
								String appReference = JSONParser.optString(actionJSONObject, "appReference");
								String titleAction = JSONParser.optString(actionJSONObject, "title");
                                
                                // Tracing is off unless "trace" is true; traceMethod is read
                                // either way and passed along.
                                boolean trace = JSONParser.optBoolean(actionJSONObject,"trace", false);
                                String tracemethod = JSONParser.optString(actionJSONObject,"traceMethod");
                                
								// Actions whose resolved type is null or UNKNOWN are dropped
								// without notice. For example, two actions where the second
								// resolves to UNKNOWN leave a list of size 1.
								boolean isValidAction = (contentType != null && contentType != ContentType.UNKNOWN);
								if (isValidAction) {
									PublicConfiguration.InitialMessageAction newAction = new PublicConfiguration.InitialMessageAction(description, url, contentType, appReference, titleAction,trace,tracemethod);
									actions.add(newAction);
								} // end if
							} // end if
						} // end for j
					} // end if
					initialMessage = new PublicConfiguration.InitialMessage(title, message, actions);
				} // end if
				PublicConfiguration.InsecureDeviceMessage rootedDeviceMessage = null;
				JSONObject rootedDeviceMessageJSONObject = publicConfObject.optJSONObject("rootedDeviceMessage");
				// The rooted-device and debugging-device messages use identical parsing: title,
				// message, imageUrl and an action list filtered the same way as the initial
				// message actions.
				if (rootedDeviceMessageJSONObject != null) {
					String title = JSONParser.optString(rootedDeviceMessageJSONObject, "title");
					String message = JSONParser.optString(rootedDeviceMessageJSONObject, "message");
					String imageUrl = JSONParser.optString(rootedDeviceMessageJSONObject, "imageUrl");
					ArrayList<PublicConfiguration.InitialMessageAction> actionsList  = null;
					JSONArray jsonActionsArray = rootedDeviceMessageJSONObject.optJSONArray("actions");
					if(jsonActionsArray != null) {
						actionsList = new ArrayList<PublicConfiguration.InitialMessageAction>();
						int actionsCount = jsonActionsArray.length();
						for (int i = 0; i < actionsCount; i++) {
							JSONObject actionsObject = jsonActionsArray.optJSONObject(i);
							if (actionsObject != null) {
								String description = JSONParser.optString(actionsObject, "description");
								String url = JSONParser.optString(actionsObject, "url");
								String contentTypeString = JSONParser.optString(actionsObject, "contentType");
								ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
								String appReference = JSONParser.optString(actionsObject, "appReference");
								String actionTitle = JSONParser.optString(actionsObject, "title");

                                boolean trace = JSONParser.optBoolean(actionsObject,"trace", false);
                                String traceMethod = JSONParser.optString(actionsObject,"traceMethod");
                                
								// The same validity rule as the initial message actions: only
								// non-null, non-UNKNOWN content types are kept.
								boolean isValidAction = (contentType != null && contentType != ContentType.UNKNOWN);
								if (isValidAction) {
									PublicConfiguration.InitialMessageAction newAction = new PublicConfiguration.InitialMessageAction(description, url, contentType, appReference, actionTitle,trace,traceMethod);
									actionsList.add(newAction);
								} // end if
							} // end if - actionsObject != null
						} // end for
					}
					// Built even when the "actions" array is absent, in which case actionsList is
					// passed as null.
					rootedDeviceMessage = new PublicConfiguration.InsecureDeviceMessage(title, message, imageUrl,actionsList);
				} // end if
				PublicConfiguration.InsecureDeviceMessage debuggingDeviceMessage = null;
				JSONObject debuggingDeviceMessageJSONObject = publicConfObject.optJSONObject("debuggingDeviceMessage");
				// Same parsing as rootedDeviceMessage, so a change to one block usually has to be
				// repeated here.
				if (debuggingDeviceMessageJSONObject != null) {
					String title = JSONParser.optString(debuggingDeviceMessageJSONObject, "title");
					String message = JSONParser.optString(debuggingDeviceMessageJSONObject, "message");
					String imageUrl = JSONParser.optString(debuggingDeviceMessageJSONObject, "imageUrl");
					ArrayList<PublicConfiguration.InitialMessageAction> actionsList  = null;
					JSONArray jsonActionsArray = debuggingDeviceMessageJSONObject.optJSONArray("actions");
					if(jsonActionsArray != null) {
						actionsList = new ArrayList<PublicConfiguration.InitialMessageAction>();
						int actionsCount = jsonActionsArray.length();
						for (int i = 0; i < actionsCount; i++) {
							JSONObject actionsObject = jsonActionsArray.optJSONObject(i);
							if (actionsObject != null) {
								String description = JSONParser.optString(actionsObject, "description");
								String url = JSONParser.optString(actionsObject, "url");
								String contentTypeString = JSONParser.optString(actionsObject, "contentType");
								ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
								String appReference = JSONParser.optString(actionsObject, "appReference");
								String actionTitle = JSONParser.optString(actionsObject, "title");

                                boolean trace = JSONParser.optBoolean(actionsObject,"trace", false);
                                String traceMethod = JSONParser.optString(actionsObject,"traceMethod");
                                
								boolean isValidAction = (contentType != null && contentType != ContentType.UNKNOWN);
								if (isValidAction) {
									PublicConfiguration.InitialMessageAction newAction = new PublicConfiguration.InitialMessageAction(description, url, contentType, appReference, actionTitle,trace,traceMethod);
									actionsList.add(newAction);
								} // end if
							} // end if - actionsObject != null
						} // end for
					}
					debuggingDeviceMessage = new PublicConfiguration.InsecureDeviceMessage(title, message, imageUrl,actionsList);
				} // end if
				ArrayList<PublicConfiguration.PublicHomeLink> publicHomeLinks = null;
				JSONArray publicHomeLinksJSONArray = publicConfObject.optJSONArray("publicHomeLinks");
				if (publicHomeLinksJSONArray != null) {
					publicHomeLinks = new ArrayList<PublicConfiguration.PublicHomeLink>();
					int publicHomeLinksCount = publicHomeLinksJSONArray.length();
					for (int j = 0; j < publicHomeLinksCount; j++) {
						JSONObject publicHomeLinkJSONObject = publicHomeLinksJSONArray.optJSONObject(j);
						if (publicHomeLinkJSONObject != null) {
							String contentTypeString = JSONParser.optString(publicHomeLinkJSONObject, "contentType");
							ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
							// Links are checked for a valid content type before any other field is
							// read, so invalid entries cost nothing further and never reach the
							// list.
							boolean isValidPublicHomeLink = (contentType != null && contentType != ContentType.UNKNOWN);
							if (isValidPublicHomeLink) {
								String description = JSONParser.optString(publicHomeLinkJSONObject, "description");
								String imageUrl = JSONParser.optString(publicHomeLinkJSONObject, "imageUrl");
								String url = JSONParser.optString(publicHomeLinkJSONObject, "url");
								boolean trace = JSONParser.optBoolean(publicHomeLinkJSONObject, "trace", false);
								String traceMethod = JSONParser.optString(publicHomeLinkJSONObject, "traceMethod");
								String appReference = JSONParser.optString(publicHomeLinkJSONObject, "appReference");
								String title = JSONParser.optString(publicHomeLinkJSONObject, "title");
								PublicConfiguration.PublicHomeLink publicHomeLink = new PublicConfiguration.PublicHomeLink(description, imageUrl, url, trace, traceMethod, appReference, contentType, title);
								publicHomeLinks.add(publicHomeLink);
							} // end if
						} // end if
					} // end for j
				} // end if


				// Nullable: when the key is absent the PublicConfiguration receives null rather
				// than a default time.
				Integer publicHomeDefaultBannerTimeInMillisectonds = JSONParser.optInteger(publicConfObject, "publicHomeDefaultBannerTimeInMilliseconds");
				ArrayList<PublicConfiguration.PublicHomeBanner> publicHomeBanners = null;
				JSONArray publicHomeBannersJSONArray = publicConfObject.optJSONArray("publicHomeBanners");
				if (publicHomeBannersJSONArray != null) {
					publicHomeBanners = new ArrayList<PublicConfiguration.PublicHomeBanner>();
					int publicHomeBannersCount = publicHomeBannersJSONArray.length();
					for (int j = 0; j < publicHomeBannersCount; j++) {
						JSONObject publicHomeBannerJSONObject = publicHomeBannersJSONArray.optJSONObject(j);
						if (publicHomeBannerJSONObject != null) {
							// Contenido.
							String contentTypeString = JSONParser.optString(publicHomeBannerJSONObject, "contentType");
							ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
							boolean isValidPublicHomeBanner = (contentType != null && contentType != ContentType.UNKNOWN);
							if (isValidPublicHomeBanner) {
								// Each banner carries its own nullable delayInSeconds alongside
								// the shared default banner time read above.
								Integer delayInSeconds = JSONParser.optInteger(publicHomeBannerJSONObject, "delayInSeconds");
								String description = JSONParser.optString(publicHomeBannerJSONObject, "description");
								String imageUrl = JSONParser.optString(publicHomeBannerJSONObject, "imageUrl");
								String url = JSONParser.optString(publicHomeBannerJSONObject, "url");
								boolean trace = JSONParser.optBoolean(publicHomeBannerJSONObject, "trace", false);
								String traceMethod = JSONParser.optString(publicHomeBannerJSONObject, "traceMethod");
								String appReference = JSONParser.optString(publicHomeBannerJSONObject, "appReference");
								String title = JSONParser.optString(publicHomeBannerJSONObject, "title");
								PublicConfiguration.PublicHomeBanner publicHomeBanner = new PublicConfiguration.PublicHomeBanner(delayInSeconds, description, imageUrl, url, trace, traceMethod, appReference, contentType, title);
								publicHomeBanners.add(publicHomeBanner);
							} // end if
						} // end if
					} // end for j
				} // end if
				ArrayList<PublicConfiguration.MenuLink> menuLinks = null;
				JSONArray menuLinksJSONArray = publicConfObject.optJSONArray("menuLinks");
				if (menuLinksJSONArray != null) {
					menuLinks = new ArrayList<PublicConfiguration.MenuLink>();
					int menuLinksCount = menuLinksJSONArray.length();
					for (int j = 0; j < menuLinksCount; j++) {
						JSONObject menuLinkJSONObject = menuLinksJSONArray.optJSONObject(j);
						if (menuLinkJSONObject != null) {
							String contentTypeString = JSONParser.optString(menuLinkJSONObject, "contentType");
							ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
							boolean isValidMenuLink = (contentType != null && contentType != ContentType.UNKNOWN);
							if (isValidMenuLink) {
								String description = JSONParser.optString(menuLinkJSONObject, "description");
								String imageUrl = JSONParser.optString(menuLinkJSONObject, "imageUrl");
								String appReference = JSONParser.optString(menuLinkJSONObject, "appReference");
								String url = JSONParser.optString(menuLinkJSONObject, "url");
								// publicScope and shakeGesture default to false when absent.
								boolean publicScope = JSONParser.optBoolean(menuLinkJSONObject, "publicScope", false);
								boolean shakeGesture = JSONParser.optBoolean(menuLinkJSONObject,"shakeGesture", false);
								boolean trace = JSONParser.optBoolean(menuLinkJSONObject, "trace", false);
								String traceMethod = JSONParser.optString(menuLinkJSONObject, "traceMethod");
								String title = JSONParser.optString(menuLinkJSONObject,"title");
                                // Unlike the other flags, "force" is read with the two-argument
                                // optBoolean, so its value when absent is whatever that overload
                                // returns.
                                boolean forceLink =JSONParser.optBoolean(menuLinkJSONObject,"force");
								PublicConfiguration.MenuLink menuLink = new PublicConfiguration.MenuLink(description, imageUrl, appReference, url, publicScope, shakeGesture, trace, traceMethod, contentType, title,forceLink);
								menuLinks.add(menuLink);
							} // end if
						} // end if
					} // end for j
				} // end if


				JSONObject securityJSONObject = publicConfObject.optJSONObject("security");
				// Delegated to securityFromJSON, which returns null when the "security" key is
				// missing or not an object.
				PublicConfiguration.Security security = securityFromJSON(securityJSONObject);

				PublicConfiguration.PublicDocuments publicDocuments = null;
				JSONObject publicDocumentsJSONObject = publicConfObject.optJSONObject("publicDocuments");
				if(publicDocumentsJSONObject != null){
					// Only the "lopdPhoneMail" string is read, and it is wrapped in a single
					// PublicDocument.
					PublicConfiguration.PublicDocument lopdPhoneMail = new PublicConfiguration.PublicDocument(JSONParser.optString(publicDocumentsJSONObject, "lopdPhoneMail"));
					publicDocuments = new PublicConfiguration.PublicDocuments(lopdPhoneMail);
				}

				ArrayList<Country> countryList = null;
				JSONArray countryListJSONArray = publicConfObject.optJSONArray("countryCodes");
				if (countryListJSONArray != null) {
					countryList = new ArrayList<Country>();
					int countryListCount = countryListJSONArray.length();
					for (int i = 0; i < countryListCount; i++) {
						JSONObject countryJSONObject = countryListJSONArray.optJSONObject(i);
						// Non-object slots are skipped. Each kept entry becomes a Country built
						// from its description and code.
						if (countryJSONObject != null) {
							String description = JSONParser.optString(countryJSONObject, "description");
							String code = JSONParser.optString(countryJSONObject, "code");
							Country country = new Country(description, code);
							countryList.add(country);
						} // end if
					} // end for i
				} // end if


				ArrayList<PublicConfiguration.HelpUrl> helpUrlList = null;
				JSONArray helpUrlListJSONArray = publicConfObject.optJSONArray("helpUrls");
				if (helpUrlListJSONArray != null) {
					helpUrlList = new ArrayList<PublicConfiguration.HelpUrl>();
					int helpUrlListCount = helpUrlListJSONArray.length();
					for (int i = 0; i < helpUrlListCount; i++) {
						JSONObject helpUrlJSONObject = helpUrlListJSONArray.optJSONObject(i);
						if (helpUrlJSONObject != null) {
							String location = JSONParser.optString(helpUrlJSONObject, "location");
							String title = JSONParser.optString(helpUrlJSONObject, "title");
							String url = JSONParser.optString(helpUrlJSONObject, "url");
							String contentTypeString = JSONParser.optString(helpUrlJSONObject, "contentType");
							// Help URLs get the same content type resolution, but there is no
							// UNKNOWN filter here: every object slot is added whatever type it
							// resolves to.
							ContentType contentType = ContentType.contentTypeFromContentTypeString(contentTypeString, ContentType.WEB);
							boolean trace = JSONParser.optBoolean(helpUrlJSONObject, "trace", false);
							String traceMethod = JSONParser.optString(helpUrlJSONObject, "traceMethod");
							PublicConfiguration.HelpUrl helpUrl = new PublicConfiguration.HelpUrl(location, title, url, contentType, trace, traceMethod);
							helpUrlList.add(helpUrl);
						} // end if
					} // end for i
				} // end if

				PublicConfiguration.About about = null;
				JSONObject aboutObject = publicConfObject.optJSONObject("about");
				if (aboutObject != null) {
					String supportEmail = JSONParser.optString(aboutObject, "supportEmail");
					String twitter = JSONParser.optString(aboutObject, "twitter");
					String twitterUrlScheme = JSONParser.optString(aboutObject, "twitterUrlScheme");
					String facebook = JSONParser.optString(aboutObject, "facebook");
					String facebookUrlScheme = JSONParser.optString(aboutObject, "facebookUrlScheme");
					String youtube = JSONParser.optString(aboutObject, "youtube");
					String instagram = JSONParser.optString(aboutObject,"instagram");
					// The "blog_provinet" and "blog_bbva" keys are stored in the locals blogPeru
					// and blogBBVA and passed to About in that order.
					String blogPeru = JSONParser.optString(aboutObject,"blog_provinet");
					String blogBBVA = JSONParser.optString(aboutObject,"blog_bbva");

					about = new PublicConfiguration.About(supportEmail, twitter, twitterUrlScheme, facebook, facebookUrlScheme, youtube, instagram, blogPeru, blogBBVA);
				}

				// Uses org.json's optString with a null fallback, so an absent key gives null
				// instead of an empty string.
				final String LOPDmulticontract = publicConfObject.optString("LOPDMultichannelContract", null);

				JSONObject walletBubbleJSONObject = publicConfObject.optJSONObject("walletBubble");
				if (walletBubbleJSONObject != null) {

					boolean show_productsGraph = JSONParser.optBoolean(walletBubbleJSONObject, "productsGraph", false);
					boolean show_productsCards = JSONParser.optBoolean(walletBubbleJSONObject, "productsCards", false);
					boolean show_homeCards = JSONParser.optBoolean(walletBubbleJSONObject, "homeCards", false);
					boolean show_cardDetail = JSONParser.optBoolean(walletBubbleJSONObject, "cardDetail", false);
					String description = JSONParser.optString(walletBubbleJSONObject, "description");
					String imageUrl = JSONParser.optString(walletBubbleJSONObject, "imageUrl");
					String url = JSONParser.optString(walletBubbleJSONObject, "url");
					String appReference = JSONParser.optString(walletBubbleJSONObject, "appReference");

					// The seventh argument, the image drawable, is null here; it is filled in
					// later by setWalletIconImage once the image bytes are available.
					walletBubble = new PublicConfiguration.WalletBubble(show_productsGraph, show_productsCards, show_homeCards,
							show_cardDetail, description, imageUrl, null , url, appReference);

					// Called only after walletBubble is assigned, because both the cache-hit path
					// and the later download callback write the drawable into that field.
					downloadWalletIconImage(imageUrl);
				}

				ArrayList<String> loginIdentificationType = null;
				JSONArray loginIdentificationTypesArray = publicConfObject.optJSONArray("loginIdentificationTypes");
				if (loginIdentificationTypesArray != null) {
					loginIdentificationType = new ArrayList<String>();
					int loginIdentificationTypeCount = loginIdentificationTypesArray.length();
					for (int i = 0; i < loginIdentificationTypeCount; i++) {
						// org.json's optString converts non-string elements such as numbers to
						// their string form, so every slot in range is added as text.
						String elem = loginIdentificationTypesArray.optString(i);
						if (elem != null) {
							loginIdentificationType.add(elem);
						} // end if
					} // end for i
				} // end if

                ArrayList<String> cuotaDocumentType = null;
                // The "installments" array is read the same way as the login identification types
                // and is passed to the constructor as cuotaDocumentType.
                JSONArray cuotaIdentificationTypesArray = publicConfObject.optJSONArray("installments");
                if (cuotaIdentificationTypesArray != null) {
                    cuotaDocumentType = new ArrayList<String>();
                    int cuotaIdentificationTypeCount = cuotaIdentificationTypesArray.length();
                    for (int i = 0; i < cuotaIdentificationTypeCount; i++) {
                        String elem = cuotaIdentificationTypesArray.optString(i);
                        if (elem != null) {
                            cuotaDocumentType.add(elem);
                        } // end if
                    } // end for i
                } // end if

				// Flags read inline default to false, except "multichannelContract", which
				// defaults to true. "monthSearchLimits" is a nullable Integer. The walletBubble
				// passed here is the same field that the icon download path later updates through
				// setImageDrawable.
				publicConfiguration = new PublicConfiguration(legalTerms, legalTermsLci, timeoutsInSeconds, JSONParser.optBoolean(publicConfObject, "bbvaGame", false), JSONParser.optBoolean(publicConfObject, "mat", false), JSONParser.optBoolean(publicConfObject, "enrollment", false), dropdownAlert, JSONParser.optString(publicConfObject, "bbvaPublicPhoneNumber"), JSONParser.optString(publicConfObject, "bbvaPublicPhoneRequestManager"), JSONParser.optString(publicConfObject, "urlBBVAContigo"), enrollmentIdentificationTypes, clientIdentificationTypes, releaseNotes, initialMessage, rootedDeviceMessage, debuggingDeviceMessage, publicHomeLinks, publicHomeBanners, publicHomeDefaultBannerTimeInMillisectonds, menuLinks, publicDocuments, countryList, security, helpUrlList, about, LOPDmulticontract, walletBubble, JSONParser.optBoolean(publicConfObject, "multichannelContract", true), loginIdentificationType,  cuotaDocumentType, JSONParser.optInteger(publicConfObject, "monthSearchLimits"), JSONParser.optBoolean(publicConfObject, "usePuntuame", false), legalTermsProvitexto);

				// Tagger defaults: every flag is false, every URL and method list is empty, and
				// the severity level is 7. These apply in full when the "tagger" key is absent.
				boolean useTagger = false;
				boolean useMAT = false;
				boolean useSumidero = false;
				boolean useSitecatalyst = false;
				boolean useGAN = false;
				boolean reportActions = false;
				boolean reportOperations = false;
				boolean reportStates = false;
				boolean reportLiveData = false;
				ArrayList<String> hydraUrlsList = new ArrayList<>();
				ArrayList<String> listenerUrlsList = new ArrayList<>();
				ArrayList<String> methodsToTraceList = new ArrayList<>();
				int maxSeverityLevel = 7;

				JSONObject taggerObject = publicConfObject.optJSONObject("tagger");
				if (taggerObject != null) {
					// isNull is true both for a missing key and for a JSON null, so getBoolean is
					// reached only when a value is present. A value that is not a boolean makes
					// getBoolean throw JSONException, which leaves processResponse after
					// publicConfiguration has already been assigned but before its tagger
					// configuration is set.
					if (!taggerObject.isNull("useTagger")) {
						useTagger = taggerObject.getBoolean("useTagger");
					}
					if (!taggerObject.isNull("useMAT")) {
						useMAT = taggerObject.getBoolean("useMAT");
					}
					if (!taggerObject.isNull("useSumidero")) {
						useSumidero = taggerObject.getBoolean("useSumidero");
					}
					if (!taggerObject.isNull("useSiteCatalyst")) {
						useSitecatalyst = taggerObject.getBoolean("useSiteCatalyst");
					}
					if (!taggerObject.isNull("useGAN")) {
						useGAN = taggerObject.getBoolean("useGAN");
					}
					if (!taggerObject.isNull("reportActions")) {
						reportActions = taggerObject.getBoolean("reportActions");
					}
					if (!taggerObject.isNull("reportOperations")) {
						reportOperations = taggerObject.getBoolean("reportOperations");
					}
					if (!taggerObject.isNull("reportStates")) {
						reportStates = taggerObject.getBoolean("reportStates");
					}
					if (!taggerObject.isNull("reportLiveData")) {
						reportLiveData = taggerObject.getBoolean("reportLiveData");
					}
					// optInt keeps the default of 7 when "maxSeverityLevel" is absent or not a
					// number.
					maxSeverityLevel = taggerObject.optInt("maxSeverityLevel", maxSeverityLevel);

					// Others
					JSONArray hydraUrlsJSONArray = taggerObject.optJSONArray("hydraUrls");
					// getString coerces non-string elements to strings. Elements are appended in
					// array order, and duplicates are kept.
					if (hydraUrlsJSONArray != null) {
						int nroUrls = hydraUrlsJSONArray.length();
						for (int i = 0; i < nroUrls; i++) {
							hydraUrlsList.add(hydraUrlsJSONArray.getString(i));
						}
					}

					JSONArray listenerUrlsJSONArray = taggerObject.optJSONArray("listenerUrls");
					if (listenerUrlsJSONArray != null) {
						int nroUrls = listenerUrlsJSONArray.length();
						for (int i = 0; i < nroUrls; i++) {
							listenerUrlsList.add(listenerUrlsJSONArray.getString(i));
						}
					}

					JSONArray methodJSONArray = taggerObject.optJSONArray("methodsToTrace");
					if (methodJSONArray != null) {
						int nroMethod = methodJSONArray.length();
						for (int i = 0; i < nroMethod; i++) {
							methodsToTraceList.add(methodJSONArray.getString(i));
						}
					}
				}

				// Always built, using the defaults above for anything the reply did not provide,
				// so a parsed configuration normally carries a tagger configuration.
				PublicConfiguration.TaggerConfiguration taggerConfiguration = new PublicConfiguration.TaggerConfiguration(useTagger,
						useSumidero, useMAT, useSitecatalyst, useGAN,
						reportActions, reportOperations, reportStates, reportLiveData, hydraUrlsList, listenerUrlsList, methodsToTraceList, maxSeverityLevel);

				// Set through a setter after construction because the tagger values are parsed
				// after the PublicConfiguration is created.
				publicConfiguration.setTaggerConfiguration(taggerConfiguration);

			} // end if
		} // end if
	}

	/**
	 * Returns null when securityJSONObject is null. Otherwise it builds a Security even if every
	 * subsection is missing, in which case all its parts are null.
	 */
	private PublicConfiguration.Security securityFromJSON(JSONObject securityJSONObject) {
		PublicConfiguration.Security security = null;
		if (securityJSONObject != null) {

			PublicConfiguration.AccessPassword accessPassword = null;
			PublicConfiguration.UpdateAccessPassword updateAccessPassword = null;
			PublicConfiguration.TransactionPassword transactionPassword = null;
			PublicConfiguration.OTP otp = null;
			PublicConfiguration.CVVTDC cvvTDC = null;
			PublicConfiguration.PASSWORDTDC passwordTDC = null;
			PublicConfiguration.OTPPattern otpPattern = null;
			PublicConfiguration.accessTDD accessTDD = null;
			PublicConfiguration.SpecialKey specialKey = null;
			PublicConfiguration.AmountsValidationCVV amountsValidationCVV = null ;

			// Most credential sections share one shape: nullable minLength and maxLength plus
			// description and descriptionType strings. Each is read only if its key holds an
			// object.
			JSONObject accessPasswordJSONObject = securityJSONObject.optJSONObject("accessPassword");
			if (accessPasswordJSONObject != null) {
				Integer minLength = JSONParser.optInteger(accessPasswordJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(accessPasswordJSONObject, "maxLength");
				String description = JSONParser.optString(accessPasswordJSONObject, "description");
				String descriptionType = JSONParser.optString(accessPasswordJSONObject, "descriptionType");
				accessPassword = new PublicConfiguration.AccessPassword(minLength, maxLength, description, descriptionType);
			} // end if
			JSONObject updateAccessPasswordJSONObject = securityJSONObject.optJSONObject("updateAccessPassword");
			if (updateAccessPasswordJSONObject != null) {
				Integer minLength = JSONParser.optInteger(updateAccessPasswordJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(updateAccessPasswordJSONObject, "maxLength");
				String description = JSONParser.optString(updateAccessPasswordJSONObject, "description");
				String descriptionType = JSONParser.optString(updateAccessPasswordJSONObject, "descriptionType");
				updateAccessPassword = new PublicConfiguration.UpdateAccessPassword(minLength, maxLength, description, descriptionType);
			} // end if
			JSONObject transactionPasswordJSONObject = securityJSONObject.optJSONObject("transactionPassword");
			if (transactionPasswordJSONObject != null) {
				Integer minLength = JSONParser.optInteger(transactionPasswordJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(transactionPasswordJSONObject, "maxLength");
				String description = JSONParser.optString(transactionPasswordJSONObject, "description");
				String descriptionType = JSONParser.optString(transactionPasswordJSONObject, "descriptionType");
				transactionPassword = new PublicConfiguration.TransactionPassword(minLength, maxLength, description, descriptionType);
			} // end if
			JSONObject otpJSONObject = securityJSONObject.optJSONObject("otp");
			if (otpJSONObject != null) {
				Integer minLength = JSONParser.optInteger(otpJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(otpJSONObject, "maxLength");
				String description = JSONParser.optString(otpJSONObject, "description");
				String descriptionType = JSONParser.optString(otpJSONObject, "descriptionType");
				otp = new PublicConfiguration.OTP(minLength, maxLength, description, descriptionType);
			} // end if
			// The "validationCodeCVV" key is stored in the CVVTDC type.
			JSONObject cvvTDCJSONObject = securityJSONObject.optJSONObject("validationCodeCVV");
			if (cvvTDCJSONObject != null) {
				Integer minLength = JSONParser.optInteger(cvvTDCJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(cvvTDCJSONObject, "maxLength");
				String description = JSONParser.optString(cvvTDCJSONObject, "description");
				String descriptionType = JSONParser.optString(cvvTDCJSONObject, "descriptionType");
				cvvTDC = new PublicConfiguration.CVVTDC(minLength, maxLength, description, descriptionType);
			} // end if
			JSONObject passwordTDCJSONObject = securityJSONObject.optJSONObject("passwordTDC");
			if (passwordTDCJSONObject != null) {
				Integer minLength = JSONParser.optInteger(passwordTDCJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(passwordTDCJSONObject, "maxLength");
				String description = JSONParser.optString(passwordTDCJSONObject, "description");
				String descriptionType = JSONParser.optString(passwordTDCJSONObject, "descriptionType");
				passwordTDC = new PublicConfiguration.PASSWORDTDC(minLength, maxLength, description, descriptionType);
			} // end if
			JSONObject transferValidationRequestCVV = securityJSONObject.optJSONObject("transferValidationRequestCVV");
			if (transferValidationRequestCVV != null) {
				// Both minimum amounts are kept as strings exactly as received; this method does
				// no number parsing.
				String minAmountSALEABS = JSONParser.optString(transferValidationRequestCVV, "minAmountToThirdParty");
				String minAmountSALETRA = JSONParser.optString(transferValidationRequestCVV, "minAmountToOtherAccounts");
				amountsValidationCVV = new PublicConfiguration.AmountsValidationCVV(minAmountSALEABS,minAmountSALETRA);
			}

			JSONObject otpPatterJSONObject=securityJSONObject.optJSONObject("otpPattern");
			if(otpPatterJSONObject!=null){
				// Both vectors are created even when their arrays are absent, so OTPPattern always
				// receives non-null and possibly empty vectors.
				Vector<String> smsNumbers = new Vector<String>();
				Vector<String> regExp = new Vector<String>();
				JSONArray smsNumbersArray=otpPatterJSONObject.optJSONArray("smsNumbers");
				if(smsNumbersArray!=null){
					for(int i = 0 ;i<smsNumbersArray.length();i++){
						String number = JSONParser.optString(smsNumbersArray,i);
						// TextUtils.isEmpty is true for both null and "", so blank numbers are
						// skipped. For example, ["", "123"] keeps only "123".
						if(!TextUtils.isEmpty(number)){
							smsNumbers.add(number);
						}
					}
				}
				JSONArray regExpArray=otpPatterJSONObject.optJSONArray("regExp");
				if(regExpArray!=null){
					for(int r = 0 ;r<regExpArray.length();r++){
						String regExpFil = JSONParser.optString(regExpArray,r);
						// Blank patterns are dropped the same way. The remaining strings are
						// stored as given and are not compiled or checked here.
						if(!TextUtils.isEmpty(regExpFil)){
							regExp.add(regExpFil);
						}
					}
				}
				otpPattern = new PublicConfiguration.OTPPattern(smsNumbers,regExp);
			}

			JSONObject accessTDDJSONObject = securityJSONObject.optJSONObject("accessTDD");
			if (accessTDDJSONObject != null) {
				Integer minLength = JSONParser.optInteger(accessTDDJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(accessTDDJSONObject, "maxLength");
				String description = JSONParser.optString(accessTDDJSONObject, "description");
				String descriptionType = JSONParser.optString(accessTDDJSONObject, "descriptionType");
				accessTDD = new PublicConfiguration.accessTDD(minLength, maxLength, description, descriptionType);
			} // end if

			JSONObject specialKeyJSONObject = securityJSONObject.optJSONObject("specialKey");
			if (specialKeyJSONObject != null) {
				Integer minLength = JSONParser.optInteger(specialKeyJSONObject, "minLength");
				Integer maxLength = JSONParser.optInteger(specialKeyJSONObject, "maxLength");
				String description = JSONParser.optString(specialKeyJSONObject, "description");
				String descriptionType = JSONParser.optString(specialKeyJSONObject, "descriptionType");
				specialKey = new PublicConfiguration.SpecialKey(minLength, maxLength, description, descriptionType);
			} // end if

			// Argument order differs from the declaration order above: accessTDD is passed before
			// otpPattern, and amountsValidationCVV is last.
			security = new PublicConfiguration.Security(accessPassword, updateAccessPassword, transactionPassword, otp, cvvTDC, passwordTDC, accessTDD, otpPattern, specialKey, amountsValidationCVV);
		} // end if
		return security;
	}

	/**
	 * Null before processResponse has run, and null again if the last reply had no root object.
	 */
	public PublicConfiguration getPublicConfiguration() {
		return publicConfiguration;
	}

	/**
	 * Per-URL completion is ignored; the drawable is set once, from onAllDownloadEnds.
	 */
	@Override
	public void onDownloadEnds(SessionImageContentsDownloader imageContentsDownloader, String downloadedURL) {

	}

	/**
	 * A failed download does nothing here, so the bubble keeps its null drawable unless the image
	 * is found in the cache when onAllDownloadEnds runs.
	 */
	@Override
	public void onDownloadFailed(SessionImageContentsDownloader imageContentsDownloader, String failedURL) {

	}

	/**
	 * Does nothing unless the URL, the session, the resources and the context are all non-null. On
	 * a cache hit the drawable is set at once; otherwise a one-URL downloader is started with this
	 * object as its listener.
	 */
	private void downloadWalletIconImage(String walletIconImageURL) {
		Session session = getSession();
		if (walletIconImageURL != null && session != null && resources != null && context!=null) {
			SimpleByteArrayLruCache.CachedContent cachedContent = session.getCachedImageContent(context, walletIconImageURL);
			if (cachedContent == null) {
				ArrayList<String> imageURLList = new ArrayList<String>();
				imageURLList.add(walletIconImageURL);
				// A single-element list is passed because the downloader takes a list of URLs;
				// this object receives its callbacks.
				SessionImageContentsDownloader downloader = new SessionImageContentsDownloader(toolbox, imageURLList, this);
				downloader.start();
			} else {
				// Cache hit: the drawable is attached straight away, and no download or callback
				// is involved.
				setWalletIconImage(cachedContent);
			} // end if-else
		} // end if
	}

	/**
	 * Re-reads the image for the bubble's own imageUrl from the session cache instead of using the
	 * downloader's result list. A cache miss gives null, which setWalletIconImage ignores.
	 */
	private void handleDownloadedImageWalletIconImage() {

		String url = walletBubble.getImageUrl();
		Session session = getSession();
		if (url != null && session != null && resources != null && context!=null) {
			SimpleByteArrayLruCache.CachedContent cachedContent = session.getCachedImageContent(context, url);
			setWalletIconImage(cachedContent);
		} // end if

	}

	/**
	 * Decodes the cached bytes into a bitmap bounded by the bubble_notification_icon_side
	 * dimension. Null content or a null bitmap from createBitmapBoundTo leaves the bubble's
	 * drawable unchanged.
	 */
	private void setWalletIconImage(SimpleByteArrayLruCache.CachedContent cachedContent) {
		if (cachedContent != null) {
			byte[] imageBytes = cachedContent.value;
			int maxSide = resources.getDimensionPixelSize(R.dimen.bubble_notification_icon_side);
			Bitmap imageBitmap = Tools.createBitmapBoundTo(imageBytes, maxSide);
			if (imageBitmap != null) {
				Drawable imageDrawable = new BitmapDrawable(resources, imageBitmap);
				walletBubble.setImageDrawable(imageDrawable);
			} // end if
		} // end if
	}

	/**
	 * Called once the downloader has finished its list. The downloaded URL list is not inspected;
	 * the image is taken from the session cache instead.
	 */
	@Override
	public void onAllDownloadEnds(SessionImageContentsDownloader imageContentsDownloader, ArrayList<String> downloadedImageURLList) {
		handleDownloadedImageWalletIconImage();
	}
}
