/*
 * Collects a beneficiary name, an identity type chosen from a spinner of strings, and a document
 * number into three fields read back by the getters. Each view is driven by its own helper, whose
 * change callback writes the matching field; only the name is also passed to setCurrentValue as
 * the unit's shown value. Opening the unit focuses the name field and forces the keyboard open,
 * and closing it hides the keyboard. Errors are shown per view, and clearing resets all three
 * helpers and the base unit together.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class BeneficiaryCollapsibleUnit extends BaseCollapsibleUnit {

  @ViewById(R.id.beneficiaryEditText)
  @Restore
  private CustomEditText beneficiaryEditText;
  @ViewById(R.id.identitySpinner)
  @Restore
  private CustomSpinner identitySpinner;
  @ViewById(R.id.documentEditText)
  @Restore
  private CustomEditText documentEditText;
  private String beneficiary;
  private String typeIdentity;
  private String document;

  /**
   * Bound to the looper of the thread that constructs the unit; notifyOpen posts its focus work
   * here.
   */
  private Handler handler = new Handler();

  private CustomEditTextHelper beneficiaryEditTextHelper = new CustomEditTextHelper() {
    @Override
    protected void onSetup() {
    }

    @Override
    protected void onTextChanged(String etValue) {
      updateBeneficiary(etValue);
    }
  };
  private CustomEditTextHelper documentEditTextHelper = new CustomEditTextHelper() {
    @Override
    protected void onSetup() {
    }

    @Override
    protected void onTextChanged(String etValue) {
      updateDocument(etValue);
    }
  };
  private CustomSpinnerHelper<String> identitySpinnerHelper = new CustomSpinnerHelper<String>() {
    @Override
    protected void onSetup() {
    }

    @Override
    protected void onValueSelected(String value) {
      updateIdentity(value);
    }
  };


  public BeneficiaryCollapsibleUnit(int fragmentId, BaseFragment fragment, boolean collapsed) {
    super(fragmentId, fragment, collapsed);
  }

  /**
   * filterLenght caps the document field's length, and zero or less leaves it uncapped; for
   * example 8 allows at most eight characters. The spinner is set up only when a context exists,
   * while both edit texts are set up regardless.
   */
  public void onFormViewCreated(String title, String detailTitle, List<String> values,
                                int filterLenght) {
    super.onFormViewCreated(title, detailTitle);

    Context context = getContext();
    if (context != null) {
      TextCollectionSpinnerAdapter adapter = new TextCollectionSpinnerAdapter(context);
      identitySpinnerHelper.setup(identitySpinner, adapter, values);
    }

    InputFilter[] filters = null;
    if (filterLenght > 0) {
      InputFilter filter = new InputFilter.LengthFilter(filterLenght);
      filters = new InputFilter[]{filter};
    }

    // A null filter array is passed when no length cap applies; the name field always gets null.
    documentEditTextHelper.setup(documentEditText, filters);

    beneficiaryEditTextHelper.setup(beneficiaryEditText, null);
  }

  public void showBeneficiaryError() {
    beneficiaryEditTextHelper.showError();
    showError();
  }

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
    beneficiaryEditTextHelper.clearError();
    documentEditTextHelper.clearError();
    identitySpinnerHelper.clearError();
    clearError();
  }

  private void updateBeneficiary(String value) {
    beneficiary = value;
    // The name serves as both the raw value and its shown text.
    setCurrentValue(value, value);
  }

  private void updateDocument(String value) {
    // The document is stored but not shown as the unit's value.
    document = value;
  }

  private void updateIdentity(String value) {
    // The identity type is stored but not shown as the unit's value.
    typeIdentity = value;
  }

  @Override
  protected void onCollapsibleToggle() {
  }

  @Override
  protected void notifyOpen() {
    // Focus and keyboard are posted rather than run at once, so they run after super.notifyOpen
    // below and the rest of the current message.
    if (fragment != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          beneficiaryEditText.requestFocus();
          fragment.openKeyboardForced();
        }
      });
    }
    super.notifyOpen();
  }

  @Override
  protected void notifyClosing() {
    if (fragment != null) {
      // The keyboard is closed before the base closing notification runs.
      fragment.closeKeyboard();
    }
    super.notifyClosing();
  }

  public String getBeneficiary() {
    return beneficiary;
  }

  public String getTypeIdentity() {
    return typeIdentity;
  }

  public String getDocument() {
    return document;
  }
}
