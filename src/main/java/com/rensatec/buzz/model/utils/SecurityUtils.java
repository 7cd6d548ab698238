/*
 * Helpers for security screens. Two of them pass contact details to Tools formatting helpers and
 * return null or empty values unchanged. The third lets the special-key creation flow start only
 * when the session holds at least one card.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.OperationActivity;

public class SecurityUtils {

  public static String getFormattedEmail(String email) {
    String emailFormatted = null;
    if (email != null) {
      emailFormatted = email;
      // An empty string is returned unchanged rather than formatted, and a null input never
      // reaches here so it stays null.
      if (!TextUtils.isEmpty(emailFormatted)) {
        emailFormatted = Tools.obfuscateEmail(email);
      }
    }
    return emailFormatted;
  }

  public static String getFormattedPhone(String phone) {
    String phoneFormatted = null;
    if (phone != null) {
      phoneFormatted = phone;
      if (!TextUtils.isEmpty(phoneFormatted)) {
        phoneFormatted = Tools.obfuscatePhoneNumber(phone);
      }
    }
    return phoneFormatted;
  }

  public static void invokeCreateSpecialKey(BaseActivity act, Session session, boolean finishActivity) {
    // A null session does nothing at all: no error, no launch and no finish.
    if (session != null) {
      boolean capableSource = false;
      CardList cardList = session.getCardList();
      // Only a non-null card entry counts, and the loop stops at the first one, so a list whose
      // entries are all null still shows the no-cards error.
      if ((cardList != null) && (cardList.getCount() > 0)) {
        for (int j = 0; j < cardList.getCount(); j++) {
          Card card = cardList.getCardAtPosition(j);
          if (card != null) {
            capableSource = true;
            break;
          }
        }
      }
      if (!capableSource) {
        act.showErrorMessage(null, act.getString(R.string.error_no_cards));
      } else {
        OperationActivity.invokeCreateSpecialKey(act);
        if (finishActivity) {
          act.finish();
        }
      }
    }
  }
}
