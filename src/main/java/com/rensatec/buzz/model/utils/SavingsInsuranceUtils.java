/*
 * Builds display names for five savings and insurance product types, one overload per type, all
 * following one rule: use the product's own name, and only when that is null or empty fall back to
 * Tools.getFriendlyName on its alias with the other two arguments null. A null product yields
 * null, so callers must cope with a null label.
 */
package com.rensatec.buzz.model.utils;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.ReverseMortgage;

public class SavingsInsuranceUtils {

  public static String getFriendlyName(Euroterm euroterm) {
    String friendlyName = null;
    // Null input skips both lookups and returns the initial null, so no getter is ever called on a
    // missing product.
    if (euroterm != null) {
      friendlyName = euroterm.getName();
      // TextUtils.isEmpty treats null and "" alike, so a blank name also triggers the alias
      // fallback.
      if (TextUtils.isEmpty(friendlyName)) {
        friendlyName = Tools.getFriendlyName(euroterm.getAlias(), null, null);
      }
    }
    return friendlyName;
  }

  public static String getFriendlyName(Gbp gbp) {
    String friendlyName = null;
    if (gbp != null) {
      friendlyName = gbp.getName();
      if (TextUtils.isEmpty(friendlyName)) {
        friendlyName = Tools.getFriendlyName(gbp.getAlias(), null, null);
      }
    }
    return friendlyName;
  }

  public static String getFriendlyName(Issp issp) {
    String friendlyName = null;
    if (issp != null) {
      friendlyName = issp.getName();
      if (TextUtils.isEmpty(friendlyName)) {
        friendlyName = Tools.getFriendlyName(issp.getAlias(), null, null);
      }
    }
    return friendlyName;
  }

  public static String getFriendlyName(Annuity annuity) {
    String friendlyName = null;
    if (annuity != null) {
      friendlyName = annuity.getName();
      if (TextUtils.isEmpty(friendlyName)) {
        friendlyName = Tools.getFriendlyName(annuity.getAlias(), null, null);
      }
    }
    return friendlyName;
  }

  public static String getFriendlyName(ReverseMortgage reverseMortgage) {
    String friendlyName = null;
    if (reverseMortgage != null) {
      friendlyName = reverseMortgage.getName();
      if (TextUtils.isEmpty(friendlyName)) {
        friendlyName = Tools.getFriendlyName(reverseMortgage.getAlias(), null, null);
      }
    }
    return friendlyName;
  }
}
