/*
 * Runs a collapsible form unit for an email address and its confirmation, each edited through a
 * CustomEditTextHelper. Text changes update the email and emailConfirmation fields. The shared
 * updateEmail sets the unit's value only when both fields are non-empty, and it derives the title
 * from the email through a Tools helper. Opening the unit focuses the email field and forces the
 * keyboard when the field is editable; closing the unit hides the keyboard. Toggling re-reads both
 * fields.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class EmailCollapsibleUnit extends BaseCollapsibleUnit {

    private Handler handler = new Handler();

    @Restore
    @ViewById(R.id.emailEditText)
    private CustomEditText emailEditText;
    @Restore
    @ViewById(R.id.emailConfirmationEditText)
    private CustomEditText emailConfirmationEditText;
    @Restore
    @ViewById(R.id.mssg01)
    private View mssg01;
    private String email;
    private String emailConfirmation;

    /**
     * After updateEmail runs, the raw text is set as both value and title and replaces what
     * updateEmail set, so while the user types here the value follows this field even if the
     * confirmation is empty.
     */
    private CustomEditTextHelper emailEditTextHelper = new CustomEditTextHelper(){

        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            updateEmail(text);
            setCurrentValue(text, text);
        }
    };

    private CustomEditTextHelper emailConfirmationEditTextHelper = new CustomEditTextHelper(){

        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            updateEmailConfirmation(text);
        }
    };

    public EmailCollapsibleUnit(int infoId, BaseFragment fragment) {
        this(infoId, fragment,true);
    }

    public EmailCollapsibleUnit(int infoId, BaseFragment fragment, boolean optional) {
        super(infoId, fragment, optional);
    }

    /**
     * The helpers are bound here, so this must run before the longer overload sets text and hints;
     * the message view is hidden when its text is empty.
     */
    public void onFormViewCreated(String format, String title, String mssg01Text){
        super.onFormViewCreated(format, title);

        emailEditTextHelper.setup(emailEditText, null);
        emailConfirmationEditTextHelper.setup(emailConfirmationEditText, null);

        if(mssg01 != null){
            if(TextUtils.isEmpty(mssg01Text)){
                mssg01.setVisibility(View.GONE);
            }else{
                Mssg01Item.setData(mssg01, mssg01Text);
            }
        }
    }

    /**
     * Both fields get the same email, so a preset address already counts as confirmed; the unit's
     * value is set only when that email is non-empty.
     */
    public void onFormViewCreated(String format, String title, String mssg01Text,String email, String emailHint,String confirmationHint,boolean editable) {
        onFormViewCreated(format, title, mssg01Text);

        emailEditTextHelper.setText(email);
        emailConfirmationEditTextHelper.setText(email);
        emailEditTextHelper.setHint(emailHint);
        emailConfirmationEditTextHelper.setHint(confirmationHint);

        setEditable(editable);

        if(!TextUtils.isEmpty(email)){
            setCurrentValue(email, email);
        }
    }

    public String getEmail() {
        return email;
    }

    public String getEmailConfirmation() {
        return emailConfirmation;
    }

    public void updateEmail(String emailT){
        this.email = emailT;
        updateEmail();
    }

    public void updateEmailConfirmation(String emailConfirmationT){
        this.emailConfirmation = emailConfirmationT;
        updateEmail();
    }

    /**
     * The value requires both fields to be non-empty, and their contents are not compared here;
     * for example, an email with an empty confirmation gives a null value and title.
     */
    private void updateEmail(){
        String value = null;
        String title = null;
        if(!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.emailConfirmation)){
            value = this.email;
            title = Tools.obfuscatePhone(value);
        }
        setCurrentValue(value, title);
    }

    /**
     * A non-editable unit cannot be opened.
     */
    public void setEditable(boolean editable){
        collapsibleComponent.setCollapsibleComponentOpeningBlocked(!editable);
    }

    public void showEmailError(){
        emailEditTextHelper.showError();
        showError();
    }

    public void showEmailConfirmationError(){
        emailConfirmationEditTextHelper.showError();
        showError();
    }

    public void showAllErrors(){
        emailEditTextHelper.showError();
        emailConfirmationEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        emailEditTextHelper.clearError();
        emailConfirmationEditTextHelper.clearError();
        clearError();
    }

    /**
     * The confirmation is processed last, so after a toggle the value follows updateEmail's
     * both-non-empty rule, without the raw-text override from the email listener.
     */
    private void updateEmailFromEditTexts(){
        String emailT = emailEditTextHelper.getText();
        updateEmail(emailT);

        emailT = emailConfirmationEditTextHelper.getText();
        updateEmailConfirmation(emailT);
    }

    @Override
    protected void onCollapsibleToggle() {
        updateEmailFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            handler.post(new Runnable() {// posted so the focus lands on the email field once it is shown
                @Override
                public void run() {
                    // Only an editable email field takes focus and gets the forced keyboard.
                    boolean editable = emailEditTextHelper.isEditable();
                    if (editable) {
                        emailEditTextHelper.requestFocus();
                        fragment.openKeyboardForced();
                    }
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is closed before the base class handles the closing.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    public void setEmailEditText(String emailEditT){
        emailEditText.setText(emailEditT);
    }

    public void setEmailConfirmationEditText(String emailConfirmationEditT){
        emailConfirmationEditText.setText(emailConfirmationEditT);
    }
}
