/*
 * Collects an identity document as a type chosen from a spinner plus a number typed in a text
 * field, and reports the two joined as the unit's current value. The field and spinner helpers
 * call updateDocument and updateIdentity. Each stores its own part and rebuilds the joined value
 * from both, so either part may change first. Opening the unit focuses the field and forces the
 * keyboard open; closing it hides the keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class UserCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.identitySpinner)
    private CustomSpinner identitySpinner;

    @Restore
    @ViewById(R.id.documentEditText)
    private CustomEditText documentEditText;

    /**
     * Latest values from the spinner and the field; each stays null until its first callback.
     */
    private String typeIdentity;
    private String document;

    private EnrollmentProcess.DocumentEvent documentEvent;

    public UserCollapsibleUnit(int id, BaseFragment fragment, boolean optional) {
        super(id, fragment, optional);
    }

    /**
     * A maxLength of zero or less builds no length filter. The spinner is set up only when a
     * context is available.
     */
    public void onFormViewCreated(String resourceLabel, String currency, List<String> identityList,
            int maxLength, EnrollmentProcess.DocumentEvent documentEvent) {
        super.onFormViewCreated(resourceLabel, currency);
        Context context = getContext();

        InputFilter[] inputFiltersDocument = null;
        if (maxLength > 0) {
            InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
            inputFiltersDocument = new InputFilter[]{inputFilter};
        }

        documentEditTextHelper.setup(documentEditText, inputFiltersDocument);

        if (context != null) {
            TextCollectionSpinnerAdapter prefixAdapter = new TextCollectionSpinnerAdapter(context);
            identitySpinnerHelper.setup(identitySpinner, prefixAdapter, identityList);
        }
        documentEditTextHelper.setup(documentEditText, null);
    }

    /**
     * Marks the field and the whole unit as in error; clearErrors undoes both.
     */
    public void showDocumentError() {
        documentEditTextHelper.showError();
        showError();
    }

    public void showTypeIdentityError() {
        identitySpinnerHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        documentEditTextHelper.clearError();
        identitySpinnerHelper.clearError();
        clearError();
    }

    private final CustomEditTextHelper documentEditTextHelper = new CustomEditTextHelper() {

        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            updateDocument(text);
        }
    };

    private final CustomSpinnerHelper<String> identitySpinnerHelper =
            new CustomSpinnerHelper<String>() {

                @Override
                protected void onSetup() {
                    //do nothing
                }

                @Override
                protected void onValueSelected(String option) {
                    updateIdentity(option);
                }
            };

    /**
     * Prefixes the document with the identity type when one is set: type "V" and document
     * "12345678" give "V12345678". Without a type, the value is the document alone. The same
     * string is passed as both arguments of setCurrentValue.
     */
    private void updateDocument(String newDocument) {
        this.document = newDocument;
        String value = newDocument;
        if (!TextUtils.isEmpty(typeIdentity)) {
            value = typeIdentity.concat(value);
        }
        setCurrentValue(value, value);
    }

    /**
     * Starts from the new type, or "" when it is empty, and appends the stored document if there
     * is one: type "E" with no document gives "E", and no type with no document gives "".
     */
    private void updateIdentity(String newIdentity) {
        this.typeIdentity = newIdentity;
        String value = "";
        if (!TextUtils.isEmpty(newIdentity)) {
            value = this.typeIdentity;
        }
        if (!TextUtils.isEmpty(document)) {
            value = value.concat(document);
        }
        setCurrentValue(value, value);
    }

    @Override
    protected void onCollapsibleToggle() {

    }

    /**
     * Created with the unit, so posted tasks run on the looper of the thread that built it.
     */
    private Handler handler = new Handler();

    /**
     * Focus and keyboard are posted rather than run at once, so they happen after the current
     * message has been handled. Both are skipped when there is no fragment.
     */
    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    documentEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    /**
     * Hides the keyboard before the base class handles the closing.
     */
    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    public String getTypeIdentity() {
        return typeIdentity;
    }

    public String getDocument() {
        return document;
    }
}
