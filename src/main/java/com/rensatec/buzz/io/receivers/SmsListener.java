/*
 * Receives incoming SMS broadcasts, decodes each PDU carried in the intent, and passes each
 * message's sender address and body to the running BuzzApplication through onSmsReceived.
 * getSmsReceivedConstant picks the action string at runtime by branching on the SDK level, and
 * onReceive compares the intent action with it before reading any extras.
 */
package com.rensatec.buzz.io.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.Tools;

public class SmsListener extends BroadcastReceiver {

  private static final String TAG = SmsListener.class.getName();

  @SuppressWarnings("deprecation")
  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts with any other action are ignored, so nothing is decoded unless the action
    // matches exactly.
    if (getSmsReceivedConstant().equals(intent.getAction())) {
      Bundle bundle = intent.getExtras();
      if (bundle == null) {
        return;
      }
      try {
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus != null) {
          // Each PDU is decoded and delivered on its own, so three PDUs in the array produce three
          // onSmsReceived calls, one per part, in array order.
          SmsMessage[] msgs = new SmsMessage[pdus.length];
          for (int i = 0; i < msgs.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String from = msgs[i].getOriginatingAddress();
            String msgBody = msgs[i].getMessageBody();
            // The application is looked up for each PDU; when it is null that part is dropped
            // rather than queued.
            BuzzApplication application = BuzzApplication.getCurrentApplication();
            if (application != null) {
              application.onSmsReceived(from, msgBody);
            }
          }
        }
      } catch (Exception e) {
        // A failure on any PDU, such as a failed cast, is logged and ends processing, so the PDUs
        // after it are not delivered.
        Tools.logThrowable(TAG, e);
      }
    }
  }

  /**
   * Callback shape matching the onSmsReceived call made on the application above.
   */
  public interface SmsReceivedListener {
    void onSmsReceived(String from, String message);
  }

  public static String getSmsReceivedConstant() {
    String result;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      result = doGetSmsReceivedActionName();
    } else {
      result = doGetSmsReceivedActionName19();
    }
    return result;
  }

  private static String doGetSmsReceivedActionName() {
    return "android.provider.Telephony.SMS_RECEIVED";
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static String doGetSmsReceivedActionName19() {
    return "android.provider.Telephony.SMS_RECEIVED";
  }
}
