/*
 * Fetches the details of one insurance by its id and turns the JSON reply into an
 * Insurance.InsuranceDetails. setup runs after the parent's setup and fills in the method, a URL
 * with the id placed into its {insuranceId} token, and an empty request. processResponse runs
 * after the parent has parsed rootObject. It unwraps the optional response wrapper and builds the
 * details through insuranceDetailsFromJSON, which uses the associated account and card helpers and
 * getPhones. Callers read the outcome through getInsuranceDetails, which is null until a reply
 * with a usable root object has been processed.
 */
package com.rensatec.buzz.modules.insurances.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.Phone;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveInsuranceJsonOperation extends RetrieveProductJsonOperation {

	private static final String TAG = "RetrieveInsuranceJsonOperation";

	/**
	 * Used as notificationToPost in setup, so it is the identifier carried by this operation's
	 * notifications; the second operation in this package uses its own value in the same way.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveInsuranceJsonOperation";

	private String insuranceId;

	/**
	 * Result of the last processResponse; reset to null at the start of each parse.
	 */
	private Insurance.InsuranceDetails insuranceDetails;

	/**
	 * The id is only stored here; it is used later, when setupURL puts it into the address, and it
	 * is returned by getInsuranceId.
	 */
	public RetrieveInsuranceJsonOperation(ToolBox toolbox, String insuranceId) {
		super(toolbox);
		this.insuranceId = insuranceId;
	}

	@Override
	public String getProcess() {
		return getString(R.string.insurances);
	}

	@Override
	public void setup() {

		super.setup();

		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod() {
		this.method = 1;
	}

	private void setupURL() {
		String targetURL = setupBaseUrl(56);
			// Only the {insuranceId} token is replaced, so a template such as
			// .../insurances/{insuranceId} with id 42 becomes .../insurances/42.
			targetURL = Updater.replaceUrlToken(targetURL, "{insuranceId}", this.insuranceId);

		Tools.logLine(TAG, "Target URL: " + targetURL);

		this.url = targetURL;
	}

	private void setupRequest() {
		// Both arguments are null, so the insurance is identified only by the id in the URL.
		super.request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse() throws JSONException {

		super.processResponse();

		// Cleared first, so a reply with no root object leaves null rather than the details from
		// an earlier run.
		this.insuranceDetails = null;

		if (this.rootObject != null) {

			JSONObject insuranceObject = null;

			// When the flag is on, the payload is expected inside retrieveInsuranceResponse.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				insuranceObject = this.rootObject.optJSONObject("retrieveInsuranceResponse");
			}

			// If the wrapper is missing or the flag is off, the root object itself is treated as
			// the payload.
			if (insuranceObject == null) {
				insuranceObject = this.rootObject;
			}

			if (insuranceObject != null) {

				// The shared result handling runs on the same object before the details are built
				// from it.
				this.processResult(insuranceObject);

				this.insuranceDetails = insuranceDetailsFromJSON(insuranceObject);
			}
		}
	}

	private Insurance.InsuranceDetails insuranceDetailsFromJSON(JSONObject insuranceObject) {

		Insurance.InsuranceDetails insuranceDetails = null;

		if (insuranceObject != null) {

			ArrayList<Insurance.InsuranceHolder> holders = null;

			// Each list stays null when its key is absent or is not an array, and is an empty list
			// when the array is present but empty. Entries that are not objects are skipped, so
			// [{...}, "x"] gives one holder.
			JSONArray holdersArray = insuranceObject.optJSONArray("holders");

			if (holdersArray != null) {

				Insurance.InsuranceHolder holder = null;

				holders = new ArrayList<Insurance.InsuranceHolder>();

				int holderCount = holdersArray.length();
				for (int j = 0; j < holderCount; j++) {

					JSONObject holderObject = holdersArray.optJSONObject(j);

					if (holderObject != null) {

						holder = new Insurance.InsuranceHolder(
								JSONParser.optString(holderObject, "document"),
								JSONParser.optString(holderObject, "name"),
								JSONParser.optString(holderObject, "holdingCode"),
								JSONParser.optString(holderObject, "holdingDescription"),
								JSONParser.optString(holderObject, "address"),
								JSONParser.optString(holderObject, "city"),
								JSONParser.optString(holderObject, "region"),
								JSONParser.optString(holderObject, "postalCode")
						);

						holders.add(holder);
					}
				}
			}

			Insurance.InsuranceManagingBranch managingBranch = null;

			// The branch stays null unless managingBranch is a JSON object.
			JSONObject managingBranchObject = insuranceObject.optJSONObject("managingBranch");

			if (managingBranchObject != null) {
				managingBranch = new Insurance.InsuranceManagingBranch(
						JSONParser.optString(managingBranchObject, "bank"),
						JSONParser.optString(managingBranchObject, "office"),
						JSONParser.optString(managingBranchObject, "name")
				);
			}

			ArrayList<Insurance.InsuranceInsuredRisk> insuredRisks = null;

			JSONArray insuredRisksArray = insuranceObject.optJSONArray("insuredRisks");

			if (insuredRisksArray != null) {

				Insurance.InsuranceInsuredRisk insuredRisk = null;

				insuredRisks = new ArrayList<Insurance.InsuranceInsuredRisk>();

				int insuredRiskCount = insuredRisksArray.length();
				for (int j = 0; j < insuredRiskCount; j++) {

					JSONObject insuredRiskObject = insuredRisksArray.optJSONObject(j);

					if (insuredRiskObject != null) {

						insuredRisk = new Insurance.InsuranceInsuredRisk(
								JSONParser.optString(insuredRiskObject, "code"),
								JSONParser.optString(insuredRiskObject, "description")
						);

						insuredRisks.add(insuredRisk);
					}
				}
			}

			ArrayList<Insurance.InsuranceCoveredGuarantee> coveredGuarantees = null;

			// Same pattern as holders: a missing array gives null and non-object entries are
			// dropped.
			JSONArray coveredGuaranteesArray = insuranceObject.optJSONArray("coveredGuarantees");

			if (coveredGuaranteesArray != null) {

				coveredGuarantees = new ArrayList<>();

				int coveredGuaranteeCount = coveredGuaranteesArray.length();
				for (int j = 0; j < coveredGuaranteeCount; j++) {

					JSONObject coveredGuaranteeObject = coveredGuaranteesArray.optJSONObject(j);

					if (coveredGuaranteeObject != null) {

						// The amount is read with optDouble, unlike the code and description,
						// which are strings.
						Insurance.InsuranceCoveredGuarantee coveredGuarantee = new Insurance.InsuranceCoveredGuarantee(
								JSONParser.optString(coveredGuaranteeObject, "code"),
								JSONParser.optString(coveredGuaranteeObject, "description"),
								JSONParser.optDouble(coveredGuaranteeObject, "amount")
						);

						coveredGuarantees.add(coveredGuarantee);
					}
				}
			}

			ArrayList<String> beneficiaries = null;

			JSONArray beneficiariesArray = insuranceObject.optJSONArray("beneficiaries");

			if (beneficiariesArray != null) {

				beneficiaries = new ArrayList<>();

				// Entries here are plain strings, not objects.
				String beneficiary = null;

				int beneficiaryCount = beneficiariesArray.length();
				for (int j = 0; j < beneficiaryCount; j++) {

					beneficiary = JSONParser.optString(beneficiariesArray, j);

					// Items that JSONParser.optString returns as null are left out, so the list
					// can be shorter than the array.
					if (beneficiary != null) {
						beneficiaries.add(beneficiary);
					}
				}
			}

			Insurance.InsuranceTransactionsCapabilities transferCapabilities = null;

			JSONObject transferCapabilitiesObject = insuranceObject.optJSONObject("transactions");

			if (transferCapabilitiesObject != null) {
				// Each permission flag defaults to false when its key is missing.
				transferCapabilities = new Insurance.InsuranceTransactionsCapabilities(
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false)
				);
			}

			// Commissions come from the comissions key, spelled as it is read here. Phones are
			// parsed by getPhones, which returns null when there is no array.
			ArrayList<Product.ProductCommissions> commissions = getProductCommissions(insuranceObject.optJSONArray("comissions"));
			ArrayList<Phone> phones = getPhones(insuranceObject.optJSONArray("phones"));

			// Sections that were absent are passed as null. Dates go through optDate, and the
			// premium and revaluation amounts go through optDouble.
			insuranceDetails = new Insurance.InsuranceDetails(
					JSONParser.optString(insuranceObject, "name"),
					JSONParser.optString(insuranceObject, "alias"),
					JSONParser.optString(insuranceObject, "policy"),
					associatedBankAcountFromJSON(insuranceObject.optJSONObject("associatedAccount")),
					associatedCardFromJSON(insuranceObject.optJSONObject("associatedCard")),
					JSONParser.optString(insuranceObject, "typeCode"),
					JSONParser.optString(insuranceObject, "typeDescription"),
					holders,
					managingBranch,
					JSONParser.optDate(insuranceObject, "openingDate"),
					JSONParser.optDate(insuranceObject, "maturityDate"),
					JSONParser.optString(insuranceObject, "durationCode"),
					JSONParser.optString(insuranceObject, "durationDescription"),
					JSONParser.optBoolean(insuranceObject, "isTemporary", false),
					JSONParser.optBoolean(insuranceObject, "willExpire", false),
					JSONParser.optString(insuranceObject, "paymentMethodCode"),
					JSONParser.optString(insuranceObject, "paymentMethodDescription"),
					JSONParser.optString(insuranceObject, "currency"),
					JSONParser.optDouble(insuranceObject, "premium"),
					JSONParser.optDouble(insuranceObject, "revaluation"),
					insuredRisks,
					JSONParser.optBoolean(insuranceObject, "insuresOtherRisks", false),
					coveredGuarantees,
					beneficiaries,
					JSONParser.optString(insuranceObject, "incidencePhone"),
					JSONParser.optString(insuranceObject, "description"),
					transferCapabilities,
					commissions,
					phones
			);
		}

		return insuranceDetails;
	}

	/**
	 * Returns null when the reply has no associatedAccount object; otherwise copies its id, names,
	 * account numbers, currency and balance.
	 */
	private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(
			JSONObject associatedBankAccountObject) {

		BankAccount.AssociatedBankAccount associatedBankAccount = null;

		if (associatedBankAccountObject != null) {

			associatedBankAccount = new BankAccount.AssociatedBankAccount(
					JSONParser.optString(associatedBankAccountObject, "id"),
					JSONParser.optString(associatedBankAccountObject, "name"),
					JSONParser.optString(associatedBankAccountObject, "alias"),
					JSONParser.optString(associatedBankAccountObject, "ccc"),
					JSONParser.optString(associatedBankAccountObject, "iban"),
					JSONParser.optString(associatedBankAccountObject, "currency"),
					JSONParser.optDouble(associatedBankAccountObject, "availableBalance")
			);
		}

		return associatedBankAccount;
	}

	/**
	 * Returns null when there is no associatedCard object; same shape as the account helper but
	 * with a pan field instead of ccc and iban.
	 */
	private Card.AssociatedCard associatedCardFromJSON(JSONObject associatedCardObject) {

		Card.AssociatedCard associatedCard = null;

		if (associatedCardObject != null) {

			associatedCard = new Card.AssociatedCard(
					JSONParser.optString(associatedCardObject, "id"),
					JSONParser.optString(associatedCardObject, "name"),
					JSONParser.optString(associatedCardObject, "alias"),
					JSONParser.optString(associatedCardObject, "pan"),
					JSONParser.optString(associatedCardObject, "currency"),
					JSONParser.optDouble(associatedCardObject, "availableBalance")
			);
		}

		return associatedCard;
	}

	public String getInsuranceId() {
		return this.insuranceId;
	}

	/**
	 * Null before a reply is processed or when the reply had no root object.
	 */
	public Insurance.InsuranceDetails getInsuranceDetails() {
		return this.insuranceDetails;
	}

	/**
	 * Returns null for a null array and a list, possibly empty, otherwise. Non-object entries are
	 * skipped, so [{"phoneNumber":"1"}, 7] gives one Phone.
	 */
	protected static ArrayList<Phone> getPhones(JSONArray jsonArray) {

		ArrayList<Phone> result = null;

		if (jsonArray != null) {

			result = new ArrayList<Phone>();

			Phone phone;

			int phonesCount = jsonArray.length();
			for (int i = 0; i < phonesCount; i++) {

				JSONObject jsonObject = jsonArray.optJSONObject(i);

				if (jsonObject != null) {

					phone = new Phone(
							JSONParser.optString(jsonObject, "typeCode"),
							JSONParser.optString(jsonObject, "typeDescription"),
							JSONParser.optString(jsonObject, "phoneNumber")
					);

					result.add(phone);
				}
			}
		}

		return result;
	}
}
