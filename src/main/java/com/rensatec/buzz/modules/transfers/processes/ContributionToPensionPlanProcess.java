/*
 * Drives a contribution from a bank account to a pension plan, built either from a destination
 * plan id or from a JSON object of screen parameters and then started against an Activity by
 * newInstance. Callers read eligible sources and destinations from the Session, call validate to
 * check source, destination and amount against configured limits, then invokeOperationSimulation
 * to fetch the commission and invokeConfirmationOperation to submit the contribution. Both
 * requests pick between an own account id and an external IBAN according to isOwnAccount, and
 * their responses return through onNotificationPosted. The source, destination, amount and
 * own-account flag are shared state read by validate and both requests, so they must be set before
 * either is called.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.OperationLimits;
import com.rensatec.buzz.model.OperationLimitsList;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.savings_investments.operations.CreatePensionPlanContributionJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePensionPlanContributionSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.json.JSONObject;

/**
 * Process for a contribution to pension plan.
 */
public class ContributionToPensionPlanProcess extends BaseTransferOperationProcess
{
  /**
   * Outcomes of validate, which checks its rules in a fixed order and reports only the first one
   * that fails.
   */
  public enum ValidationResult
  { OK, MISSING_SOURCE_ACCOUNT, MISSING_SOURCE_OTHER_ACCOUNT, MISSING_DESTINATION_PENSION_PLAN,
      INVALID_AMOUNT, GREATER_AMOUNT, SMALLER_AMOUNT }

  /**
   * Selects how srcAccountId is used: true treats it as one of the customer's own accounts, false
   * as an external account number or IBAN.
   */
  private boolean isOwnAccount;
  protected String dstProductId;
  /**
   * srcAccountId identifies the source for validation and both requests; sourceIbanNumber is
   * filled by the JSON constructor only when no sourceAccountId value is present.
   */
  private String srcAccountId, sourceIbanNumber;
  private Result operationResult;

  /**
   * @param dstProductId
   */
  protected ContributionToPensionPlanProcess( String dstProductId )
  {
    super();
    // Source, amount and own-account flag keep their defaults here and have to be set through the
    // setters before validation.
    this.dstProductId = dstProductId;
  }

  /**
   * Constructor from a JSONObject containing process parameters.
   * @param inAppScreenData
   */
  protected ContributionToPensionPlanProcess( JSONObject inAppScreenData )
  {
    super();
    // A null object leaves every field at its default, so destination, source and amount all stay
    // unset.
    if ( inAppScreenData != null )
    {
      String sourceAccountId = JSONParser.optString( inAppScreenData, "sourceAccountId" );
      // Only one of the two source fields is filled from the JSON: when an id is present the IBAN
      // key is not read at all.
      if ( sourceAccountId != null )
      {
        this.srcAccountId = sourceAccountId;
      }
      else
      {
        this.sourceIbanNumber = JSONParser.optString( inAppScreenData, "sourceAccountIban" );
      }
      String pensionPlanId = JSONParser.optString( inAppScreenData, "pensionPlanId" );
      // Without a pensionPlanId the destination stays null rather than overwriting anything.
      if ( pensionPlanId != null )
      {
        this.dstProductId = pensionPlanId;
      }
      Double amount = JSONParser.optDouble( inAppScreenData, "amount" );
      if ( amount != null )
      {
        // The amount is stored only when present, through the inherited setter whose value
        // getAmount later returns to validate and the requests.
        setAmount( amount );
      }
    }
  }

  /**
   * @param activity
   * @param dstProductId
   */
  public static ContributionToPensionPlanProcess newInstance(
    final Activity activity,
    String dstProductId )
  {
    final ContributionToPensionPlanProcess instance =
      new ContributionToPensionPlanProcess( dstProductId );
    // start runs against the Activity before the instance is returned, so callers always receive
    // an already started process.
    instance.start( activity );
    return instance;
  }

  /**
   * Returns the instance of the new process from a JSONObject containing the process parameters.
   * @param activity
   * @param inAppScreenData
   */
  public static ContributionToPensionPlanProcess newInstance(
    final Activity activity,
    JSONObject inAppScreenData )
  {
    final ContributionToPensionPlanProcess instance =
      new ContributionToPensionPlanProcess( inAppScreenData );
    instance.start( activity );
    return instance;
  }

