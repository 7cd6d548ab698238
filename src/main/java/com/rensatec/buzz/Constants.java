package com.rensatec.buzz;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.model.ReleaseNotesScreen;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Application-wide constants: where the bank's servers are, the path of every operation, keys and
 * identifiers sent to the services, limits and switches that change how requests and answers are
 * built.
 *
 * The bank's servers are reached at the address given by the system property
 * {@code buzz.server.url} (for example "https://localhost:8585"), read once when this class is
 * first used, so a caller that starts a server must set the property before the application
 * starts. Every table below is indexed as [target][environment]; there is one target (0, VE) and
 * three environments (0 production, 1 PIL, 2 INT), all answered by that same server.
 */
public class Constants {

	/** The only target: VE. */
	public static final int TARGET = 0;
	/** 0 production, 1 PIL (pre-production), 2 INT (integration). */
	public static final int ENVIRONMENT = 0;

	private static final String SERVER_URL_PROPERTY = "buzz.server.url";
	private static final String DEFAULT_SERVER_URL = "https://localhost:8585";

	private static String serverUrl() {
		String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL).trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	private static final String SERVER = serverUrl();

	/** Scheme, host and port of the bank's servers, without a trailing slash. */
	public static final String[][] TARGET_SERVERS = {
		{ SERVER, SERVER, SERVER }
	};

	/** Path put between the server and every operation path. */
	public static final String[][] ROOT_PATHS = {
		{ "/ve", "/ve", "/ve" }
	};

