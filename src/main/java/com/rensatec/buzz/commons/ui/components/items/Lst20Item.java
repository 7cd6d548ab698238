/*
 * Binds a list row in one of two forms. One is an attached file, showing its name and its size in
 * kilobytes. The other is a frequent contact, showing a title and a detail line formatted by
 * contact type. Both forms wire two image buttons that report MODIFY_BUTTON or DELETE_BUTTON
 * through OnImageClickListener, together with the file id or the Contact object. A ViewHolder
 * caches two text views and two images in the row's tag, and ContactWrapper pairs a contact with
 * the product whose id is used for other-bank cards.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;

public class Lst20Item extends BaseItem {

    /**
     * Button codes passed as the first argument of OnImageClickListener: imageView01 sends
     * MODIFY_BUTTON and imageView02 sends DELETE_BUTTON.
     */
    public static final int MODIFY_BUTTON = 0;
    public static final int DELETE_BUTTON = 1;
    public static final String TAG = "ContactItem";

    private Lst20Item() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_lst20);
    }

    /**
     * v must be non-null. A null file sets both texts to null and makes both buttons report a null
     * id.
     */
    public static void setData(View v, AssociatedFile file, final OnImageClickListener listener) {
        ViewHolder vh = constructViewHolder(v);
        String id = file != null ? file.getId() : null;
        String name = file != null ? file.getName() : null;
        Double size = file != null ? file.getSize() : null;
        // The size is truncated, not rounded: 2.7 becomes "2 Kb" and 0.4 becomes "0 Kb". A null
        // size leaves the line empty.
        String contactCode = size != null ? size.intValue() + " Kb" : null;
        vh.textView01.setText(name);
        vh.textView02.setText(contactCode);
        final String _id = id;
        vh.imageView01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(MODIFY_BUTTON, _id);
                }
            }
        });
        vh.imageView02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(DELETE_BUTTON, _id);
                }
            }
        });
    }

    /**
     * v, contactWrapper and its contact must be non-null. The title and detail views are looked up
     * directly rather than through the holder, which caches only textView01, textView02 and the
     * two images.
     */
    public static void setData(View v, final ContactWrapper contactWrapper, final OnImageClickListener listener) {
        ViewHolder vh = constructViewHolder(v);
        CustomTextView mainTextView = (CustomTextView) v.findViewById(R.id.titleTextView);
        CustomTextView detailTextView = (CustomTextView) v.findViewById(R.id.subtitle1TextView);

        // The detail line depends on the code type. Transfer contacts show the id through
        // BankAccountUtils.getFormattedAccount with 4 and a space. Third-party cards show the id
        // as a formatted PAN. Other-bank cards format the wrapped product's id instead, so the
        // product must be set. The three types listed last go through Tools.formatPhoneNumberVE.
        // Any other type, or a null type, shows the raw id.
        if (contactWrapper.getContact().getCodeType() != null) {
            String codeType = contactWrapper.getContact().getCodeType();
            if (codeType.equals(Contact.ContactType.TRANSFER.getCode())) {
                detailTextView.setText(BankAccountUtils.getFormattedAccount(contactWrapper.getContact().getId(), 4, " "));
            } else if (codeType.equals(Contact.ContactType.CARD_THIRD.getCode())) {
                detailTextView.setText(CardUtils.formatCleanPANNumberNew(contactWrapper.getContact().getId()));
            } else if (codeType.equals(Contact.ContactType.CARD_OTHER_BANK.getCode())) {
                detailTextView.setText(CardUtils.formatCleanPANNumberNew(contactWrapper.getProduct().getProductId()));
            } else if (codeType.equals(Contact.ContactType.CANTV.getCode()) ||
                    codeType.equals(Contact.ContactType.MOVISTAR_RECHARGE.getCode()) ||
                    codeType.equals(Contact.ContactType.DIGITEL.getCode())) {
                detailTextView.setText(Tools.formatPhoneNumberVE(contactWrapper.getContact().getId()));
            } else {
                detailTextView.setText(contactWrapper.getContact().getId());
            }


        } else {
            detailTextView.setText(contactWrapper.getContact().getId());
        }

        // The alias wins; a null or empty alias falls back to the contact's name.
        String title = contactWrapper.getContact().getAlias();
        if (TextUtils.isEmpty(title)) {
            title = contactWrapper.getContact().getName();
            mainTextView.setText(title);
        } else {
            mainTextView.setText(title);
        }


        vh.imageView01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The Contact is read from the wrapper at click time, so replacing the
                    // wrapper's contact after binding changes what the listener receives.
                    listener.onImageClick(MODIFY_BUTTON, contactWrapper.getContact());
                }
            }
        });
        vh.imageView02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(DELETE_BUTTON, contactWrapper.getContact());
                }
            }
        });

        // With frequents disabled, both buttons are hidden. Nothing in this class sets them back
        // to VISIBLE.
        if (!Constants.ENABLE_FREQUENTS) {
            vh.imageView01.setVisibility(View.GONE);
            vh.imageView02.setVisibility(View.GONE);
        }
    }

    /**
     * View must be non-null. This matches a plain TAG string, or the holder that
     * constructViewHolder puts in its place.
     */
    public static boolean canManageView(View view) {
        return TAG.equals(view.getTag()) || view.getTag() instanceof ViewHolder;
    }

    //
    // Private methods
    //
    private static ViewHolder constructViewHolder(View convertView) {
        // convertView must be non-null. A tag that is not a holder, such as the TAG string, is
        // replaced by a new holder.
        ViewHolder holder = convertView.getTag() instanceof ViewHolder ? ((ViewHolder) convertView.getTag()) : null;
        if (holder == null) {
            holder = new ViewHolder();
            holder.textView01 = (CustomTextView) convertView.findViewById(R.id.textView01);
            holder.textView02 = (CustomTextView) convertView.findViewById(R.id.textView02);
            holder.imageView01 = (ImageView) convertView.findViewById(R.id.imageView01);
            holder.imageView02 = (ImageView) convertView.findViewById(R.id.imageView02);
            convertView.setTag(holder);
        }
        return holder;
    }

    //
    // Inner classes
    //
    static class ViewHolder {

        CustomTextView textView01;
        CustomTextView textView02;
        ImageView imageView01;
        ImageView imageView02;
    }

    public static class ContactWrapper {

        private Contact contact;
        private Product product;

        public Product getProduct() {
            return product;
        }

        public void setProduct(Product product) {
            this.product = product;
        }

        public Contact getContact() {
            return contact;
        }

        public void setContact(Contact contact) {
            this.contact = contact;
        }
    }

    public interface OnImageClickListener {

        /**
         * Called with the file id from the AssociatedFile overload of setData.
         */
        void onImageClick(int buttonCode, String id);

        /**
         * Called with the wrapped Contact from the ContactWrapper overload of setData.
         * Implementers must provide both methods.
         */
        void onImageClick(int buttonCode, Contact contact);
    }
}