  /**
   * These overrides supply the fixed success message, titles and icons for this process from
   * Android resources.
   */
  @Override
  public String getSuccessMessage()
  {
    return getString( R.string.contribution_made );
  }

  @Override
  public int getOriginDrawable()
  {
    return R.drawable.icn_t_iconlib_j03_w;
  }

  @Override
  public int getDestinationDrawable()
  {
    return R.drawable.icn_t_iconlib_pp_w;
  }

  @Override
  public String getFragmentSummaryTitle()
  {
    return getString( R.string.contribute_to_pension_plans );
  }

  @Override
  public boolean isNeedsGlobalPositionRecharge()
  {
    // After a contribution the global position is reloaded, while the check book data is not.
    return true;
  }

  @Override
  public boolean isNeedsCheckBookRecharge()
  {
    return false;
  }

  @Override
  public String getTitleMovement()
  {
    return getString( R.string.contribution_to_pension_plan );
  }

  @Override
  public String getSubtitleMovement()
  {
    return getString( R.string.contribution );
  }

  /**
   * Indicates whether it is a contribution from one of your own accounts or another account.
   * @return
   */
  public boolean isOwnAccount()
  {
    return isOwnAccount;
  }

  /**
   * Sets whether the contribution comes from one of your own accounts.
   * @param isOwnAccount
   */
  public void setOwnAccount( boolean isOwnAccount )
  {
    this.isOwnAccount = isOwnAccount;
  }

  /**
   * @return the srcAccountId
   */
  public String getSrcAccountId()
  {
    return srcAccountId;
  }

  /**
   * @param srcAccountId
   *          the srcAccountId to set
   */
  public void setSrcAccountId( String srcAccountId )
  {
    this.srcAccountId = srcAccountId;
  }

  /**
   * @return the dstProductId
   */
  public String getDstProductId()
  {
    return dstProductId;
  }

  /**
   * @param dstProductId
   *          the dstProductId to set
   */
  public void setDstProductId( String dstProductId )
  {
    this.dstProductId = dstProductId;
  }

  /**
   * @return the sourceIbanNumber
   */
  public String getSourceIbanNumber()
  {
    return sourceIbanNumber;
  }

  /**
   * @param sourceIbanNumber
   *          the sourceIbanNumber to set
   */
  public void setSourceIbanNumber( String sourceIbanNumber )
  {
    this.sourceIbanNumber = sourceIbanNumber;
  }

  /**
   * Obtains the result for the operation.
   * @return
   */
  @Override
  public @CheckForNull Result getOperationResult()
  {
    // Stays null until setOperationResult is called.
    return operationResult;
  }

  @Override
  public void setOperationResult( Result operationResult )
  {
    this.operationResult = operationResult;
  }

  @Override
  public boolean requiresAccountsLimitsRetrieval()
  {
    // Account limits are fetched only when the base class holds no list yet; getMinimumAmount
    // reads from that list.
    return !super.hasAccountsLimitsList();
  }

