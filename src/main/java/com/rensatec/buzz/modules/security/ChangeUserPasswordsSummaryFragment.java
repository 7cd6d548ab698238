/*
 * Shows the outcome of a password change or forgotten-password reset. onViewCreated passes the
 * process result to processResultMessage, picks a message by password type (session literals for
 * access and transaction passwords, a string resource for a forgotten password), sends tracking
 * paths for the access and forgotten cases, and fills the result item with that message and a
 * success icon. getTitle maps the same password type to a title, and the close button calls
 * closeOperation. Every update-on-close flag returns false.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class ChangeUserPasswordsSummaryFragment extends BaseSummaryFragment<ChangeUserPasswordsProcess> implements View
    .OnClickListener {
  public static final String TAG = "com.rensatec.buzz.modules.transfers.ChangeUserPasswordSummaryFragment";

  /**
   * Filled through Mdl14Item.setData with the message and icon.
   */
  @ViewById(R.id.mdl24Item) private View mdl24Item;
  @ViewById(R.id.closeButton) private CustomButton closeButton;

  public static ChangeUserPasswordsSummaryFragment newInstance(String processId) {
    return newInstance(ChangeUserPasswordsSummaryFragment.class, processId);
  }

  @Override protected int onCreateViewId() {
    return R.layout.fragment_change_user_passwords_summary;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ChangeUserPasswordsProcess process = getProcess();

    // Without a process no result is shown, but the close button is still wired below.
    if (process != null) {

      Result result = process.getOperationResult();

      processResultMessage(result);

      String message = null;

      // Access password: sends the tracking path from inicio through cambiar clave de acceso to
      // confirm, then reads the message from the session's "security" literals.
      if (process.getPasswordType() == ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD) {
        Session session = this.getSession();

        ArrayList<String> lista = new ArrayList<String>();
        lista.add("inicio");
        lista.add("login");
        lista.add("area personal");
        lista.add("seguridad");
        lista.add("cambiar clave de acceso");
        lista.add("confirm");

        ToolsTracing.sendDate(lista, session);

        message = Tools.getStringLiteral(getSession(), "security", "accessPasswordChanged");
      } else if (process.getPasswordType() == ChangeUserPasswordsProcess.PasswordType.OPERATION_PASSWORD) {
        message = Tools.getStringLiteral(getSession(), "security", "transactionPasswordChanged");
      } else if (process.getPasswordType() == ChangeUserPasswordsProcess.PasswordType.FORGOT_PASSWORD) {
        message = getString(R.string.password_changed_summary);

        Session session = this.getSession();

        ArrayList<String> lista = new ArrayList<String>();
        lista.add("inicio");
        lista.add("login");
        lista.add("olvido de contrasena");
        lista.add("confirm");

        ToolsTracing.sendDate(lista, session);
      }

      // A type matching none of the three branches leaves the message null and it is passed as is;
      // step 7 is then sent with the same label for every type.
      Mdl14Item.setData(mdl24Item, message, R.drawable.ic_clave_exito_xl);
      ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:cambio clave de acceso");
    }


    if (closeButton != null) {
      closeButton.setOnClickListener(this);
    }
  }

  @Override public boolean hasRightOptionsItems() {
    return true;
  }

  /**
   * Each of these flags returns false, so closing this summary requests no refresh of data,
   * checkbooks, frequent services, transfers or cards.
   */
  @Override public boolean requiresUpdateDataOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateDataCheckBookOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateFrequentServicesOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateFrequentTransfersOnClose() {
    return false;
  }

  @Override public boolean requiresUpdateFrequentCardsOnClose() {
    return false;
  }

  /**
   * Returns null when there is no process, no password type, or a type not handled here.
   */
  @Override public String getTitle(Resources resources) {
    String result = null;

    ChangeUserPasswordsProcess process = getProcess();

    if (process != null) {
      ChangeUserPasswordsProcess.PasswordType passwordType = process.getPasswordType();

      if (passwordType != null) {
        if (passwordType == ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD) {
          result = getString(R.string.change_access_password);
        } else if (passwordType == ChangeUserPasswordsProcess.PasswordType.OPERATION_PASSWORD) {
          result = getString(R.string.change_transaction_password);
        } else if (passwordType == ChangeUserPasswordsProcess.PasswordType.FORGOT_PASSWORD) {
          result = getString(R.string.forgot_password);
        }
      }
    }

    return result;
  }

  @Override public String getFragmentTag() {
    return TAG;
  }

  @Override public void onClick(View view) {
    // Only the close button is handled, delegating to the inherited closeOperation.
    if (view == closeButton) {
      closeOperation();
    }
  }
}
