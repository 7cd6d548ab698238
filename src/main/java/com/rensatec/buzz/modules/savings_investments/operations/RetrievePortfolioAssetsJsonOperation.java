/*
 * Fetches the holdings of one portfolio and builds a two-level model from the reply. Each entry of
 * the "investment" array becomes a PortfolioInvestment, and each entry of that investment's
 * "assets" array becomes a PortfolioAsset. setup() builds the URL from the portfolio id and
 * creates the request. processResponse() parses the reply into investmentList, which
 * getInvestmentList() returns. investmentListFromJSON calls assetListFromJSON once per investment
 * and passes down the type code and type it has already read.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.PortfolioAssetList;
import com.rensatec.buzz.model.PortfolioInvestment;
import com.rensatec.buzz.model.PortfolioInvestmentList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePortfolioAssetsJsonOperation
	extends BaseLoggedJsonOperation
{
	//region Constants
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = "RetrievePortfolioAssetsJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz.RetrievePortfolioAssetsJsonOperation";
	//endregion

	//region Variables
	private String portfolioId;
	/**
	 * Filled by processResponse. It stays null until a reply with a root object has been parsed.
	 */
	private PortfolioInvestmentList investmentList;
	//endregion

	//region Life Cycle
	public RetrievePortfolioAssetsJsonOperation(ToolBox toolbox, String portfolioId)
	{
		super(toolbox);

		this.portfolioId = portfolioId;
	}
	//endregion

	//region Accessors
	@Override
	public String getProcess()
	{
		return getString(R.string.portfolios);
	}

	public PortfolioInvestmentList getInvestmentList()
	{
		return investmentList;
	}
	//endregion

	//region Overrides
	@Override
	public void setup()
	{
		super.setup();

		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod()
	{
		this.method = 1;
	}

	private void setupURL()
	{
		String targetURL = this.setupBaseUrl(74);

		// Puts the portfolio id where the "{portfolioId}" token stands in the base URL for this
		// operation.
		this.url = Updater.replaceUrlToken(targetURL, "{portfolioId}", this.portfolioId);

		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest()
	{
		//noinspection ConstantConditions
		this.request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse()
		throws JSONException
	{
		super.processResponse();

		if (this.rootObject != null)
		{
			JSONObject responseObject = null;

			// The wrapper key "retrievePortFolioAssetsResponse" is tried only when wrapping is on
			// in Constants. Otherwise, or when the key is missing, the root object is used.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				responseObject = this.rootObject.optJSONObject("retrievePortFolioAssetsResponse");
			}

			if (responseObject == null)
			{
				responseObject = this.rootObject;
			}

			if (responseObject != null)
			{
				this.processResult(responseObject);

				// Retrieve Investments Information from JSON Response
				JSONArray investmentsArray = responseObject.optJSONArray("investment");
				// The array is read from the singular key "investment". A missing array leaves
				// investmentList null.
				this.investmentList = this.investmentListFromJSON(investmentsArray);
			}
		}
	}
	//endregion

	private PortfolioInvestmentList investmentListFromJSON(JSONArray investmentsArray)
	{
		PortfolioInvestmentList result;

		if (investmentsArray != null)
		{
			result = new PortfolioInvestmentList();

			for (int i = 0, size = investmentsArray.length(); i < size; i++)
			{
				JSONObject investmentObject = investmentsArray.optJSONObject(i);

				if (investmentObject != null)
				{
					// The text "typeCode" is mapped to an InvestmentTypeCode value by
					// PortfolioInvestment. The same value is passed down to every asset of this
					// investment.
					PortfolioInvestment.InvestmentTypeCode typeCode =
						PortfolioInvestment.investmentTypeForTypeCode(
							JSONParser.optString(investmentObject, "typeCode")
						);

					String type = JSONParser.optString(investmentObject, "type");

					JSONArray assetsArray = investmentObject.optJSONArray("assets");
					// Parsed before the investment is built, because PortfolioInvestment takes the
					// asset list in its constructor. A missing "assets" array gives a null asset
					// list.
					PortfolioAssetList assetList = this.assetListFromJSON(typeCode, type, assetsArray);

					PortfolioInvestment investment = new PortfolioInvestment(typeCode, type,
						JSONParser.optDouble(investmentObject, "percentage"),
						JSONParser.optDouble(investmentObject, "equity"),
						assetList
					);

					result.addInvestment(investment);
				}
			}
		} else
		{
			result = null;
		}

		return result;
	}

	private PortfolioAssetList assetListFromJSON(PortfolioInvestment.InvestmentTypeCode typeCode,
		String type,
		JSONArray assetsArray)
	{
		PortfolioAssetList result;

		if (assetsArray != null)
		{
			result = new PortfolioAssetList();

			for (int i = 0, size = assetsArray.length(); i < size; i++)
			{
				JSONObject assetObject = assetsArray.optJSONObject(i);

				if (assetObject != null)
				{
					// Sector and area are each stored twice: once as a value mapped from the
					// integer code by PortfolioAsset, and once as the text that came in the reply.
					PortfolioAsset asset = new PortfolioAsset(
						JSONParser.optString(assetObject, "name"),
						JSONParser.optDouble(assetObject, "equity"),
						JSONParser.optInteger(assetObject, "quantity"),
						JSONParser.optDouble(assetObject, "exchange"),
						JSONParser.optString(assetObject, "currency"),
						JSONParser.optString(assetObject, "ric"),
						JSONParser.optString(assetObject, "isin"),
						JSONParser.optString(assetObject, "marketCode"),
						JSONParser.optString(assetObject, "marketName"),
						PortfolioAsset.investmentSectorForSectorCode(
							JSONParser.optInteger(assetObject, "sectorCode")
						),
						JSONParser.optString(assetObject, "sector"),
						PortfolioAsset.investmentAreaForAreaCode(
							JSONParser.optInteger(assetObject, "areaCode")
						),
						JSONParser.optString(assetObject, "area")
					);

					// The typology is set locally from the typeCode and type passed by the caller.
					asset.setTipology(typeCode, type);

					result.addAsset(asset);
				}
			}
		} else
		{
			// As at the investment level, a missing array gives null and an empty array gives an
			// empty list.
			result = null;
		}

		return result;
	}
}