  /**
   * @param session
   */
  public List<BankAccount> getSourceAccountsForPensionPlanContribution(Session session)
  {
    // Returns a new list, empty when the session or its account list is null; null entries are
    // skipped and the order follows the session list.
    List<BankAccount> ret = new ArrayList<BankAccount>();
    if (session != null)
    {
      BankAccountList bankAccountList = session.getBankAccountList();
      if (bankAccountList != null)
      {
        int accountsLen = bankAccountList.getCount();
        for (int i = 0 ; i < accountsLen ; i++)
        {
          BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
          if (bankAccount != null)
          {
            BankAccount.BankAccountTransactionsCapabilities tc =
              bankAccount.getTransferCapabilities();
            // Only accounts whose capabilities allow a pension plan contribution qualify; an
            // account without capabilities is left out.
            if(tc != null && tc.getCanDoPensionPlanContribution())
            {
              ret.add( bankAccount );
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * @param session
   */
  public List<PensionPlan> getDestinationPensionPlans(Session session)
  {
    // Returns a new list, empty when the session or its plan list is null, keeping only plans able
    // to receive a contribution in session order.
    List<PensionPlan> ret = new ArrayList<PensionPlan>();
    if (session != null)
    {
      PensionPlanList pensionPlanList = session.getPensionPlanList();
      if (pensionPlanList != null)
      {
        int pensionPlansLen = pensionPlanList.getCount();
        for (int i = 0 ; i < pensionPlansLen ; i++)
        {
          PensionPlan pensionPlan = pensionPlanList.getPensionPlanAtPosition(i);
          if (pensionPlan != null)
          {
            PensionPlan.PensionPlanTransactionsCapabilities tc =
              pensionPlan.getTransferCapabilities();
            if (tc != null && tc.getCanReceiveContribution())
            {
              ret.add(pensionPlan);
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Performs data validation.
   * @param session
   */
  public ValidationResult validate(Session session)
  {
    // All lookups run first, then the checks apply in order: own source present, external source
    // convertible to an IBAN, destination plan present, amount rule from isValidAmount, and last
    // the balance comparison.
    ValidationResult ret = null;
    BankAccountList bankAccountList = null;
    if (session != null)
    {
      bankAccountList = session.getBankAccountList();
    }

    BankAccount sourceAccount = null;
    if (bankAccountList != null)
    {
      sourceAccount = bankAccountList.getAccountFromAccountIdentifier(srcAccountId);
    }
    Double sourceAvailableBalance = null;
    if (sourceAccount != null)
    {
      sourceAvailableBalance = sourceAccount.getAvailableBalance();
    }
    // Computed on every call but consulted only when isOwnAccount is false; an empty result means
    // no IBAN could be derived from the typed number.
    String sourceOtherAccountIBAN = ToolsBanking.obtainIbanAccountFromInputAccountNumber(srcAccountId);
    PensionPlanList pensionPlanList = null;
    if (session != null)
    {
      pensionPlanList = session.getPensionPlanList();
    }
    PensionPlan destinationPensionPlan = null;
    if (pensionPlanList != null)
    {
      destinationPensionPlan =
        pensionPlanList.getPensionPlanFromPensionPlanIdentifier(dstProductId);
    }
    Double amount = getAmount();
    // The minimum limit is looked up by srcAccountId, so an external source also queries account
    // limits under that identifier.
    AmountValidation amountValidation = isValidAmount( amount, srcAccountId );

    // Ensure that the source account is there if it is one of our products.
    if (isOwnAccount && (sourceAccount == null))
    {
      ret = ValidationResult.MISSING_SOURCE_ACCOUNT;
    }
    // Ensure that the source account is there in case it is external.
    else if (!isOwnAccount && TextUtils.isEmpty(sourceOtherAccountIBAN))
    {
      ret = ValidationResult.MISSING_SOURCE_OTHER_ACCOUNT;
    }
    // Ensure that the destination pension plan is there.
    else if (destinationPensionPlan == null)
    {
      ret = ValidationResult.MISSING_DESTINATION_PENSION_PLAN;
    }
    else if ( amountValidation == AmountValidation.GREATER )
    {
      ret = ValidationResult.GREATER_AMOUNT;
    }
    else if ( amountValidation == AmountValidation.SMALLER )
    {
      ret = ValidationResult.SMALLER_AMOUNT;
    }
    else if ( amountValidation == AmountValidation.INVALID )
    {
      ret = ValidationResult.INVALID_AMOUNT;
    }
    else
    { 
      // Reaching here means isValidAmount accepted the amount, so it is not null. Exceeding the
      // available balance still returns OK but stores the ct003 string as confirmation advice:
      // amount 500 with balance 300 gives OK plus advice, while amount 200 clears any earlier
      // advice to null.
      if ((sourceAvailableBalance != null) && (amount > sourceAvailableBalance))
      {
        ret = ValidationResult.OK;
        setConfirmationAdviceMessage( getString( R.string.ct003 ));
      }
      else
      {
        ret = ValidationResult.OK;
        setConfirmationAdviceMessage( null );
      }
    }
    return ret;
  }

  @CheckForNull
  public Double getMaximumAmount()
  {
    // Walks session, configuration and operation limits; any missing link yields null, which
    // isValidAmount treats as no upper bound. The entry used is the one registered under
    // CONTRIBUTION_TO_FUND.
    Double ret = null;
    Session session = getSession();
    if (session != null)
    {
      Configuration config = session.getConfiguration();
      if (config != null)
      {
        OperationLimitsList operationLimitsList = config.getOperationLimitsList();
        if (operationLimitsList != null)
        {
          OperationLimits transferOperationLimits =
            operationLimitsList.getOperationLimitsFromOperationName(
              OperationLimits.OperationName.CONTRIBUTION_TO_FUND );
          if(transferOperationLimits != null)
          {
            ret = transferOperationLimits.getMax();
          }
        }
      }
    }
    return ret;
  }

  public @CheckForNull Double getMinimumAmount( String identifier )
  {
    // Reads the base class account limits for pension plan contributions keyed by the given
    // identifier; null means no minimum applies.
    return getMinimumAccountLimit(AccountLimits.Operation.PENSION_PLAN_CONTRIBUTION, identifier);
  }

  /**
   * Returns VALID when the amount is positive and within both bounds, a null bound being skipped;
   * otherwise the minimum is tested before the maximum. With minimum 10 and maximum 1000: 5 gives
   * SMALLER, 2000 gives GREATER, 0 or -3 give INVALID, and a null amount stays INVALID.
   */
  @SuppressWarnings( "boxing" )
  private AmountValidation isValidAmount( Double amount, String accountIdentifier )
  {
    AmountValidation amountValidation = AmountValidation.INVALID;

    if ( amount != null )
    {
      Double minimumAmount = getMinimumAmount(accountIdentifier);
      Double maximumAmount = getMaximumAmount();
      
      // Check if the amount is valid according to the limits.
      boolean maximumAmountAvailable = false;
      if ( maximumAmount != null )
      {
        maximumAmountAvailable = true;
      }
      // Both bounds are inclusive, so an amount equal to the minimum or the maximum is VALID.
      if ( (amount > 0) && ( minimumAmount == null || amount >= minimumAmount ) &&
        ( !maximumAmountAvailable || amount <= maximumAmount ) )
      {
        amountValidation = AmountValidation.VALID;
      }
      else if ( (amount > 0) && ( minimumAmount != null && amount < minimumAmount ) )
      {
        amountValidation = AmountValidation.SMALLER;
      }
      else if ( maximumAmountAvailable && amount > maximumAmount )
      {
        amountValidation = AmountValidation.GREATER;
      }
      else if ( amount <= 0 )
      {
        amountValidation = AmountValidation.INVALID;
      }
    }
    return amountValidation;
  }

  /**
   * Initiates operation for simulating the contribution to the pension plan.
   */
  public void invokeOperationSimulation()
  {
    // Sends the plan id, main currency and amount, passing the source in the own-account slot or
    // the external slot; the reply reaches onNotificationPosted, which stores the commission.
    CreatePensionPlanContributionSimulationJsonOperation operation;
    ToolBox toolbox = getToolBox();
    if (isOwnAccount)
    {
      String sourceAccountId = getSrcAccountId();
      operation =
        new CreatePensionPlanContributionSimulationJsonOperation(
          toolbox,
          dstProductId,
          sourceAccountId,
          null,
          Tools.getMainCurrencyLiteral(),
          amount);
    }
    else
    {
      String sourceAccountId = getSrcAccountId();
      String destinationExternalConcept = null;
      // An external source already in valid IBAN form is sent unchanged; otherwise it is converted
      // from the typed account number first.
      if (!ToolsBanking.isValidIbanAccountNumber(sourceAccountId))
      {
        destinationExternalConcept =
          ToolsBanking.obtainIbanAccountFromInputAccountNumber(sourceAccountId);
      }
      else
      {
        destinationExternalConcept = sourceAccountId;
      }
      operation =
        new CreatePensionPlanContributionSimulationJsonOperation(
          toolbox,
          dstProductId,
          null,
          destinationExternalConcept,
          Tools.getMainCurrencyLiteral(),
          amount);
    }
    invokeOperation(operation);
  }

  @Override
  public XmlHttpClient.OperationInformation invokeConfirmationOperation()
  {
    // Returns null without sending anything when no ToolBox is available; otherwise returns the
    // information of the dispatched request.
    XmlHttpClient.OperationInformation ret = null;
  
    boolean isOwnAccount = isOwnAccount();
    String contribution = getDstProductId();
    // getAmount is unboxed into a primitive here, so the amount must be set before confirmation or
    // a NullPointerException is thrown.
    double amount = getAmount();
    ToolBox toolbox = getToolBox();
    if (toolbox != null)
    {
      CreatePensionPlanContributionJsonOperation operation;
      if (isOwnAccount)
      {
        String sourceAccountId = getSrcAccountId();
        operation = new CreatePensionPlanContributionJsonOperation(
            toolbox,
            contribution,
            sourceAccountId,
            null,
            Tools.getMainCurrencyLiteral(),
            amount);
      }
      else
      {
        String sourceAccountId = getSrcAccountId();
        String externalAccount = null;
        // Same IBAN handling as the simulation, so both requests describe the external source
        // identically.
        if (!ToolsBanking.isValidIbanAccountNumber(sourceAccountId))
        {
          externalAccount = ToolsBanking.obtainIbanAccountFromInputAccountNumber(sourceAccountId);
        }
        else
        {
          externalAccount = sourceAccountId;
        }
        operation = new CreatePensionPlanContributionJsonOperation(
            toolbox,
            contribution,
            null,
            externalAccount,
            Tools.getMainCurrencyLiteral(),
            amount);
      }
      ret = invokeOperation(operation);
    }
    return ret;
  }

  @Override
  protected void onNotificationPosted(String notificationId, Object notificationParam)
  {
    // The base class handles the notification first; this class then reacts only to its own two
    // operation ids.
    super.onNotificationPosted(notificationId, notificationParam);
    // COMPROBAR OPERACION DEL SERVICIO
    if (CreatePensionPlanContributionJsonOperation.OPERATION_ID.equals(notificationId))
    {
      JSONParser jsonParser = JSONParserResponse.getJSONParser(notificationParam);
      // A response is acted on only when the parser is the expected operation type and
      // successfulResponse accepts it.
      if (jsonParser instanceof CreatePensionPlanContributionJsonOperation)
      {
        CreatePensionPlanContributionJsonOperation content = (CreatePensionPlanContributionJsonOperation) jsonParser;
        if (successfulResponse(content))
        {
        }
      }
    }
    // COMPROBAR OPERACION DE SIMULACION DEL SERVICIO
    else if (CreatePensionPlanContributionSimulationJsonOperation.OPERATION_ID.equals(notificationId))
    {
      JSONParser jsonParser = JSONParserResponse.getJSONParser(notificationParam);
      if (jsonParser instanceof CreatePensionPlanContributionSimulationJsonOperation)
      {
        CreatePensionPlanContributionSimulationJsonOperation content =
          (CreatePensionPlanContributionSimulationJsonOperation) jsonParser;
        if (successfulResponse(content))
        {
          // A successful simulation copies its commission and commission currency into the
          // process.
          processOperationSimulation(content);
        }
      }
    }
   }

  @Override
  public XmlHttpClient.OperationInformation invokeTransferOperation()
  {
    return null;
  }

  /**
   * Processes a contribution simulation response.
   * @param content
   */
  private void processOperationSimulation( CreatePensionPlanContributionSimulationJsonOperation content )
  {
    // A null content leaves any earlier commission values unchanged.
    if ( content != null )
    {
      Double commission = content.getComission();
      String commissionCurrency = content.getComissionCurrency();
      setComission( commission );
      setComissionCurrency( commissionCurrency );
    }
  }

  /**
   * Records the abort analytics event when the confirmation step is closed.
   */
  @Override
  public void onClosingFromConfirmation()
  {
    // Analytics
    traceUserInteraction("appStandaloneAbortContributePensionPlanConfirmation");
  }

  /**
   * Records the edit analytics event when the user navigates back from the confirmation step.
   */
  @Override
  public void onBackNavigationFromConfirmation()
  {
    // Analytics
    traceUserInteraction("appStandaloneContributePensionPlanEdit");
  }

  /**
   * @return the currency
   */
  public static String getCurrency()
  {
    // The currency lives in a static field, so the value is shared by every instance of this
    // class.
    return ContributionToPensionPlanProcess.currency;
  }

  /**
   * Sets the shared currency to the given value.
   * @param currency
   */
  @Override
  public void setCurrency( String currency )
  {
    // Although an instance method, it writes the class-wide static currency, changing it for all
    // instances at once.
    ContributionToPensionPlanProcess.currency = currency;
  }
}
