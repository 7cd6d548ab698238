/*
 * Fills contact list rows from three kinds of data: a Contact, a Country, or a ContactWrapper that
 * pairs a contact with a product. The Contact and Country variants write only the title and hide
 * the subtitle, while the wrapper variant writes the contact name as title and, for a bank account
 * or card product, that product's friendly name as subtitle. canManageView compares the row's tag
 * with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Country;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;

public class ContactItem extends BaseItem {

    public static final String TAG = "ContactItem";

    private ContactItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_contact);
    }

    public static void setData(final View view, Contact contact) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        CustomTextView subtitle1TextView = (CustomTextView) view.findViewById(R.id.subtitle1TextView);


        /**
         * Hide the subtitle to change the size of the text on
         * the component because the title always will have one line
         */
        subtitle1TextView.setVisibility(View.GONE);

        // The subtitle is hidden before this check, so even a null contact leaves the row with no
        // subtitle and its title unchanged.
        if (contact != null) {
            String name = contact.getAlias();
            // isEmpty covers both a null and a zero-length alias, so either one falls back to the
            // contact's name.
            if (TextUtils.isEmpty(name)) {
                name = contact.getName();
            }
            titleTextView.setText(name);
        }

    }

    /**
     *
     * Set the contact's country on the view
     */
    public static void setData(final View view, Country country) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        CustomTextView subtitle1TextView = (CustomTextView) view.findViewById(R.id.subtitle1TextView);


        /**
         * Hide the subtitle to change the size of the text on
         * the component because the title always will have one line
         */
        subtitle1TextView.setVisibility(View.GONE);

        if (country != null) {
            String name = country.getCountryName();

            titleTextView.setText(name);
        }
    }

    /**
     * This variant does not change the subtitle's visibility, so a reused row keeps whatever
     * visibility it had.
     */
    public static void setData(final View view, ContactWrapper contact) {
        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        CustomTextView subtitle1TextView = (CustomTextView) view.findViewById(R.id.subtitle1TextView);

        titleTextView.setText(contact.getContact().getName());


        Product product = contact.getProduct();

        // instanceof is false for a null product, so a null product, or one that is neither a bank
        // account nor a card, leaves the subtitle text as it was.
        if (product instanceof BankAccount) {
            BankAccount bankAccount = (BankAccount) product;
            subtitle1TextView.setText(BankAccountUtils.getFriendlyName(bankAccount));
        } else if (product instanceof Card) {
            Card card = (Card) product;
            subtitle1TextView.setText(CardUtils.getFriendlyName(card));
        }
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

    /**
     * Holder pairing a contact with the product chosen for it; the setData overload above reads
     * both.
     */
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
}
