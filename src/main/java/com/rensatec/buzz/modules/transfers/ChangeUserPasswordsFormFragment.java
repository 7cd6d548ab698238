/*
 * Drives a password-change form for either the access password or the operation password, as
 * chosen by the process's password type. onCreate builds three input units (current password, new
 * password with confirmation, and a special key). onFormViewCreated sizes them from lengths
 * configured in the session and wires the accept button. On accept, the fields are copied into the
 * process and validated, with per-field errors shown on failure; otherwise the process runs its
 * operation. A notification from one of three update operations then stores the result and opens
 * the summary screen, and a help callback opens a web page in WebViewActivity.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.CurrentPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.NewPassword3CollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OldPasswordCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.public_area.EnrollmentHelpDialogFragment;
import com.rensatec.buzz.modules.security.ChangeUserPasswordsSummaryFragment;
import com.rensatec.buzz.modules.security.operations.UpdateClientAccessPasswordJsonOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientAccessPasswordXmlOperation;
import com.rensatec.buzz.modules.security.operations.UpdateClientTransactionPasswordJsonOperation;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.startup.WebViewActivity;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

/**
 * Typed on ChangeUserPasswordsProcess, so getProcess() returns that process. Implements the click
 * listener for the accept button and the help callback used by the new-password unit.
 */