	/**
	 * Path of each operation, by the code the operation classes pass (0 to 177). A path holds the
	 * tokens (e.g. {accountId}) that the operation replaces with its values. Every XML operation
	 * but the login posts to code 4, its body's cod element naming the operation.
	 */
	private static final String[] OPERATION_PATHS = {
			"/LoginXml", // 0 LoginXml
			"/SessionJson", // 1 POST CreateSessionJson; GET RetrieveConfigurationJson and BuzzConfigurationJson
			"/RetrieveManagerJson", // 2 GET RetrieveManagerJson; DELETE DeleteSessionJson
			"/RetrievePublicConfigurationJson", // 3 POST RetrievePublicConfigurationJson; GET CloseSessionJson
			"/ServiceXml", // 4 POST every XML operation (the body's cod names it); PUT PingSessionJson
			"/Operation005", // 5 no operation uses this code
			"/Operation006", // 6 no operation uses this code
			"/RetrieveAccountMovementsJson/{accountId}", // 7
			"/RetrieveCardMovementsJson/{cardId}", // 8
			"/RetrieveContactsJson", // 9
			"/CreateAccountInternalTransferJson/{sourceAccountId}", // 10
			"/CreateAccountExternalTransferJson/{sourceAccountId}", // 11
			"/Operation012", // 12 no operation uses this code
			"/CreateAccountMobilePhoneRechargeJson/{sourceAccountId}", // 13 CreateMobilePhoneRechargeJson
			"/CreateCardMobilePhoneRechargeJson/{sourceCardId}", // 14 CreateMobilePhoneRechargeJson
			"/CreateMobileCashJson/{sourceAccountId}", // 15
			"/CreateAccountCardChargeJson/{sourceAccountId}", // 16 CreateCardChargeJson
			"/CreateCardCardChargeJson/{sourceCardId}", // 17 CreateCardChargeJson
			"/CreateCardDischargeJson/{sourceCardId}", // 18
			"/CreateCardTransferJson/{sourceAccountId}", // 19
			"/CreateAccountTransferJson/{sourceCardId}", // 20
			"/CreateCardMovementCustomPaymentJson/{cardId}/{movementId}", // 21
			"/UpdateCardIsBlockedJson/{cardId}", // 22
			"/Operation023", // 23 no operation uses this code
			"/Operation024", // 24 no operation uses this code
			"/Operation025", // 25 no operation uses this code
			"/Operation026", // 26 no operation uses this code
			"/RetrieveGameStatusJson", // 27
			"/UpdateLoanAliasJson/{loanId}", // 28
			"/UpdateMortgageAliasJson/{mortgageId}", // 29
			"/UpdateFundAliasJson/{fundId}", // 30
			"/UpdateDepositAliasJson/{depositId}", // 31
			"/RetrieveFundMovementsJson/{fundId}", // 32 RetrieveFundMovementsJson (RetrieveTermInvestmentMovementsJson shares the code)
			"/UpdateLoanAllowsOnlineConsultJson/{loanId}", // 33
			"/UpdateMortgageAllowsOnlineConsultJson/{mortgageId}", // 34
			"/UpdateLoanAddressJson/{loanId}", // 35
			"/UpdateMortgageAddressJson/{mortgageId}", // 36
			"/Operation037", // 37 no operation uses this code
			"/RetrieveAccountJson/{accountId}", // 38
			"/RetrieveCardJson/{cardId}", // 39
			"/ElasticSearchJson", // 40
			"/Operation041", // 41 no operation uses this code
			"/Operation042", // 42 no operation uses this code
			"/Operation043", // 43 no operation uses this code
			"/RetrieveDepositMovementsJson/{depositId}", // 44
			"/RetrieveDepositJson/{depositId}", // 45
			"/RetrieveLoanJson/{loanId}", // 46
			"/RetrieveMortgageJson/{mortgageId}", // 47
			"/UpdateAccountAliasJson/{accountId}", // 48
			"/UpdateCardAliasJson/{cardId}", // 49
			"/RetrieveCardMovementCustomPaymentCalculation/{cardId}/{movementId}", // 50
			"/RetrievePensionPlanJson/{pensionPlanId}", // 51
			"/RetrievePensionPlanMovementsJson/{pensionPlanId}", // 52
			"/RetrieveDirectDebitJson/{directDebitId}", // 53
			"/RetrieveDirectDebitStatementJson/{directDebitId}", // 54
			"/UpdatePensionPlanAliasJson/{pensionPlanId}", // 55
			"/RetrieveInsuranceJson/{insuranceId}", // 56
			"/Operation057", // 57 no operation uses this code
			"/Operation058", // 58 no operation uses this code
			"/UpdateInsuranceAliasJson/{insuranceId}", // 59
			"/DeleteDirectDebitJson/{directDebitId}", // 60
			"/CreateContactJson", // 61
			"/UpdateClientAccessPasswordJson", // 62
			"/UpdateClientTransactionPasswordJson", // 63
			"/Operation064", // 64 no operation uses this code
			"/Operation065", // 65 no operation uses this code
			"/Operation066", // 66 no operation uses this code
			"/Operation067", // 67 no operation uses this code
			"/CreatePensionPlanContributionJson/{pensionPlanId}", // 68
			"/CreateFundContributionJson/{fundId}", // 69
			"/Operation070", // 70 no operation uses this code
			"/UpdateClientForgottenAccessPasswordJson", // 71
			"/RetrievePortfolioJson/{portfolioId}", // 72
			"/UpdatePortfolioAliasJson/{portfolioId}", // 73
			"/RetrievePortfolioAssetsJson/{portfolioId}", // 74
			"/RetrieveEurotermJson/{eurotermId}", // 75
			"/RetrieveGbpJson/{gbpId}", // 76
			"/RetrieveIsspJson/{isspId}", // 77
			"/RetrieveAnnuityJson/{annuityId}", // 78
			"/RetrieveReverseMortgageJson/{reverseMortageId}", // 79
			"/CreateAccountTransferSendingJson/{sourceAccountId}/{transferId}", // 80
			"/CreateAccountMovementSendingJson/{accountId}/{movementId}", // 81
			"/CreateCardMovementSendingJson/{cardId}/{movementId}", // 82
			"/UpdateEurotermAliasJson/{eurotermId}", // 83
			"/UpdateGbpAliasJson/{gbpId}", // 84
			"/UpdateIsspAliasJson/{isspId}", // 85
			"/UpdateAnnuityAliasJson/{annuityId}", // 86
			"/UpdateReverseMortgageAliasJson/{reverseMortgageId}", // 87
			"/RetrievePortfolioActivityJson/{portfolioId}", // 88
			"/RetrieveAccountExternalTransferSimulationJson/{sourceAccountId}", // 89
			"/RetrieveCardDischargeSimulationJson/{sourceCardId}", // 90
			"/RetrieveAccountTransferSimulationJson/{sourceCardId}", // 91
			"/RetrieveAccountCardChargeSimulationJson/{sourceAccountId}", // 92 RetrieveCardChargeSimulationJson
			"/RetrieveCardCardChargeSimulationJson/{sourceCardId}", // 93 RetrieveCardChargeSimulationJson
			"/RetrieveDigitalImage", // 94 card and credit-line digital images (CardUtils, LciUtils)
			"/Operation095", // 95 no operation uses this code
			"/Operation096", // 96 no operation uses this code
			"/Operation097", // 97 no operation uses this code
			"/Operation098", // 98 no operation uses this code
			"/Operation099", // 99 no operation uses this code
			"/Operation100", // 100 no operation uses this code
			"/Operation101", // 101 no operation uses this code
			"/CreateAccountTransferNotificationJson/{sourceAccountId}/{transferId}", // 102
			"/CreateEnrollmentJson", // 103
			"/RetrieveCardIsValidJson", // 104
			"/RetrieveEmailPhoneClientJson/{clientId}", // 105
			"/UpdateClientContactPhoneJson", // 106
			"/UpdateClientEmailJson", // 107
			"/RetrieveAccountInternalTransferJson/{accountInternalTransferId}", // 108
			"/RetrieveAccountTransferJson/{transferId}", // 109
			"/RetrieveCardTransferJson/{cardTransferId}", // 110
			"/RetrieveCardOperationJson/{cardOperationId}", // 111
			"/RetrieveStockTransactionJson/{stockTransactionId}", // 112
			"/RetrieveLoanAmortizationsJson/{loanId}", // 113
			"/RetrieveMortgageAmortizationsJson/{mortgageId}", // 114
			"/RetrieveClientJson", // 115
			"/CreateAccountInternalTransferSendingJson/{sourceAccountId}/{internalTransferId}", // 116
			"/Operation117", // 117 no operation uses this code
			"/Operation118", // 118 no operation uses this code
			"/Operation119", // 119 no operation uses this code
			"/CreateDocumentSendingJson", // 120
			"/Operation121", // 121 no operation uses this code
			"/Operation122", // 122 no operation uses this code
			"/CreateDeviceAppJson/{deviceId}/{appCode}", // 123 CreateDeviceAppJson
			"/RetrieveDevicesJson", // 124
			"/UpdateDeviceAliasJson/{deviceId}", // 125
			"/DeleteDeviceJson/{deviceId}", // 126
			"/DeleteDeviceAppJson/{deviceId}/{appCode}", // 127
			"/RetrieveDeviceAccessTokenJson/{deviceId}/{appCode}", // 128
			"/RetrieveCompanyJson/{companyId}", // 129
			"/RetrieveCompanyActivityJson/{companyId}", // 130
			"/RetrieveCompanyAlternativeInvestmentAssetsJson/{companyId}", // 131
			"/RetrieveCompanyVariableIncomeAssetsJson/{companyId}", // 132
			"/RetrieveCompanyFixedIncomeAssetsJson/{companyId}", // 133
			"/RetrieveCompanyCashAssetsJson/{companyId}", // 134
			"/RetrieveCompanyAssetsSummaryJson/{companyId}", // 135
			"/RetrieveAccountCardTransferSimulationJson/{sourceAccountId}", // 136
			"/RetrieveCardCvvJson/{cardId}", // 137
			"/CreateAccountMovementNoteJson/{accountId}/{movementId}", // 138
			"/RetrieveAccountMovementNoteJson/{accountId}/{movementId}", // 139
			"/UpdateAccountMovementNoteJson/{accountId}/{movementId}/{noteId}", // 140
			"/DeleteAccountMovementNoteJson/{accountId}/{movementId}/{noteId}", // 141
			"/CreateAccountMovementAssociatedFileJson/{accountId}/{movementId}", // 142
			"/RetrieveAccountMovementAssociatedFilesJson/{accountId}/{movementId}", // 143
			"/RetrieveAccountMovementAssociatedFileJson/{accountId}/{movementId}/{fileId}", // 144
			"/DeleteAccountMovementAssociatedFileJson/{accountId}/{movementId}/{fileId}", // 145
			"/CreateCardMovementNoteJson/{cardId}/{movementId}", // 146
			"/RetrieveCardMovementNoteJson/{cardId}/{movementId}", // 147
			"/UpdateCardMovementNoteJson/{cardId}/{movementId}/{noteId}", // 148
			"/DeleteCardMovementNoteJson/{cardId}/{movementId}/{noteId}", // 149
			"/CreateCardMovementAssociatedFileJson/{cardId}/{movementId}", // 150
			"/RetrieveCardMovementAssociatedFilesJson/{cardId}/{movementId}", // 151
			"/RetrieveCardMovementAssociatedFileJson/{cardId}/{movementId}/{fileId}", // 152
			"/DeleteCardMovementAssociatedFileJson/{cardId}/{movementId}/{fileId}", // 153
			"/Operation154", // 154 no operation uses this code
			"/Operation155", // 155 no operation uses this code
			"/Operation156", // 156 no operation uses this code
			"/RetrieveMobilePhonesCarriersJson", // 157
			"/RetrieveMobileCashesLimitsJson", // 158
			"/RetrieveAccountsLimitsJson", // 159
			"/RetrieveCardsLimitsJson", // 160
			"/Operation161", // 161 no operation uses this code
			"/Operation162", // 162 no operation uses this code
			"/RetrieveAccountInternalTransferStatementJson/{accountInternalTransferId}", // 163
			"/RetrieveAccountTransferStatementJson/{accountTransferId}", // 164
			"/RetrieveCardOperationStatementJson/{cardOperationId}", // 165
			"/RetrieveCardTransferStatementJson/{cardTransferId}", // 166
			"/Operation167", // 167 no operation uses this code
			"/RetrieveStockTransactionStatementJson/{stockTransactionId}", // 168
			"/CreateAccountMobileCashSimulationJson/{sourceAccountId}", // 169
			"/CreateAccountMobilePhoneRechargeSimulationJson/{sourceAccountId}", // 170
			"/CreateCardMobilePhoneRechargeSimulationJson/{sourceCardId}", // 171
			"/CreateFundContributionSimulationJson/{fundId}", // 172
			"/CreatePensionPlanContributionSimulationJson/{pensionPlanId}", // 173
			"/RetrieveNotificationsJson", // 174
			"/CreateClientContactMethodsJson/{clientId}", // 175
			"/UpdateCardPinJson/{cardId}", // 176
			"/RetrieveFundJson/{fundId}", // 177
	};

