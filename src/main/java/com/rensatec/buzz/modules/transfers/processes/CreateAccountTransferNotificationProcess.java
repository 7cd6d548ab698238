/*
 * Sends a notification about an existing account transfer to an email address, a mobile phone or
 * both. newInstance creates the process with the source account, transfer id and contact details
 * and starts it against an Activity; validate checks the contacts, then
 * invokeOperationNotification sends one request carrying all four values. The reply returns
 * through onNotificationPosted, which examines only this operation's id.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferNotificationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

/**
 * Process for sending the notification of an account transfer.
 */
public class CreateAccountTransferNotificationProcess extends BaseLoggedProcess
{
  /**
   * Outcomes of validate; only the first failing check is reported.
   */
  public enum ValidationResult
  { OK, INVALID_EMAIL, INVALID_MOBILE_PHONE, MISSING_DESTINATION }

  /**
   * Package-private fields read through the getters when the request is built, so changes made by
   * the setters before invokeOperationNotification are what gets sent.
   */
  String sourceAccountId, transferId, notificationEmail, notificationPhone;
  private Result operationResult;

  /**
   * 
   * @param sourceAccountId
   * @param transferId
   * @param notificationEmail
   * @param notificationPhone
   */
  protected CreateAccountTransferNotificationProcess(
    String sourceAccountId,
    String transferId,
    String notificationEmail,
    String notificationPhone)
  {
    super();
    this.sourceAccountId = sourceAccountId;
    this.transferId = transferId;
    this.notificationEmail = notificationEmail;
    this.notificationPhone = notificationPhone;
  }

  /**
   * @param activity
   */
  public static CreateAccountTransferNotificationProcess newInstance(
    final Activity activity,
    String sourceAccountId,
    String transferId,
    String notificationEmail,
    String notificationPhone )
  {
    final CreateAccountTransferNotificationProcess instance =
      new CreateAccountTransferNotificationProcess(sourceAccountId, transferId, notificationEmail,
        notificationPhone);
    instance.start( activity );
    return instance;
  }

  /**
   * @return the sourceAccountId
   */
  public String getSourceAccountId()
  {
    return sourceAccountId;
  }

  /**
   * @param sourceAccountId the sourceAccountId to set
   */
  public void setSourceAccountId( String sourceAccountId )
  {
    this.sourceAccountId = sourceAccountId;
  }

  /**
   * @return the transferId
   */
  public String getTransferId()
  {
    return transferId;
  }

  /**
   * @param transferId the transferId to set
   */
  public void setTransferId( String transferId )
  {
    this.transferId = transferId;
  }

  /**
   * @return the notificationEmail
   */
  public String getNotificationEmail()
  {
    return notificationEmail;
  }

  /**
   * @param notificationEmail the notificationEmail to set
   */
  public void setNotificationEmail( String notificationEmail )
  {
    this.notificationEmail = notificationEmail;
  }

  /**
   * @return the notificationPhone
   */
  public String getNotificationPhone()
  {
    return notificationPhone;
  }

  /**
   * @param notificationPhone the notificationPhone to set
   */
  public void setNotificationPhone( String notificationPhone )
  {
    this.notificationPhone = notificationPhone;
  }

  /**
   * Obtains the result for the operation.
   * @return
   */
  public @CheckForNull Result getOperationResult()
  {
    return operationResult;
  }

  /**
   * Establishes the result for the operation.
   * @param operationResult
   */
  public void setOperationResult( Result operationResult )
  {
    this.operationResult = operationResult;
  }

  /**
   * Performs data validation.
   * @param session
   */
  public ValidationResult validate(Session session)
  {
    ValidationResult ret = null;
    // At least one contact is required: with both email and phone null or of zero length the
    // result is MISSING_DESTINATION.
    if(TextUtils.isEmpty(notificationEmail) && TextUtils.isEmpty(notificationPhone))
    {
      ret = ValidationResult.MISSING_DESTINATION;
    }
    else if(!TextUtils.isEmpty(notificationEmail) && !Tools.isValidEmailAddress( notificationEmail ))
    {
      ret = ValidationResult.INVALID_EMAIL;
    }
    else if(!TextUtils.isEmpty(notificationPhone) && !Tools.isValidMobilePhoneNumber( notificationPhone ))
    {
      ret = ValidationResult.INVALID_MOBILE_PHONE;
    }
    else
    {
      ret = ValidationResult.OK;
    }
    return ret;
  }

  /**
   * Initiates operation for sending the account transfer notification.
   */
  public XmlHttpClient.OperationInformation invokeOperationNotification()
  {
    XmlHttpClient.OperationInformation ret = null;
    // No request is sent and null is returned when no ToolBox is available.
    ToolBox toolbox = getToolBox();
    if( toolbox != null )
    {
      CreateAccountTransferNotificationJsonOperation operation =
        new CreateAccountTransferNotificationJsonOperation( toolbox, getSourceAccountId(),
          getTransferId(), getNotificationPhone(), getNotificationEmail());
      ret = invokeOperation( operation );
    }
    return ret;
  }
  @Override
  protected void onNotificationPosted( String notificationId, Object notificationParam )
  {
    // COMPROBAR OPERACION DEL SERVICIO
    if ( CreateAccountTransferNotificationJsonOperation.OPERATION_ID.equals( notificationId ) )
    {
      JSONParser jsonParser = JSONParserResponse.getJSONParser(notificationParam);
      if (jsonParser instanceof CreateAccountTransferNotificationJsonOperation )
      {
        CreateAccountTransferNotificationJsonOperation content = 
          (CreateAccountTransferNotificationJsonOperation) jsonParser;
        if ( successfulResponse( content ) )
        {
        }
      }
    }
  }
}