public class ChangeUserPasswordsFormFragment extends
        BaseOperationFormFragment<ChangeUserPasswordsProcess> implements
        View.OnClickListener, EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked {

	/**
	 * Returned by getFragmentTag and used as the prefix for the unit tags below.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.transfers.ChangeUserPasswordsFormFragment";

    /**
     * Passed both to the current-password unit and to the old-password unit in onFormViewCreated,
     * so those two units share this tag.
     */
    public static final String SOURCE_UNIT_TAG = TAG + "."
            + "Source";

    public static final String DESTINATION_UNIT_TAG = TAG + "."
            + "Destination";

    /**
     * The three units are created in onCreate and handed to super.onCreate, so they are null until
     * onCreate has run.
     */
    private CurrentPasswordCollapsibleUnit sourceCollapsibleUnit;

    private NewPassword3CollapsibleUnit destinationCollapsibleUnit;

    private OldPasswordCollapsibleUnit oldPasswordCollapsibleUnit;

    /**
     * Bound from the layout by annotation; its click listener is attached only in
     * onFormViewCreated.
     */
    @ViewById(R.id.acceptButton)
    @Restore
    private CustomButton acceptButton;

    /**
     * Cached in onFormViewCreated and read by validateFields; if it stays null, or holds another
     * type, validation returns false without showing any message.
     */
    private ChangeUserPasswordsProcess.PasswordType passwordType;
    /**
     * Cleared in onCreate and filled in onResume only when a session user exists; otherwise
     * tracing sends nulls.
     */
    private String taggerUser;
	private String taggerProfile;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_change_user_password;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * Picks the title from the process's password type; returns null when there is no process, no
     * type, or a type other than the two handled.
     */
    @Override
    public String getTitle(Resources resources) {
        String retorno = null;
        ChangeUserPasswordsProcess process = getProcess();

        if (process != null) {
            ChangeUserPasswordsProcess.PasswordType tipoClave = process.getPasswordType();

            if (tipoClave != null) {
                if (tipoClave == ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD) {
                    retorno = getString(R.string.change_access_password);
                } else if (tipoClave == ChangeUserPasswordsProcess.PasswordType.OPERATION_PASSWORD) {
                    retorno = getString(R.string.change_transaction_password);
                }
            }
        }

        return retorno;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The units are built first because super.onCreate receives them; the new-password unit gets
     * this fragment passed twice, as both of its last two arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        sourceCollapsibleUnit = new CurrentPasswordCollapsibleUnit(
                R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new NewPassword3CollapsibleUnit(
                R.id.destinationCollapsibleComponent, this, this);
        oldPasswordCollapsibleUnit = new OldPasswordCollapsibleUnit(
                R.id.oldPinCollapsibleComponent, this);
        
        super.onCreate(savedInstanceState, sourceCollapsibleUnit,
                destinationCollapsibleUnit, oldPasswordCollapsibleUnit);
        taggerUser = null;
        taggerProfile = null;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		// Breadcrumb path sent to tracing on every resume, together with the client number and
		// profile code when available.
		ArrayList<String> pathData = new ArrayList<String>();
		pathData.add("inicio");
		pathData.add("login");
		pathData.add("area personal");
		pathData.add("seguridad");
		pathData.add("cambiar clave de acceso");
		Session session = this.getSession();
		if(session != null && session.getSessionUser() != null) {
			taggerUser = session.getSessionUser().getClientNumber();
			taggerProfile = session.getSessionUser().getCodeProfile();
		}
		
		ToolsTracing.sendState(pathData, taggerUser, taggerProfile);
	}

    @Override
    public void onFormViewCreated() {
        ChangeUserPasswordsProcess process = getProcess();
        Session session = getSession();
        // Stays 0 when the process or session is missing or the type is neither handled value; a
        // null configured length is also turned into 0, so the units always receive a non-null
        // Integer.
        Integer longitudClave = 0;
        // Unlike longitudClave, this is not defaulted and may be null, either when there is no
        // session or when the session returns null; it is passed as-is to the old-password unit.
        Integer maxPasswordLength = session != null ? session.getConfiguredMaxLengthSpecialKey() : null;

        if (process != null && session != null) {
            passwordType = process.getPasswordType();

            if (passwordType == ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD) {
                session.getConfiguredAccessPasswordDescription();
                longitudClave = session
                        .getConfiguredMaxLengthAccessPassword();

                if (longitudClave == null) {
                    longitudClave = Integer.valueOf(0);
                }

            } else if (passwordType == ChangeUserPasswordsProcess.PasswordType.OPERATION_PASSWORD) {
                session.getConfiguredTransactionPasswordDescription();
                longitudClave = session
                        .getConfiguredMaxLengthTransactionPassword();

                if (longitudClave == null) {
                    longitudClave = Integer.valueOf(0);
                }
            }
        }

        // The current and new password units get the same maximum length, e.g. a configured access
        // maximum of 8 limits both to 8.
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(
                    R.string.current_password_title), longitudClave,
                    getString(R.string.current_password));
        }

        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
                    getString(R.string.new_password), longitudClave,
                    getString(R.string.new_password), getString(R.string.new_password_confirmation),
                    getString(R.string.message_change_password_length));
        }
        
        if (oldPasswordCollapsibleUnit != null) {
        	// The special-key field is sized from the special-key maximum, not from the password
        	// length used above.
        	oldPasswordCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(
                    R.string.special_key), maxPasswordLength, getString(
                    R.string.special_key), null);
        }

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; tracing and the operation run only after validation
        // succeeds.
        if (v == acceptButton) {

            if (validateFields()) {
            	ToolsTracing.sendOperationStepAction(1, "paso1:clave acceso", "operaciones;operaciones:cambio clave de acceso");
            	invokeOperation();
            }
        }
    }

    /**
     * Pushes the current field values into the process and then asks it to validate for the cached
     * type. OK returns true; any other result is shown through the matching error method and
     * returns false.
     */
    private boolean validateFields() {
        boolean retorno = false;
        ChangeUserPasswordsProcess process = getProcess();

        if (process != null) {
            setProcessData(process);

			if (passwordType == ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD) {
				ChangeUserPasswordsProcess.ChangePasswordValidationResult resultado = process
						.validateAccessPassword(getSession());
				if (resultado == ChangeUserPasswordsProcess.ChangePasswordValidationResult.OK) {
					retorno = true;
				} else {
					showErrorAccessPassword(resultado);
				}

			} else if (passwordType == ChangeUserPasswordsProcess.PasswordType.OPERATION_PASSWORD) {
				ChangeUserPasswordsProcess.ChangePasswordValidationResult resultado = process
						.validateOperationPassword(getSession());
				if (resultado == ChangeUserPasswordsProcess.ChangePasswordValidationResult.OK) {
					retorno = true;
				} else {
					showErrorOperationPassword(resultado);
				}
			}
		}

        return retorno;
    }

    /**
     * Reads the four field values and stores them on the process. Does nothing if the process or
     * either of the first two units is null, so validation then sees whatever values were set
     * before.
     */
    private void setProcessData(ChangeUserPasswordsProcess process) {
        if (process != null && sourceCollapsibleUnit != null
                && destinationCollapsibleUnit != null) {
            String currentPassword = sourceCollapsibleUnit.getCurrentPassword();
            String newPassword = destinationCollapsibleUnit.getNewPassword();
            String newPasswordConfirmation = destinationCollapsibleUnit
                    .getNewPasswordConfirmation();
            String specialKeyPass = oldPasswordCollapsibleUnit.getOldPassword();

            process.setCurrentPassword(currentPassword);
            process.setNewPassword(newPassword);
            process.setNewPasswordConfirmation(newPasswordConfirmation);
            process.setSpecialKeyPass(specialKeyPass);
        }
    }
    

    /**
     * Builds access-password messages from session lengths, with null limits replaced by 0. For
     * example, a null maximum update length formats INVALID_NEW_PASSWORD as a minimum of 0. Each
     * case both shows a message and marks the offending unit.
     */
    private void showErrorAccessPassword(ChangeUserPasswordsProcess.ChangePasswordValidationResult result) {
    	Session session = this.getSession();
    	if(session != null) {
    		Integer minNewPasswordChapLength = session.getConfiguredMinLengthUpdateAccessPassword();
        	Integer maxNewPasswordChapLength = session.getConfiguredMaxLengthUpdateAccessPassword();
        	Integer maxNewPasswordAlphaLength = maxNewPasswordChapLength != null? maxNewPasswordChapLength : 0;
        	 
        	Integer minOldPasswordChapLength = session.getConfiguredMinLengthAccessPassword();
        	Integer minOldPasswordAlphaLength = minOldPasswordChapLength != null? minOldPasswordChapLength : 0;
        	Integer maxOldPasswordChapLength = session.getConfiguredMaxLengthAccessPassword();
        	Integer maxOldPasswordAlphaLength = maxOldPasswordChapLength != null? maxOldPasswordChapLength : 0;
        	
            switch (result) {
            case MISSING_CURRENT_PASSWORD:

                showErrorMessage(null, getString(R.string.lg018));
                sourceCollapsibleUnit.showCurrentPasswordError();
                break;
            case INVALID_CURRENT_PASSWORD:
                // Current-password errors use the configured access-password minimum and maximum,
                // not the update limits.
                showErrorMessage(null, getString(
                    R.string.transaction_password_validation,
                    minOldPasswordAlphaLength, maxOldPasswordAlphaLength));

                sourceCollapsibleUnit.showCurrentPasswordError();

                break;
            case MISSING_NEW_PASSWORD:
                showErrorMessage(null, getString(R.string.new_password_access_msg));
                destinationCollapsibleUnit.showNewPasswordError();
                break;
            case INVALID_NEW_PASSWORD:
                showErrorMessage(null,
                        getString(R.string.access_password_min_lenght, maxNewPasswordAlphaLength));
                destinationCollapsibleUnit.showNewPasswordError();
                break;
            case MISSING_NEW_PASSWORD_CONFIRMATION:
                showErrorMessage(null, getString(R.string.new_password_access_confirmation_msg));
                destinationCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            case NEW_PASSWORDS_NOT_MATCH:
                showErrorMessage(null, getString(R.string.new_password_access_not_match));
                // A mismatch or a repeated old password marks both new-password fields, since
                // either one may be wrong.
                destinationCollapsibleUnit.showAllErrors();
                break;
            case PASSWORDS_EQUALS:
                showErrorMessage(null, getString(R.string.password_equals));
                destinationCollapsibleUnit.showAllErrors();
                break;
            case MISSING_OLD_PASSWORD:
                oldPasswordCollapsibleUnit.showOldPasswordError();
                showErrorMessage(null, getString(R.string.error_empty_unlock_special_key));
                break;
            case INVALID_OLD_PASSWORD_LENTGH:
                oldPasswordCollapsibleUnit.showOldPasswordError();
                // This case formats the raw session value for the minimum special-key length,
                // which is not defaulted to 0 like the other limits.
                String errorMessage = getString(R.string.error_minimum_length_old_special_key,session.getConfiguredMinLengthSpecialKey());
                showErrorMessage(null, errorMessage);

                break;
          // Results not listed here, including OK, show nothing.
          default:;
            }
        }
    }

    /**
     * Operation-password messages use only the configured minimum transaction length, with null
     * treated as 0. The special-key results are not handled here, so they fall to default and show
     * nothing.
     */
    private void showErrorOperationPassword(ChangeUserPasswordsProcess.ChangePasswordValidationResult result) {
        Session session = this.getSession();

        if (session != null) {
            Integer minTransactionPasswordLength = session
                    .getConfiguredMinLengthTransactionPassword();
            minTransactionPasswordLength = minTransactionPasswordLength != null ? minTransactionPasswordLength
                    : Integer.valueOf(0);

            switch (result) {
            case MISSING_CURRENT_PASSWORD:

                showErrorMessage(null, getString(R.string.lg018));
                sourceCollapsibleUnit.showCurrentPasswordError();
                break;
            // Both this case and INVALID_NEW_PASSWORD format their messages with the same minimum,
            // e.g. 6 when the session is configured with 6.
            case INVALID_CURRENT_PASSWORD:
                showErrorMessage(null, getString(
                        R.string.transaction_password_validation,
                        minTransactionPasswordLength));

                sourceCollapsibleUnit.showCurrentPasswordError();

                break;
            case MISSING_NEW_PASSWORD:
                showErrorMessage(null, getString(R.string.new_password_access_msg));
                destinationCollapsibleUnit.showNewPasswordError();
                break;
            case INVALID_NEW_PASSWORD:
                showErrorMessage(
                        null,
                        getString(R.string.transaction_new_password_validation,
                                minTransactionPasswordLength));
                destinationCollapsibleUnit.showNewPasswordError();
                break;
            case MISSING_NEW_PASSWORD_CONFIRMATION:
                showErrorMessage(null, getString(R.string.new_password_access_confirmation_msg));
                destinationCollapsibleUnit.showNewPasswordConfirmationError();
                break;
            case NEW_PASSWORDS_NOT_MATCH:
                showErrorMessage(null, getString(R.string.new_password_access_not_match));
                destinationCollapsibleUnit.showAllErrors();
                break;
            case PASSWORDS_EQUALS:
                showErrorMessage(null, getString(R.string.password_equals));
                destinationCollapsibleUnit.showAllErrors();
                break;
            default:;
            }
        }
    }

    /**
     * The progress indicator shown here is hidden in onNotificationPosted when a response arrives;
     * with no process, nothing is shown or invoked.
     */
    private void invokeOperation() {
        ChangeUserPasswordsProcess process = getProcess();

        if (process != null) {
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String type, Object source) {
        hideProgressIndicator();


        // Each branch follows the same steps: extract the parsed response, check its concrete
        // type, reset the current operation, and let processResponse run the runnable that stores
        // the result and continues.
        if (UpdateClientAccessPasswordJsonOperation.OPERATION_ID.equals(type)) {
            final JSONParser document = JSONParserResponse.getJSONParser(source);

            if (document instanceof UpdateClientAccessPasswordJsonOperation) {
                final UpdateClientAccessPasswordJsonOperation response = (UpdateClientAccessPasswordJsonOperation) document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        Result result = response.getResult();
                        ChangeUserPasswordsProcess process = getProcess();

                        if (process != null) {
                            process.setOperationResult(result);
                        }

                        continueOperation();
                    }
                }, false);
            }

        } else if (UpdateClientAccessPasswordXmlOperation.OPERATION_ID.equals(type)) {
            // Unlike the JSON branches, this one needs a process before calling processResponse;
            // with no process, the response is neither reset nor processed.
            final DocumentParser document = DocumentParserResponse.getDocumentParser(source);

            if (document instanceof UpdateClientAccessPasswordXmlOperation) {
                final ChangeUserPasswordsProcess process = getProcess();

                if (process != null) {
                    final UpdateClientAccessPasswordXmlOperation response = (UpdateClientAccessPasswordXmlOperation) document;

                    resetCurrentOperation(response);

                    processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            process.setOperationResult(response.getResult());
                            continueOperation();
                        }
                    }, false);
                }
            }
        } else if (UpdateClientTransactionPasswordJsonOperation.OPERATION_ID.equals(type)) {
            final JSONParser document = JSONParserResponse.getJSONParser(source);

            // The operation-password update follows the same path as the access JSON branch,
            // ending in the same summary screen.
            if (document instanceof UpdateClientTransactionPasswordJsonOperation) {
                final UpdateClientTransactionPasswordJsonOperation response = (UpdateClientTransactionPasswordJsonOperation) document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        Result result = response.getResult();
                        ChangeUserPasswordsProcess process = getProcess();

                        if (process != null) {
                            process.setOperationResult(result);
                        }

                        continueOperation();
                    }
                }, false);
            }
        }
    }

    /**
     * Closes the keyboard before navigating; the summary fragment receives only the process id.
     */
    private void continueOperation() {
        closeKeyboard();

        ChangeUserPasswordsProcess process = getProcess();
        if (process != null) {
            navigateToFragment(ChangeUserPasswordsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onEnrollmentHelpButtonClicked() {
        Session session = getSession();
        Context context = getActivity();
        String helpUrl;

        if (session != null && context != null) {
            helpUrl = session.getConfiguredHelpPassword();

            Intent webViewActivity = new Intent(context, WebViewActivity.class);
            // The extras are keyed by literal strings, which must match the names WebViewActivity
            // reads.
            webViewActivity.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE",
                    getString(R.string.information_related));
            webViewActivity.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", helpUrl);
            startActivity(webViewActivity);
        }
    }
}