	public static final String[][][] TARGET_OPERATION = {
		{ OPERATION_PATHS, OPERATION_PATHS, OPERATION_PATHS }
	};

	/**
	 * CSAPI services (location), by code minus 1000. Codes 1000 to 1003 are put right after the
	 * server; 1006 goes after the server and the root path.
	 */
	private static final String[] CSAPI_OPERATION_PATHS = {
			"/csapi/ClosestPOIs", // 1000
			"/csapi/GeocodedAddresses", // 1001
			"/csapi/RouteSummaries", // 1002
			"/csapi/GeocodedAddress", // 1003
			"/csapi/Operation1004", // 1004 no operation uses this code
			"/csapi/Operation1005", // 1005 no operation uses this code
			"/csapi/RetrievePOIsJson", // 1006
	};

	public static final String[][][] CSAPI_TARGET_OPERATION = {
		{ CSAPI_OPERATION_PATHS, CSAPI_OPERATION_PATHS, CSAPI_OPERATION_PATHS }
	};

	/** Full URL of the CSAPI application version check. */
	public static final String[][] CSAPI_VERSION = {
		{ SERVER + "/csapi/app/version.json", SERVER + "/csapi/app/version.json", SERVER + "/csapi/app/version.json" }
	};

	/** CSAPI filters: branches only, and every point of interest. */
	public static final String CSAPI_BRANCH_FILTER = "BRANCH_BBVA";
	public static final String CSAPI_POIS_FILTER = "ATM_BBVA,ATM_EXPRESS,BRANCH_BBVA";

