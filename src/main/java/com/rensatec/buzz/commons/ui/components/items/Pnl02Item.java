/*
 * Binds a two-row label-and-amount panel to either a Family balance or a ReverseMortgage. Each
 * setData first gets a ViewHolder from constructViewHolder, which caches the four child views in
 * the view's tag and resets every row to visible with the default minimum height; only then are
 * the texts written. Because of that reset, a recycled view that showed a Family, whose second row
 * is hidden, shows both rows again once bound to a ReverseMortgage. canManageView recognizes a
 * view only after a setData call has stored the holder as its tag.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.ReverseMortgage;

public class Pnl02Item extends BaseItem {

  public static final String TAG = Pnl02Item.class.getName();

  protected Pnl02Item() {
  }

  public static View inflateView(Context context, ViewGroup parent) {
    return inflateView(context, parent, TAG, R.layout.item_pnl02);
  }

  public static void setData(View view, Family family) {
    if (view == null) {
      return;
    }
    ViewHolder holder = constructViewHolder(view);

    Context context = view.getContext();
    Resources resources = (context != null) ? context.getResources() : null;
    // This runs after constructViewHolder, so the subhome minimum height replaces the default one
    // that initialize just set; with no Context or Resources the height falls back to 0.
    int minHeightResId = R.dimen.pnl02_min_height_subhome;
    view.setMinimumHeight(((resources != null) ? resources.getDimensionPixelSize(minHeightResId)
        : 0));

    if (family != null) {
      String balanceDescription = family.getBalanceDescription();
      String currency = family.getCurrency();
      String balance = Tools.formatAmount(family.getBalance(), currency);

      holder.text01TextView.setText(balanceDescription);
      holder.amount01TextView.setDecimal(balance);
      // Family uses only the first row; the second row is hidden here and made visible again by
      // initialize on the next bind of this view.
      holder.text02TextView.setVisibility(View.GONE);
      holder.amount02TextView.setVisibility(View.GONE);
    }
  }

  public static void setData(View view, ReverseMortgage reverseMortgage) {
    ViewHolder holder = constructViewHolder(view);

    if (reverseMortgage != null) {
      String currency = reverseMortgage.getCurrency();
      String loanAmount = Tools.formatAmount("", currency);
      String insurancePremium = Tools.formatAmount(reverseMortgage.getInsurancePremium(), currency);

      holder.amount01TextView.setDecimal(loanAmount);
      holder.amount02TextView.setDecimal(insurancePremium);
    }

    // Both labels are set whether or not reverseMortgage is null, so a null model leaves the
    // amount views as they were, under fresh labels.
    holder.text01TextView.setText(R.string.loan_amount);
    holder.text02TextView.setText(R.string.insurance_premium_annuity);
  }

  public static boolean canManageView(View view) {
    return ((view != null) && (view.getTag() instanceof ViewHolder));
  }

  /**
   * Looks the four child views up and keeps them in the view's tag, so findViewById is skipped on
   * later calls while the tag still holds the holder. initialize runs on every call, whichever
   * branch was taken, so each bind starts from the same visible state.
   */
  private static ViewHolder constructViewHolder(View view) {
    ViewHolder holder;

    if (view.getTag() instanceof ViewHolder) {
      holder = (ViewHolder) view.getTag();
    } else {
      holder = new ViewHolder();

      holder.text01TextView = (CustomTextView) view.findViewById(R.id.text01TextView);
      holder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);

      holder.text02TextView = (CustomTextView) view.findViewById(R.id.text02TextView);
      holder.amount02TextView = (DecimalTextView) view.findViewById(R.id.amount02TextView);

      view.setTag(holder);
    }

    holder.initialize(view);

    return holder;
  }

  static class ViewHolder {

    CustomTextView text01TextView;
    CustomTextView text02TextView;
    DecimalTextView amount01TextView;
    DecimalTextView amount02TextView;

    private void initialize(View view) {
      if (view != null) {
        Context context = view.getContext();
        Resources resources = (context != null) ? context.getResources() : null;
        view.setMinimumHeight(((resources != null) ? resources.getDimensionPixelSize(
            R.dimen.pnl02_min_height)
            : 0));
      }

      if (text01TextView != null) {
        text01TextView.setVisibility(View.VISIBLE);
      }
      if (amount01TextView != null) {
        amount01TextView.setVisibility(View.VISIBLE);
      }
      if (text02TextView != null) {
        text02TextView.setVisibility(View.VISIBLE);
      }
      if (amount02TextView != null) {
        amount02TextView.setVisibility(View.VISIBLE);
      }
    }
  }
}
