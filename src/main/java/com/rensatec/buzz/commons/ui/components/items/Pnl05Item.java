/*
 * Binds a bank account movement row: its type description, formatted amount, free-text description
 * and an icon chosen from the movement's type code. Child views are found by id on each call, and
 * canManageView accepts a view only when its tag is a String equal to TAG, the fully qualified
 * class name.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccountMovement;

public class Pnl05Item extends BaseItem {

  public static final String TAG = Pnl05Item.class.getName();

  protected Pnl05Item() {
  }

  public static View inflateView(Context context, ViewGroup parent) {
    return inflateView(context, parent, TAG, R.layout.item_pnl05);
  }

  public static void setData(View view, BankAccountMovement movement) {
    CustomTextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
    DecimalTextView textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
    CustomTextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

    // A null movement writes nothing, so a reused row keeps the texts and icon from its previous
    // bind.
    if (movement != null) {
      String type = movement.getTypeDescription();
      String amount = Tools.formatAmount(movement.getAmount(), movement.getCurrency());
      String description = movement.getDescription();

      textView01.setText(type);
      textView02.setDecimal(amount);
      textView03.setText(description);
      // The icon resource comes from BankAccountMovement's mapping of the type code and replaces
      // whatever image the row showed before.
      int resId = BankAccountMovement.getIconResourceIdForTypeCode(movement.getTypeCode());
      imageView.setImageResource(resId);
    }
  }

  public static boolean canManageView(View view) {
    Object tag = view.getTag();
    return TAG.equals(tag);
  }
}