	/** Host to pinned public-key digests (hex SHA-256). The server is reached over plain HTTP. */
	public static final Map<String, String[]> PINNED_CERTIFICATES = new HashMap<String, String[]>();

	/** User agent for every request, set by the first activity that starts. */
	public static String USER_AGENT_VALUE = null;
	public static final String ACCEPT_ENCODING_VALUE = "gzip";

	/** CSAPI application key and id (location services). */
	public static final String APP_KEY = "ve-contigo-location-key";
	public static final String APP_ID = "ve-contigo-location";

	/** Basic credentials for the card digital image service. */
	public static final String APP_ID_CCD = "ve-contigo-ccd";
	public static final String APP_KEY_CCD = "ve-contigo-ccd-key";

	/** Requests and answers are sent as the bare object, not wrapped in a per-operation root. */
	public static final boolean USE_OPERATION_ROOT_OBJECT = false;
	public static final boolean USE_SESSION_RESPONSE_ROOT_OBJECT = false;
	public static final boolean USE_KNOWN_WRONG_TYPE_CODES = false;
	public static final boolean USE_REVERSE_IS_AUTHORIZED_MEANING = false;
	public static final boolean INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS = true;
	public static final boolean INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS = true;
	public static final boolean IGNORE_BENEFICIARY_FIELD_IN_MOBILE_CASHES = false;
	public static final boolean ENABLE_FREQUENTS = true;

