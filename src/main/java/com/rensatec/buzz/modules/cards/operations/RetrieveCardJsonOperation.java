/*
 * Fetches one card's details and turns the JSON reply into a Card.CardDetails object. setup builds
 * the URL from the base address with the card id substituted, then appends a query string built
 * from three flags. processResponse clears any previous result, lets the inherited processResult
 * handle the reply, and rebuilds cardDetails through cardDetailsFromJSON. That method first
 * assembles the nested parts (holders, contactless data, cover parameters, transaction
 * capabilities, commissions, and the associated account and card) and then passes them all to the
 * CardDetails constructor. getCardDetails returns null until a reply is processed.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardJsonOperation extends RetrieveProductJsonOperation
{
    private static final String TAG = "RetrieveCardJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardJsonOperation";
	
	/**
	 * This list is static, so every instance shares it. setupURL therefore locks it for the whole
	 * clear, fill and render sequence. Without the lock, two operations set up on different
	 * threads could mix their parameters into each other's query string.
	 */
	private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();  

    /**
     * retrieveContactless and retrieveImage are Boolean objects and may be null, whereas
     * retrieveDetails is a primitive and always holds a value.
     */
    private Boolean retrieveContactless;
	private Boolean retrieveImage;
	/**
	 * Besides being sent as a query parameter, its negation is passed as the last argument of the
	 * CardDetails constructor.
	 */
	private boolean retrieveDetails;

    private String cardId;
    private Card.CardDetails cardDetails;
	
	public RetrieveCardJsonOperation(ToolBox toolbox, String cardId, Boolean retrieveContactless, Boolean retrieveImage, boolean retrieveDetails)
	{
		super(toolbox);

        this.cardId = cardId;
        this.retrieveContactless = retrieveContactless;
		this.retrieveImage = retrieveImage;
		this.retrieveDetails = retrieveDetails;
	}

    @Override
    public String getProcess() {
        return getString(R.string.cards);
    }

    @Override
	public void setup() 
	{
		super.setup();
		
		notificationToPost = OPERATION_ID;

        setupMethod();
        setupURL();
        setupRequest();
	}
	
	private void setupMethod()
	{
		method = 1;
	}

	private void setupURL()
    {
        // The {cardId} placeholder is filled before the query string is appended, so the path is
        // complete when '?' is added.
        String targetURL = setupBaseUrl(39);
        targetURL = Updater.replaceUrlToken(targetURL, "{cardId}", cardId);

		StringBuilder sb = new StringBuilder(targetURL);
		
        synchronized (PARAMETERS_GENERATOR)
        {
            // Cleared first because the shared list still holds whatever the previous operation
            // added.
            PARAMETERS_GENERATOR.clear();

            // Each flag is added with false as the default. How null values, or values equal to
            // the default, are written is decided by addBoolean.
            addBoolean(PARAMETERS_GENERATOR, "retrieveContactless", retrieveContactless, false);
            addBoolean(PARAMETERS_GENERATOR, "retrieveImage", retrieveImage, false);

            addBoolean(PARAMETERS_GENERATOR, "retrieveDetails", retrieveDetails, false);

            // The '?' is appended only when the list is non-empty, so a URL without parameters
            // gets no trailing question mark.
            if (PARAMETERS_GENERATOR.size() > 0) 
        	{
            	sb.append('?');
            	
            	String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
        		sb.append(parameters);
        	}
		}
		
		url = sb.toString();
		
		Tools.logLine(TAG, "Target URL: "+url);
	}
	
	private void setupRequest()
	{
        request =  new XmlHttpClient.RequestInformation(null,null);
	}
	
	@Override
	protected void processResponse() throws JSONException
	{
		super.processResponse();

        // Reset before parsing so that a reply with no root object leaves getCardDetails returning
        // null rather than a result from an earlier run.
        cardDetails = null;
		
		if (rootObject != null)
		{
			JSONObject responseObject = null;
			
			// A missing or non-object retrieveCardResponse key falls back to the root object.
			if (Constants.USE_OPERATION_ROOT_OBJECT) responseObject = rootObject.optJSONObject("retrieveCardResponse");
			if (responseObject == null) responseObject = rootObject;

			if (responseObject != null)
			{
				processResult(responseObject);


                // Parsed from the same object given to processResult, so wrapped and unwrapped
                // replies yield the same details.
                cardDetails = cardDetailsFromJSON(responseObject);

			}
		}
	}

    private Card.CardDetails cardDetailsFromJSON(JSONObject cardObject)
    {
        Card.CardDetails result;

        // A null object gives a null result. Each nested part below stays null when its key is
        // missing or has the wrong JSON type.
        if (cardObject != null)
        {
            ArrayList<Holder> holders = null;

            // Entries that are not JSON objects are skipped, so the holder list can be shorter
            // than the array. An empty array gives an empty list, not null.
            JSONArray holdersArray = cardObject.optJSONArray("holders");
            if (holdersArray != null)
            {
                holders = new ArrayList<Holder>();

                int holderCount = holdersArray.length();

                for (int j = 0; j < holderCount; j++)
                {
                    JSONObject holderObject = holdersArray.optJSONObject(j);

                    if (holderObject != null)
                    {
                        Holder holder = new Holder(
                                JSONParser.optString(holderObject, "name"),
                                JSONParser.optString(holderObject, "holdingCode"),
                                JSONParser.optString(holderObject, "holdingDescription")
                        );

                        holders.add(holder);
                    }
                }
            }

            Card.CardContactlessPaymentCapabilities contactlesPaymentCapabilities = null;

            JSONObject contactlessPaymentCapabilitiesObject = cardObject.optJSONObject("contactless");
            if (contactlessPaymentCapabilitiesObject != null)
            {
                ArrayList<Card.CardNFCPhone> nfcPhones = null;

                // The phone list is read from the card object itself, and only when the
                // contactless object is present. Otherwise nfcPhones stays null.
                JSONArray nfcPhonesArray = cardObject.optJSONArray("nfcPhones");
                if (nfcPhonesArray != null)
                {
                    nfcPhones = new ArrayList<Card.CardNFCPhone>();

                    int nfcPhoneCount = nfcPhonesArray.length();

                    for (int j = 0; j < nfcPhoneCount; j++)
                    {
                        JSONObject nfcPhoneObject = nfcPhonesArray.optJSONObject(j);

                        if (nfcPhoneObject != null)
                        {
                            Card.CardNFCPhone nfcPhone = new Card.CardNFCPhone(
                                    JSONParser.optString(nfcPhoneObject, "msisdn"),
                                    Card.CardNFCPhone.statusCodeForString(JSONParser.optString(nfcPhoneObject, "statusCode")),
                                    JSONParser.optString(nfcPhoneObject, "statusDescription")
                            );

                            nfcPhones.add(nfcPhone);
                        }
                    }
                }

                // The sticker status is read from stickerStatusCode when that key exists, and
                // otherwise from stickerStatuCode, so replies using either key are handled. The
                // status string is converted to a code by the Card helper.
                contactlesPaymentCapabilities = new Card.CardContactlessPaymentCapabilities(
                        Card.CardContactlessPaymentCapabilities.stickerStatusCodeForString(JSONParser.optString(contactlessPaymentCapabilitiesObject, contactlessPaymentCapabilitiesObject.has("stickerStatusCode") ? "stickerStatusCode" : "stickerStatuCode")),
                        JSONParser.optString(contactlessPaymentCapabilitiesObject, "stickerStatusDescription"),
                        nfcPhones
                );
            }

            ArrayList<Card.CoverParameter> coverParameters = null;

            // Each object entry becomes an id and value pair. Non-object entries are skipped, and
            // an empty array gives an empty list.
            JSONArray coverParametersArray = cardObject.optJSONArray("coverParameters");
            if (coverParametersArray != null)
            {
                coverParameters = new ArrayList<Card.CoverParameter>();

                int coverParameterCount = coverParametersArray.length();

                for (int j = 0; j < coverParameterCount; j++)
                {
                    JSONObject coverParameterObject = coverParametersArray.optJSONObject(j);

                    if (coverParameterObject != null)
                    {
                        Card.CoverParameter coverParameter = new Card.CoverParameter(
                                JSONParser.optString(coverParameterObject, "id"),
                                JSONParser.optString(coverParameterObject, "value")
                        );

                        coverParameters.add(coverParameter);
                    }
                }
            }


            Card.CardTransactionsCapabilities transferCapabilities = null;

            // Every capability flag defaults to false when its key is missing, and the last
            // constructor argument is the constant false.
            JSONObject transferCapabilitiesObject = cardObject.optJSONObject("transactions");
            if (transferCapabilitiesObject != null)
            {
                transferCapabilities = new Card.CardTransactionsCapabilities(
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsExtractConsult", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsCVVConsult", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsAssociation", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canDoCardCharges", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveCardCharges", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canDoCardDischarges", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveCardDischarges", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveAccountToCardTransfers", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canDoCardToAccountTransfers", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canDoMobilePhoneRecharges", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canBeBlocked", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "canBeActivated", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsOnlinePinChange", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsOnlinePinChange", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsOnlinePinChange", false),
                        false

                );
            }

            // Delegates to the inherited getProductCommissions with the array found under the key
            // comissions, which may be null.
            ArrayList<Product.ProductCommissions> comissions = getProductCommissions(cardObject.optJSONArray("comissions"));

            // Arguments are positional, so any addition or reordering must match the CardDetails
            // constructor exactly. For example, swapping currentBalance and availableBalance would
            // still compile but would silently swap the two amounts. Type, family, activation and
            // status strings are converted into codes by the Card helpers before being passed.
            result = new Card.CardDetails(
                    JSONParser.optString(cardObject, "alias"),
                    JSONParser.optString(cardObject, "name"),
                    JSONParser.optString(cardObject, "pan"),
                    JSONParser.optString(cardObject, "uniqueIdentifierContract"),
                    JSONParser.optString(cardObject, "productCode"),
                    associatedBankAcountFromJSON(cardObject.optJSONObject("associatedAccount")),
                    associatedCardFromJSON(cardObject.optJSONObject("associatedCard")),

                    Card.cardTypeForTypeCode(JSONParser.optString(cardObject, "typeCode")),
                    JSONParser.optString(cardObject, "typeDescription"),
                    Card.cardFamilyForFamilyCode(JSONParser.optString(cardObject, "familyCode")),
                    JSONParser.optString(cardObject, "description"),
                    holders,
                    JSONParser.optBoolean(cardObject, "isCorporate", false),
                    Card.cardActivationStatusCodeForString(JSONParser.optString(cardObject, "activationStatusCode")),
                    JSONParser.optString(cardObject, "activationStatusDescription"),
                    JSONParser.optString(cardObject, "expirationDate"),
                    JSONParser.optString(cardObject, "currency"),
                    JSONParser.optDouble(cardObject, "currentBalance"),
                    JSONParser.optDouble(cardObject, "availableBalance"),
                    JSONParser.optDouble(cardObject, "disposedBalance"),
                    JSONParser.optDouble(cardObject, "unauthorizedAmount"),
                    JSONParser.optDouble(cardObject, "nextReceiptAmount"),
                    JSONParser.optDouble(cardObject, "pendingReceiptsAmount"),
                    JSONParser.optDouble(cardObject, "creditLimit"),
                    JSONParser.optDouble(cardObject, "atmLimit"),
                    JSONParser.optString(cardObject, "paymentMethodCode"),
                    JSONParser.optString(cardObject, "paymentMethodDescription"),
                    JSONParser.optString(cardObject, "financingPlanCode"),
                    JSONParser.optString(cardObject, "financingPlanDescription"),
                    JSONParser.optDouble(cardObject, "financingPlanAmount"),
                    contactlesPaymentCapabilities,
                    JSONParser.optString(cardObject, "image"),
                    JSONParser.optString(cardObject, "address"),
                    JSONParser.optBoolean(cardObject, "hasPostalMail", false),
                    coverParameters,
                    JSONParser.optString(cardObject, "coverUrl"),
                    transferCapabilities,
                    comissions,
                    JSONParser.optDouble(cardObject, "financingPlanPercentage"),
                    Card.statusCodeForString(JSONParser.optString(cardObject, "statusCode")),
                    JSONParser.optString(cardObject, "statusDescription"),
                    !retrieveDetails
            );
        }
        else
        {
            result = null;
        }

        return result;
    }

    private Card.AssociatedCard associatedCardFromJSON(JSONObject associatedCardObject)
    {

        // Returns null when the reply has no associatedCard object, so the details then carry no
        // associated card.
        return (associatedCardObject != null) ? new Card.AssociatedCard(
                JSONParser.optString(associatedCardObject, "id"),
                JSONParser.optString(associatedCardObject, "name"),
                JSONParser.optString(associatedCardObject, "alias"),
                JSONParser.optString(associatedCardObject, "pan"),
                JSONParser.optString(associatedCardObject, "currency"),
                JSONParser.optDouble(associatedCardObject, "availableBalance")

        ) : null;

    }

    private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject)
    {
        // Follows the same pattern for the linked account, which also carries ccc and iban
        // strings. A missing associatedAccount object gives null.
        return (associatedBankAccountObject != null) ? new BankAccount.AssociatedBankAccount(
                JSONParser.optString(associatedBankAccountObject, "id"),
                JSONParser.optString(associatedBankAccountObject, "name"),
                JSONParser.optString(associatedBankAccountObject, "alias"),
                JSONParser.optString(associatedBankAccountObject, "ccc"),
                JSONParser.optString(associatedBankAccountObject, "iban"),
                JSONParser.optString(associatedBankAccountObject, "currency"),
                JSONParser.optDouble(associatedBankAccountObject, "availableBalance")
        ) : null;
    }

    /**
     * Returns the flag as given to the constructor, so callers can tell which kind of fetch
     * produced the result.
     */
    public boolean isRetrieveDetails() {
        return retrieveDetails;
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * Null before a reply is processed and when the reply had no root object.
     */
    public Card.CardDetails getCardDetails() {
        return cardDetails;
    }



}