	/** HTTP cache: digest of the ETags, operations cached, operations answered from cache on failure. */
	public static final String CACHE_ETAG_DIGEST = "SHA-256";
	public static final int[] CACHEABLE_OPERATIONS = { 1 };
	public static final int[] ON_FAILURE_RETURN_CACHED_OPERATIONS = { 1 };

	/** Amounts, in bolivares. */
	public static final double MIN_AMOUNT_TRANSFER = 1.00;
	public static final double MIN_AMOUNT_MOBILE_CASH = 10.00;
	public static final double MAX_AMOUNT_MOBILE_CASH = 5000.00;
	/** The mobile cash search starts this many days from today. */
	public static final int DEFAULT_DAYS_MOBILE_CASH = -30;

	/** Location updates closer than this (milliseconds) are dropped. */
	public static final long MIN_ELAPSED_TIME_BETWEEN_LOCATION_NOTIFICATIONS = 60000L;

	/** Points of interest: categories, with their marker, list image and names at the same index. */
	public static final Vector<String> ATM_CATEGORIES = new Vector<String>(Arrays.asList("ATM_BBVA", "ATM_EXPRESS"));
	public static final Vector<Integer> ATM_MARKER_IMAGE_ID = new Vector<Integer>(Arrays.asList(R.drawable.atm_ve_bbva, R.drawable.atm_ve_express));
	public static final Vector<Integer> ATM_LIST_IMAGE_ID = new Vector<Integer>(Arrays.asList(R.drawable.atm_ve_bbva_list, R.drawable.atm_ve_express_list));
	public static final Vector<Integer> ATM_CATEGORY_NAME_ID = new Vector<Integer>(Arrays.asList(R.string.atm_bbva_singular, R.string.atm_ve_express_singular));
	public static final Vector<Integer> ATM_CATEGORY_PLURAL_NAME_ID = new Vector<Integer>(Arrays.asList(R.string.atm_bbva_plural, R.string.atm_ve_express_plural));
	public static final Vector<String> BRANCH_CATEGORIES = new Vector<String>(Arrays.asList("BRANCH_BBVA"));
	public static final Vector<Integer> BRANCH_MARKER_IMAGE_ID = new Vector<Integer>(Arrays.asList(R.drawable.branch_ve_bbva));
	public static final Vector<Integer> BRANCH_LIST_IMAGE_ID = new Vector<Integer>(Arrays.asList(R.drawable.branch_ve_bbva_list));
	public static final Vector<Integer> BRANCH_CATEGORY_NAME_ID = new Vector<Integer>(Arrays.asList(R.string.branch_bbva_singular));
	public static final Vector<Integer> BRANCH_CATEGORY_PLURAL_NAME_ID = new Vector<Integer>(Arrays.asList(R.string.branch_bbva_plural));
	public static final Vector<String> OTHER_LOCALIZATION_CATEGORIES = new Vector<String>();
	public static final Vector<Integer> OTHER_LOCALIZATION_MARKER_IMAGE_ID = new Vector<Integer>();
	/** Branches are always shown on the map. */
	public static final Vector<String> UNFILTERABLE_CATEGORIES = new Vector<String>(Arrays.asList("BRANCH_BBVA"));
	public static final int DEFAULT_MARKER_IMAGE_ID = R.drawable.branch_ve_bbva;
	public static final int DEFAULT_LIST_IMAGE_ID = R.drawable.branch_ve_bbva_list;

	/** Colours of the global position charts, taken in turn. */
	public static final int[] CHART_COLORS = { 0xFF004481, 0xFF2DCCCD, 0xFF5BBEFF, 0xFFF8CD51, 0xFFDA3851, 0xFF48AE64 };

	/** Pages of the release notes carousel. */
	public static final ArrayList<ReleaseNotesScreen> RELEASE_NOTES_SCREEN_ARRAY_LIST = new ArrayList<ReleaseNotesScreen>(Arrays.asList(
			new ReleaseNotesScreen(R.string.release_note_title_1, R.string.release_note_text_1, null),
			new ReleaseNotesScreen(R.string.release_note_title_2, R.string.release_note_text_2, null),
			new ReleaseNotesScreen(R.string.release_note_title_3, R.string.release_note_text_3, null),
			new ReleaseNotesScreen(R.string.release_note_title_4, R.string.release_note_text_4, null),
			new ReleaseNotesScreen(R.string.release_note_title_5, R.string.release_note_text_5, null),
			new ReleaseNotesScreen(R.string.release_note_title_6, R.string.release_note_text_6, null),
			new ReleaseNotesScreen(R.string.release_note_title_7, R.string.release_note_text_7, null)));

	/** Stock market used when none is marked as the default one. */
	public static final String DEFAULT_STOCK_MARKET = "BVC";

	/** Document types offered at login when the configuration gives none. */
	public static final String[] DEFAULT_LOGIN_DOCUMENT_TYPES = { "V", "E", "P" };

	/** Tracing: methods traced and hydra servers when the configuration gives none. */
	public static final ArrayList<String> TRACE_METHODS_LIST = new ArrayList<String>();
	public static final ArrayList<String> DEFAULT_HYDRA_URL_LIST = new ArrayList<String>(Arrays.asList(SERVER + "/hydra"));

	/** Analytics proxy (MAT): application, key and server authority. */
	public static final String MAT_APPLICATION_NAME = "BancaMovilVE";
	public static final String MAT_APPLICATION_KEY = "ve-contigo-mat-key";
	public static final String MAT_SERVER_ADDRESS = URI.create(SERVER).getRawAuthority();

	/** Sumidero tracing. */
	public static final String SUMIDERO_APP_NAME = "BancaMovilVE";
	public static final String SUMIDERO_ENVIRONMENT = "PRO";
	public static final String DEFAULT_SUMIDERO_NAME = "sumidero";
	public static final int DEFAULT_NUMBER_OF_RETRIES = 3;
	public static final int DEFAULT_WAIT_BETWEEN_ALL_SERVERS_RETRY = 30000;
	public static final int DEFAULT_SUMIDERO_NUMBER_OF_RETRIES = 3;
	public static final long DEFAULT_SUMIDERO_WAIT_BETWEEN_ALL_SERVERS_RETRY = 30000L;
	public static final int DEFAULT_SUMIDERO_NOTIFICATIONS_QUEUE_SIZE = 50;

	/** Push notifications: application id and key on the push platform, and the GCM sender. */
	public static final String BBVA_PUSH_APP_ID = "ve-contigo-push";
	public static final String BBVA_PUSH_APP_KEY = "ve-contigo-push-key";
	public static final String GCM_SENDER_ID = "100000000001";
}
