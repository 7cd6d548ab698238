/*
 * Runs one banking operation per screen. Each static invoke method records a tracing action (most
 * do), creates a process object, stores the process id in a fragment argument bundle, and starts
 * this activity with an OperationType ordinal. onCreate turns that ordinal back into a constant,
 * and newAppRootFragment builds the root form fragment from it. While the operation runs, the
 * fragment on top of the stack decides the action bar title, back icon and right-side items.
 * Closing goes through closeOperation, closeFragmentWithConfirmation or finish, which stop the top
 * fragment's process when there is one and set result code 1780 for summary and special-key
 * screens.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.base.BaseSummaryFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.base.IBaseProcess;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.NavigationInvokeMobileCash;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.cards.ActivateCardFormFragment;
import com.rensatec.buzz.modules.cards.AssignPinCardFormFragment;
import com.rensatec.buzz.modules.cards.CardLimitsFormFragment;
import com.rensatec.buzz.modules.cards.UpdateCardPinFormFragment;
import com.rensatec.buzz.modules.cards.UpdateCardPinTDCFormFragment;
import com.rensatec.buzz.modules.cards.processes.ActivateCardProcess;
import com.rensatec.buzz.modules.cards.processes.AssignPinCardProcess;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess;
import com.rensatec.buzz.modules.check_book.ActivatedCheckBookFormFragment;
import com.rensatec.buzz.modules.check_book.CheckbookRequestFormFragment;
import com.rensatec.buzz.modules.check_book.ShapeCheckFormFragment;
import com.rensatec.buzz.modules.check_book.SuspendCheckBookConfirmationFragment;
import com.rensatec.buzz.modules.check_book.SuspendCheckBookFormFragment;
import com.rensatec.buzz.modules.check_book.SuspendCheckFormFragment;
import com.rensatec.buzz.modules.check_book.processes.ActivatedCheckBookProcess;
import com.rensatec.buzz.modules.check_book.processes.CheckbookRequestProcess;
import com.rensatec.buzz.modules.check_book.processes.ShapeCheckProcess;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckBookProcess;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckProcess;
import com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.AddFrequentMovistarRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.AddFrequentPaymentEDCFormFragment;
import com.rensatec.buzz.modules.frequents.AddFrequentPaymentExternalCardFormFragment;
import com.rensatec.buzz.modules.frequents.CreateFrequentCantvFormFragment;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdCardFormFragment;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferDivisasFormFragment;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferFormFragment;
import com.rensatec.buzz.modules.frequents.MobileCashAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.MovilnetAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.MovistarAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.TransferOtherAccountsAddFrequentsFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentCantvFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentDigitelRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentEDCPaymentFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentMovistarRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentPaymentExternalCardFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdCardFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferDivisasFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateFrequentsTransferOtherAccountsFragment;
import com.rensatec.buzz.modules.frequents.UpdateMobileCashFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateMovilnetPospaidFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.UpdateMovistarPospaidFrequentsFormFragment;
import com.rensatec.buzz.modules.lci.PaymentLciFormFragment;
import com.rensatec.buzz.modules.lci.TransferOfConsumptionLciFormFragment;
import com.rensatec.buzz.modules.lci.operations.RetrieveConsultationTransferLciXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciXmlOperation;
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.rensatec.buzz.modules.personal_area.ContactExecutiveFormFragment;
import com.rensatec.buzz.modules.personal_area.ManageProvinetLimitsFormFragment;
import com.rensatec.buzz.modules.personal_area.ProvitextoFragment;
import com.rensatec.buzz.modules.personal_area.ReservationRoomsFormFragment;
import com.rensatec.buzz.modules.personal_area.processes.ContactExecutiveProcess;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;
import com.rensatec.buzz.modules.personal_area.processes.ProvitextoProcess;
import com.rensatec.buzz.modules.personal_area.processes.ReservationRoomsVIPProcess;
import com.rensatec.buzz.modules.public_area.EnrollmentFormFragment;
import com.rensatec.buzz.modules.public_area.EnrollmentPreFormFragment;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.security.BaseDigitalKeyFragment;
import com.rensatec.buzz.modules.security.BaseSpecialKeyFragment;
import com.rensatec.buzz.modules.security.CreateSpecialKeyFormFragment;
import com.rensatec.buzz.modules.security.ForgotPasswordFormFragment;
import com.rensatec.buzz.modules.security.ListPendingCardsExpireFormFragment;
import com.rensatec.buzz.modules.security.SpecialKeyCancelOrdenMobileCashFromSearchFragment;
import com.rensatec.buzz.modules.security.SpecialKeyCancelOrderMobileCashFragment;
import com.rensatec.buzz.modules.security.UnlockSpecialKeyFormFragment;
import com.rensatec.buzz.modules.security.UpdateSpecialKeyFormFragment;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.security.processes.CreateSpecialKeyProcess;
import com.rensatec.buzz.modules.security.processes.ListPendingCardsExpireProcess;
import com.rensatec.buzz.modules.security.processes.UnlockSpecialKeyProcess;
import com.rensatec.buzz.modules.security.processes.UpdateSpecialKeyProcess;
import com.rensatec.buzz.modules.service_payments.CantvPaymentFormFragment;
import com.rensatec.buzz.modules.service_payments.DigitelRechargeFormFragment;
import com.rensatec.buzz.modules.service_payments.MovistarRechargeFormFragment;
import com.rensatec.buzz.modules.service_payments.PaymentEDCFormFragment;
import com.rensatec.buzz.modules.service_payments.PaymentPosMovilnetFormFragment;
import com.rensatec.buzz.modules.service_payments.PostpaidMovistarFormFragment;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.processes.BlockCardProcess;
import com.rensatec.buzz.modules.transfers.processes.ContributionToFundProcess;
import com.rensatec.buzz.modules.transfers.processes.CreateAccountTransferNotificationProcess;
import com.rensatec.buzz.modules.transfers.processes.CreateContactProcess;
import com.rensatec.buzz.modules.transfers.processes.CustomPaymentProcess;
import com.rensatec.buzz.modules.transfers.processes.DeleteReceiptProcess;
import com.rensatec.buzz.modules.transfers.processes.DischargeCardProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileRechargeProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentToOwnCardProcess;
import com.rensatec.buzz.modules.transfers.processes.PrepaidAndVirtualCardChargeProcess;
import com.rensatec.buzz.modules.transfers.processes.ReturnsPaymentCardsOtherBanksProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferAccountToCardProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToAccountProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToCardProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment;
import com.rensatec.buzz.modules.trust_fund.LoanTrustFundFormFragment;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * One instance hosts a single operation. opType and fragmentBundle come only from the launching
 * intent and are not changed after onCreate. Everything else this class decides, such as the
 * title, back icon, close behaviour and result code, is read from whichever fragment is currently
 * on top.
 */
public class OperationActivity extends BaseNavigableActivity {

	/**
	 * Intent extra key for the OperationType ordinal. It is prefixed with the class name, so it
	 * cannot clash with extras stored under plain keys such as PROCESS, which
	 * getIntent(BaseSpecialKeyFragment) adds to the same intent.
	 */
	public static final String PARAM_OPERATION_TYPE = OperationActivity.class.getName()+".PARAM_OPERATION_TYPE";
	/**
	 * Intent extra key for the Bundle that becomes the root fragment's arguments. Every factory in
	 * this class fills it through the form fragment's loadBundleFromArguments with the new process
	 * id.
	 */
	public static final String PARAMS_FRAGMENT = OperationActivity.class.getName()+".PARAMS_FRAGMENT";
	/**
	 * Set once in onCreate from the ordinal extra and read by newAppRootFragment. It stays null if
	 * onCreate throws before the assignment.
	 */
	private OperationType opType;
	/**
	 * Null when the launching extras have no PARAMS_FRAGMENT entry. In that case
	 * Fragment.instantiate receives null arguments.
	 */
	private Bundle fragmentBundle;
	
	/**
	 * Default for the ordinal lookup. Enum ordinals start at 0, so -1 can only mean the extra is
	 * absent.
	 */
	private static final int NO_OPERATION_TYPE = -1; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bottom-to-top entry transition is set before super.onCreate. finish sets the
		// matching bottom-to-top exit transition.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation);
		
		// Collects the three malformed cases (no intent, no extras, no ordinal) so that one
		// exception is thrown at the end with the same message for each.
		boolean throwError = false;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// getInt returns -1 when the key is missing. Example: an intent from
				// TRANSFER_BETWEEN_ACCOUNTS.invokeTransfer carries ordinal 3, and values()[3]
				// below is TRANSFER_BETWEEN_ACCOUNTS again.
				int opTypeInt = b.getInt(PARAM_OPERATION_TYPE, NO_OPERATION_TYPE);
				if (opTypeInt == NO_OPERATION_TYPE) {
					throwError = true;
				} else {
					// Only -1 is screened out. Any other value outside 0 to values().length - 1
					// makes this array lookup throw ArrayIndexOutOfBoundsException instead of
					// OperationTypeNotDefinedException.
					opType = OperationType.values()[opTypeInt];
				}
				
				// Read whether or not the ordinal was valid. getBundle returns null when the key
				// is absent.
				fragmentBundle = b.getBundle(PARAMS_FRAGMENT);
			} else {
				throwError = true;
			}
		} else {
			throwError = true;
		}
		
		// Thrown after setContentView. Being a RuntimeException, it leaves onCreate and stops the
		// activity, so a malformed launch never reaches newAppRootFragment with a null opType.
		if (throwError) {
			throw new OperationTypeNotDefinedException("Operation type not defined or malformed");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Live-data collection restarts after the base class resumes, and onPause stops it before
		// the base class pauses, keeping the two calls mirrored around the visible period.
		ToolsTracing.collectLiveData();
	}
	
	@Override
	protected void onPause() {
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	public void finish() {
		BaseProcess process;
		BaseFragment topFragment = getTopFragment();
		// A process is stopped only when the top fragment implements IBaseProcess and returns a
		// non-null process. Any other top fragment leaves whatever process exists untouched.
		if (topFragment instanceof IBaseProcess) {
			IBaseProcess processFragment = (IBaseProcess) topFragment;
			process = processFragment.getProcess();
			if (process != null) {
				process.stop(this);
			}
        }
		// A summary screen receives its close callback, and the activity reports result code 1780
		// with no data intent.
		if(topFragment instanceof BaseSummaryFragment){
			BaseSummaryFragment summaryFragment = (BaseSummaryFragment) topFragment;
			summaryFragment.onOperationActivityClose();
			super.setResult(1780);
		}else if(topFragment instanceof BaseSpecialKeyFragment){
			
				BaseSpecialKeyFragment summaryFragment = (BaseSpecialKeyFragment) topFragment;
				 // This call registers the fragment's process with the session and writes its id
				 // into the PROCESS extra of the launching intent. It runs for every special-key
				 // fragment, including the cancel-from-search one, even when the result is not
				 // set.
				 Intent i = getIntent(summaryFragment);
				// Only the cancel-from-search fragment skips setResult. The caller then gets
				// whatever result was set earlier, or RESULT_CANCELED if none was.
				if (!(summaryFragment instanceof SpecialKeyCancelOrdenMobileCashFromSearchFragment)){
					super.setResult(1780, i);
				}
		}
		// The exit transition is overridden right after super.finish, which is when Android
		// applies a pending transition for a closing activity.
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}
	
	
	@NonNull
	public Intent getIntent(BaseSpecialKeyFragment summaryFragment) {
		Intent i = getIntent();
		    getSession().registerProcess(summaryFragment.getProcess());
			i.putExtra("PROCESS", summaryFragment.getProcess().getId());
		return i;
	}
	
	@Override
	protected int getBackDrawableIconId() {
		BaseFragment topFragment = getTopFragment();
		if (topFragment instanceof IBaseNavigable) {
			IBaseNavigable topNavigable = (IBaseNavigable) topFragment;
			return topNavigable.getBackDrawableIconId();
		}
		
		return R.drawable.icon_nav01_icn1_w;
	}

	@Override
	protected String getStringTitle() {
		BaseFragment topFragment = getTopFragment();
		if (topFragment instanceof IBaseNavigable) {
			IBaseNavigable topNavigable = (IBaseNavigable) topFragment;
			return topNavigable.getStringTitle();
		}
		
		return null;
	}

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
	}

	@Override
	public void onLoginCanceled() {
		
	}
	
	@Override
	public BaseFragment newAppRootFragment() {
		// Builds the root fragment from the class name on opType, passing fragmentBundle as its
		// arguments. opType is assigned only in onCreate, so this must not run before it.
		// Fragment.instantiate throws if the class cannot be loaded or has no public no-argument
		// constructor.
		Fragment f = Fragment.instantiate(this, opType.getClazzName(), fragmentBundle);
		// A class that loads but is not a BaseFragment yields null here instead of a
		// ClassCastException at the return.
		if (f instanceof BaseFragment) {
			f = (BaseFragment)f;
		} else {
			f = null;
		}
		
		return (BaseFragment)f;
	}

	@Override
	protected int getIdRootFragmentContainer() {
		return R.id.rootLayout;
	}

	@Override
	public boolean hasRightOptionsItems() {
		BaseFragment topFragment = getTopFragment();
		// When no fragment is on top yet, the activity still reports right-side items, so the
		// close button can appear before the root fragment is added. After that, the top fragment
		// decides.
		return topFragment == null || topFragment.hasRightOptionsItems();
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu optionMenu = new OptionMenu();
		// 781659 is the only id that onActionBarItemClicked checks. If this value changes without
		// the check there, taps on the close button fall through to the base class.
		optionMenu.newMenuItem(781659).
				title(getString(R.string.close)).
				order(Integer.MAX_VALUE).
				icon(R.drawable.icon_icn_t_iconlib_g14);
		return optionMenu;
	}
	
	@Override
	protected OptionMenu getContextualOptionsMenu() {
		// No contextual menu or view is offered, and onContextualOptionTouched does nothing
		// either.
		return null;
	}

	@Override
	protected View getContextualOptionsView() {
		return null;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
		// Handles the close button. Because && binds tighter than ||, the test below reads as
		// "neither digital-key nor special-key, or cancel-from-search". Example: a special-key
		// fragment other than cancel-from-search makes both halves false and only pops one step.
		// The cancel-from-search fragment makes the second half true whatever its other types, so
		// it takes the close path.
		if (optionMenuItem.getId()==781659){
			BaseFragment myFragment = getTopFragment();
			if((!(myFragment instanceof BaseDigitalKeyFragment))
					&& !(myFragment instanceof BaseSpecialKeyFragment) || 
					myFragment instanceof SpecialKeyCancelOrdenMobileCashFromSearchFragment){
				// Both card validation screens (plain and Divisas) step back one fragment instead
				// of closing the whole operation.
				if (myFragment instanceof CardValidationFormFragment){
					popBackStack();
				} else {
					if (myFragment instanceof CardValidationFormFragmentDivisas){
						popBackStack();
					} else {
						// Any other top fragment closes through closeOperation, which may still
						// ask for confirmation or refresh data instead of finishing at once.
						closeOperation();
					}
				}
			} else {
				// Digital-key and special-key screens, except cancel-from-search, return to the
				// previous fragment on the stack.
				popBackStack();
			}
		} else {
			// Ids other than the close item are left to the base class.
			super.onActionBarItemClicked(optionMenuItem);
		}			
	}
	
	/**
	 * Decides how to leave the operation. A top fragment implementing IConfirmationClose wins over
	 * every other rule, even if it is also a summary fragment. For a summary fragment, only the
	 * first required refresh runs, checked in this order: data, check book, frequent services,
	 * frequent transfers, frequent cards. None of those refresh branches calls finish here. The
	 * activity finishes directly only when no refresh is required or the top fragment is not a
	 * summary.
	 */
	public void closeOperation(){
		BaseFragment fragment = getTopFragment();
		if (fragment instanceof IConfirmationClose) {
			closeFragmentWithConfirmation((IConfirmationClose)fragment);
		} else {
			if(fragment instanceof BaseSummaryFragment){
				BaseSummaryFragment summaryFragment = (BaseSummaryFragment)fragment;
				if(summaryFragment.requiresUpdateDataOnClose()){
					if (summaryFragment instanceof BlockCardSummaryFragment){
						// After a card block, the session's pending-cards flag is cleared before
						// the general data refresh starts.
						getSession().setHasPendingCardsData(false);
					}
                    summaryFragment.updateData();
                } else if (summaryFragment.requiresUpdateDataCheckBookOnClose()) {
					summaryFragment.updateDataCheckBook();
				} else if (summaryFragment.requiresUpdateFrequentServicesOnClose()) {
					summaryFragment.updateDataFrequentServices();
				} else if (summaryFragment.requiresUpdateFrequentTransfersOnClose()) {
					summaryFragment.updateDataFrequentTransfers();
				} else if (summaryFragment.requiresUpdateFrequentCardsOnClose()) {
					summaryFragment.updateDataFrequentCards();
				} else {
                    finish();
				}
			}else{
				finish();
			}
		}
	}
	
	/**
	 * Closes a fragment that controls its own closing. With confirmation it shows a yes/no dialog.
	 * Without it, the fragment is closed at once. On both paths onClosing runs before finish,
	 * while the fragment is still on top, so finish's process stop and result logic still see it.
	 */
	private void closeFragmentWithConfirmation(final IConfirmationClose fragment) {
		if (fragment.requiresConfirmationOnClose()) {
			  BuzzAlertDialogFragment.newInstance(getString(R.string.warning),
					  				    getString(R.string.exit_confirmation),
					  				    getString(R.string.yes),
					  				    getString(R.string.no),
					  				    new DialogClickedButton() {
					  				    	@Override
					  				    	public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int clickedButton,	View v) {
					  				    		// Every button dismisses the dialog before anything
					  				    		// else happens.
					  				    		buzzAlertDialogFragment.dismiss();
					  				    		// Only the positive button runs onClosing and finishes.
					  				    		// Any other button just dismisses the dialog and the
					  				    		// operation stays open.
					  				    		if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON) {
					  				    			fragment.onClosing();
					  				    			OperationActivity.this.finish();
					  				    		}
					  				    	}
					  				    }).show(getSupportFragmentManager(), 
					  				    		    "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
		} else {
			fragment.onClosing();
			finish();
		}
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
		
		
	}
	
	@Override
	protected void addFragmentToStackWithAnimations(BaseFragment fragment,
			String tag, boolean addToBackStack, int anim1, int anim2, int anim3,
			int anim4) {
		super.addFragmentToStackWithAnimations(fragment, tag, addToBackStack, anim1, anim2,
				anim3, anim4);
		// After each fragment add, the left side of the action bar is rebuilt, so the back icon
		// that getBackDrawableIconId takes from the top fragment matches the new top fragment.
		invalidateLeftOptionsMenu();
	}
	
	@Override
	public void onBackPressed() {
		// The application gets the first chance at the back key. When it handles the key, or when
		// it is null, nothing else happens.
		BuzzApplication application = getBuzzApplication();
		if (application != null && !application.handleBackPressed()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager != null) {
				// At the root of the stack, back never finishes the activity by itself. Only an
				// IConfirmationClose fragment is closed, through the confirmation path, and any
				// other root fragment ignores the key.
				if (fragmentManager.getBackStackEntryCount() == 0) {
					BaseFragment fragment = getTopFragment();
					if (fragment instanceof IConfirmationClose) {
						closeFragmentWithConfirmation((IConfirmationClose)fragment);
					}
				} else {
					// With entries on the back stack, the base behaviour pops one of them.
					super.onBackPressed();
				}
			}
		}
	}

	
	/**
	 * Starts a transfer between own accounts. Like most factories here, it records a tracing
	 * action, creates the process from the caller's values, stores the process id in a new bundle,
	 * and launches this activity with the TRANSFER_BETWEEN_ACCOUNTS ordinal. The process exists
	 * before startActivity, so its id is ready to go into the fragment arguments.
	 */
	public static void invokeTransferToOwnAccounts(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:transferencia+entre mis cuentas", false);
		
		Bundle bundle = new Bundle();
        TransferToOwnAccountsProcess process;
        process = TransferToOwnAccountsProcess.newInstance(activity,
        												   sourceAccountId,
        									               destinationAccountId,
        									               amount,
        									               currency,
        									               subject);
        // The navigation flag is set on the process before the activity starts, so it is in place
        // by the time the form fragment is created.
        process.navigateToNextFragment(navigateToNextFragment);

        TransferToOwnAccountsFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.TRANSFER_BETWEEN_ACCOUNTS.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Divisas variant of the own-accounts transfer, with its own process and form fragment,
	 * launched as TRANSFER_BETWEEN_ACCOUNTS_DIVISAS. It sends the same tracing label as the plain
	 * version.
	 */
	public static void invokeTransferToOwnAccountsDivisas(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:transferencia+entre mis cuentas", false);
		
		Bundle bundle = new Bundle();
		TransferToOwnAccountsDivisasProcess process;
		process = TransferToOwnAccountsDivisasProcess.newInstance(activity,
												   sourceAccountId,
									               destinationAccountId,
									               amount,
									               currency,
									               subject);
		process.navigateToNextFragment(navigateToNextFragment);

		TransferToOwnAccountsDivisasFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.TRANSFER_BETWEEN_ACCOUNTS_DIVISAS.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Contribution transfer with the same parameters as the own-accounts transfer, its own tracing
	 * label, and TRANSFER_CONTRIBUTIONS.
	 */
	public static void invokeTransferToContributions(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:donacion", false);
		
		Bundle bundle = new Bundle();
        TransferToContributionsProcess process;
        process = TransferToContributionsProcess.newInstance(activity,
        												     sourceAccountId,
        												     destinationAccountId,
        												     amount,
        									                 currency,
        									                 subject);
        
        
        process.navigateToNextFragment(navigateToNextFragment);

        TransferToContributionsFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.TRANSFER_CONTRIBUTIONS.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Sends no tracing action, and the process receives only the activity. The navigation flag is
	 * still set before launching as RETURNS_PAYMENT.
	 */
	public static void invokeReturnsPaymentCardsOtherBanks(Activity activity, boolean navigateToNextFragment) {
		
		Bundle bundle = new Bundle();
		ReturnsPaymentCardsOtherBanksProcess process;
        process = ReturnsPaymentCardsOtherBanksProcess.newInstance(activity);
        
        process.navigateToNextFragment(navigateToNextFragment);

        ReturnsPaymentCardsOtherBanksFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.RETURNS_PAYMENT.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Card payment to another bank. No destination is passed, only source, amount, currency and
	 * subject. Launched as PAYMENT_OTHER_BANKS_CARDS.
	 */
	public static void invokePaymentOtherBanksCard(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:pagos+tarjeta a otros bancos", false);
		
		Bundle bundle = new Bundle();
		PaymentOtherBanksCardProcess process;
        process = PaymentOtherBanksCardProcess.newInstance(activity,
        												   sourceAccountId,
        									               amount,
        									               currency,
        									               subject);        
        
        process.navigateToNextFragment(navigateToNextFragment);

        PaymentOtherBanksCardFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.PAYMENT_OTHER_BANKS_CARDS.invokeTransfer(activity, bundle);
	}

    /**
     * Check-book activation receives a CheckBook object in the beneficiaryAccount slot rather than
     * an id string. Launched as ACTIVATED_CHECK_BOOK.
     */
    public static void invokeActivatedCheckBook(Activity activity, boolean navigateToNextFragment,
                                              String sourceAccountId, CheckBook beneficiaryAccount,
                                              Double amount, String currency, String subject) {

        ToolsTracing.sendInitOperationAction("operaciones;operaciones:activar chequera", false);
        Bundle bundle = new Bundle();
        ActivatedCheckBookProcess process;
        process = ActivatedCheckBookProcess.newInstance(activity,
                                                        sourceAccountId,
                                                        beneficiaryAccount,
                                                        amount,
                                                        currency,
                                                        subject);

        process.navigateToNextFragment(navigateToNextFragment);
        ActivatedCheckBookFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.ACTIVATED_CHECK_BOOK.invokeTransfer(activity, bundle);
    }

    /**
     * Transfer to another bank's account. The destination is given by number and name. A marker
     * line is printed to standard output before the tracing action.
     */
    public static void invokeTransferToOtherAccounts(Activity activity, boolean navigateToNextFragment,
			String sourceAccountId, String destinationAccountNumber, String destinationAccountName,
			Double amount, String currency, String subject) {
	
        System.out.println("============= Operation invoke other =============");
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:transferencia+a otros bancos", false);
		Bundle bundle = new Bundle();
        TransferToOtherAccountsProcess process;
        process = TransferToOtherAccountsProcess.newInstance(activity,
        																sourceAccountId,
        									                    destinationAccountNumber,
        									                    destinationAccountName,
                                                                amount,
        									                    currency,
        									                    subject);        
        
        process.navigateToNextFragment(navigateToNextFragment);

        TransferToOtherAccountsFormFragment.
			loadBundleFromArguments(bundle, 
									process.getId());
        OperationType.TRANSFER_TO_OTHER_ACCOUNTS.
			invokeTransfer(activity, 
                           bundle);

    }
	
	/**
	 * Third-party account transfer. It adds the destination email to number and name, and launches
	 * as TRANSFER_THIRD_PARTY_ACCOUNTS.
	 */
	public static void invokeTransferThirdPartyAccounts(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountNumber, 
			String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:transferencia+a cuentas de otros clientes bbva",
				false);
		
		Bundle bundle = new Bundle();
        TransferThirdPartyAccountsProcess process;
        process = TransferThirdPartyAccountsProcess.newInstance(activity,
        																sourceAccountId,
        									                    		destinationAccountNumber,
        									                    		destinationAccountName,
        									                    		destinationAccountEmail,
        									                    		amount,
        									                    		currency,
        									                    		subject);        
        
        process.navigateToNextFragment(navigateToNextFragment);

        TransferThirdPartyAccountsFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.TRANSFER_THIRD_PARTY_ACCOUNTS.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Divisas variant with the same parameters and the same tracing label as the plain third-party
	 * transfer. Launched as TRANSFER_THIRD_PARTY_ACCOUNTS_DIVISAS.
	 */
	public static void invokeTransferThirdPartyAccountsDivisas(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountNumber, 
			String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:transferencia+a cuentas de otros clientes bbva",
				false);
		
		Bundle bundle = new Bundle();
		TransferThirdPartyAccountsDivisasProcess process;
        process = TransferThirdPartyAccountsDivisasProcess.newInstance(activity,
        																sourceAccountId,
        									                    		destinationAccountNumber,
        									                    		destinationAccountName,
        									                    		destinationAccountEmail,
        									                    		amount,
        									                    		currency,
        									                    		subject);        
        
        process.navigateToNextFragment(navigateToNextFragment);

        TransferThirdPartyAccountsDivisasFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.TRANSFER_THIRD_PARTY_ACCOUNTS_DIVISAS.invokeTransfer(activity, bundle);
	}
	
	/**
	 * Takes the same destination fields as the third-party transfer, but uses
	 * PaymentThirdCardProcess, its own tracing label and PAYMENT_THIRD_CARD_ACCOUNTS.
	 */
	public static void invokePaymentThirdCardAccounts(Activity activity, boolean navigateToNextFragment, 
			String sourceAccountId, String destinationAccountNumber, 
			String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
		
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:pagos+tarjeta a terceros", false);
		
		Bundle bundle = new Bundle();
        PaymentThirdCardProcess process;
        process = PaymentThirdCardProcess.newInstance(activity,
        																sourceAccountId,
        									                    		destinationAccountNumber,
        									                    		destinationAccountName,
        									                    		destinationAccountEmail,
        									                    		amount,
        									                    		currency,
        									                    		subject);        
        
        process.navigateToNextFragment(navigateToNextFragment);

        PaymentThirdCardFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.PAYMENT_THIRD_CARD_ACCOUNTS.invokeTransfer(activity, bundle);
	}
	
    /**
     * Invoke account mobile recharge operation
     */
    public static void invokeAccountMobileRecharge(final Activity act, 
    										String sourceAccountId, 
    										String mobileOperator, 
    										String mobileNumber, 
    										String beneficiary,
    										Double amount,
    										String subject){
    	// The flag true is paired with an account id and a null card id. invokeCardMobileRecharge
    	// passes false with the opposite null. No tracing action is sent and no navigation flag is
    	// set.
    	Bundle paramsFragment = new Bundle();
    	MobileRechargeProcess p = MobileRechargeProcess.newInstance(act, 
				true,
				sourceAccountId,
    									null,
										mobileOperator,
    									mobileNumber,
										beneficiary,
										amount,
    									subject);

        MobileRechargeFormFragment.loadBundleFromArguments(paramsFragment, p.getId());
        OperationType.ACCOUNT_MOBILE_RECHARGE.invokeTransfer(act, paramsFragment);   	
    }
    
    
    /**
     * Invoke card mobile recharge operation
     */
    public static void invokeCardMobileRecharge(final Activity act, 
    										String sourceCardId, 
    										String mobileOperator, 
    										String mobileNumber, 
    										String beneficiary,
    										Double amount,
    										String subject){
    	Bundle paramsFragment = new Bundle();
    	// Mirror of the account version: false, a null account id and the card id.
    	// CARD_MOBILE_RECHARGE names the same fragment class as ACCOUNT_MOBILE_RECHARGE, so the
    	// fragment class alone does not tell them apart; the process state and the ordinal do.
    	MobileRechargeProcess p = MobileRechargeProcess.newInstance(act, 
				false,
									    null,
									    sourceCardId,
									    mobileOperator,
									    mobileNumber,
									    beneficiary,
									    amount,
								    	subject);

        MobileRechargeFormFragment.loadBundleFromArguments(paramsFragment, p.getId());
        OperationType.CARD_MOBILE_RECHARGE.invokeTransfer(act, paramsFragment);   	
    }   
    
    /**
     * Invoke mobileCashes operation
     */
    public static void invokeMobileCashes(final Activity ctx, 
											String sourceCardId, 
											String mobileOperator, 
											String mobileNumber, 
											String beneficiary,
											Double amount,
											String subject){

		// Unlike the two mobile-recharge factories, this one sends a tracing action. The process
		// never receives a navigateToNextFragment call.
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:orden de pago dinero movil", false);
    	Bundle paramsFragment = new Bundle();
    	MobileCashesProcess p = MobileCashesProcess.newInstance(ctx, 
				sourceCardId,
    									mobileOperator,
    									mobileNumber,
										beneficiary,
										amount,
    									subject);

        MobileCashFormFragment.loadBundleFromArguments(paramsFragment, p.getId());
        OperationType.MOBILE_CASH.invokeTransfer(ctx, paramsFragment);   	
    }
    
	/**
	 * Numeric codes accepted by invokeIntent. MOBILE_CASH, with code 1, is the only one.
	 */
	public static enum NavigationType {
		MOBILE_CASH(1);
		private int option;
		
		private NavigationType(int option){
			this.option = option;
		}
		
		public int getOption(){
			return this.option;
		}
		
	}
    

    /**
     * Only the MOBILE_CASH option is handled, and any other option does nothing. For that option,
     * navigation must be a NavigationInvokeMobileCash, or the cast throws ClassCastException.
     */
    public static void invokeIntent(final Activity ctx, final int option, Object navigation) {
        if (option==NavigationType.MOBILE_CASH.getOption()){
            NavigationInvokeMobileCash mobileCashNavigation = (NavigationInvokeMobileCash)navigation;
            // The six fields are forwarded in the order invokeMobileCashes declares them, so this
            // path also sends that method's tracing action.
            invokeMobileCashes(ctx,mobileCashNavigation.getSourceCardId(),mobileCashNavigation.getMobileOperator(),mobileCashNavigation.getMobileNumber(),mobileCashNavigation.getBeneficiary(),mobileCashNavigation.getAmount(),mobileCashNavigation.getSubject());
        }
    }
	   
    /**
     * Invoke card charge operation
     * 
     * @param dstProduct The id of the destination product to be charged
     * @param amount The amount to transfer from account to product
     */
    public static void invokeCardCharge(final Activity ctx, 
    									String srcAccount,
    									String srcCardId,
    									String dstProduct,
    									Double amount) {
    	// Card charge takes both an account and a card as possible sources. It sends no tracing
    	// action and sets no navigation flag, and launches as CHARGE_CARD.
    	Bundle b = new Bundle();
    	PrepaidAndVirtualCardChargeProcess p = 
    			PrepaidAndVirtualCardChargeProcess.newInstance(ctx, 
    										   srcAccount,
    										   srcCardId,
    										   dstProduct,
    										   amount);
    	PrepaidAndVirtualCardChargeFormFragment.loadBundleFromArguments(b, p.getId());
        OperationType.CHARGE_CARD.invokeTransfer(ctx, b);        
    }
    
    
    /**
     * Invoke transfer to card operation
     * 
     * @param subject Transaction description/subject
     */
    public static void invokeTransferToCard(final Activity ctx, 
    										String srcAccount,
    										String dstCard,
    										Double amount,
    										String subject) {
    	Bundle b = new Bundle();
    	// The trailing null leaves the process's last constructor argument empty for this entry
    	// point. No tracing is sent, and the screen launches as TRANSFER_ACCOUNT_TO_CARD.
    	TransferAccountToCardProcess p = 
    			TransferAccountToCardProcess.newInstance(ctx, 
    								     srcAccount,
    								     dstCard,
    								     amount,
    								     subject,
    								     null);
    	TransferAccountToCardFormFragment.loadBundleFromArguments(b, p.getId());
        OperationType.TRANSFER_ACCOUNT_TO_CARD.invokeTransfer(ctx, b);        
    }
    
    /**
     * Invoke payment to own card operation
     * 
     * @param subject Transaction description/subject
     */
    public static void invokePaymentToOwnCard(final Activity ctx, 
    										String srcAccount,
    										String dstCard,
    										Double amount,
    										String subject) {

		// Same argument shape as invokeTransferToCard, including the trailing null, but with a
		// tracing action and PAYMENT_TO_OWN_CARD.
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:pagos+tarjetas propias", false);
    	Bundle b = new Bundle();
    	PaymentToOwnCardProcess p = 
    			PaymentToOwnCardProcess.newInstance(ctx, 
						srcAccount,
    								     dstCard,
    								     amount,
    	             					 subject,
    								     null);
    	PaymentToOwnCardFormFragment.loadBundleFromArguments(b, p.getId());
        OperationType.PAYMENT_TO_OWN_CARD.invokeTransfer(ctx, b);        
    }
    
    /**
     * Invoke transfer card to account operation
     */
    public static void invokeCardToAccountTransfer(final Activity act, 
    											String srcCardId, 
    											String dstAccount,
    											Double amount,
    											String subject){
    	// No tracing action and no navigation flag. Launched as TRANSFER_CARD_TO_ACCOUNT.
    	Bundle b = new Bundle();
		TransferCardToAccountProcess p = 
					TransferCardToAccountProcess.newInstance(act, 
				    								 srcCardId,
				    								 dstAccount,
				    								 amount,
				    								 subject);
		
		TransferCardToAccountFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.TRANSFER_CARD_TO_ACCOUNT.invokeTransfer(act, b);  
    }
	
	/**
	 * Invoke transfer Lci's Consumption to account operation
	 * 
	 * @param srcCardId src
	 * @param dstAccount destination
	 * @param amount amount to Pay
	 * @param subject concept of the operation
	 */
	public static void invokeLciToAccountTransfer(final Activity act,
												  String srcCardId,
												  String dstAccount,
												  Double amount,
												  String subject,
												  String cuota){
		// cuota is handed to the process as given. No tracing action is sent for the Lci flows.
		Bundle b = new Bundle();
		TransferLciToAccountProcess p =
				TransferLciToAccountProcess.newInstance(act,
														 srcCardId,
														 dstAccount,
														 amount,
														 subject,
														 cuota);

		TransferLciToAccountFormFragment.loadBundleFromArguments(b, p.getId());
		// The advance request is issued after the id is stored and before startActivity, so it
		// starts before the form fragment exists.
		p.invokeRetrieveAdvanceLciShareOperation();
		OperationType.TRANSFER_LCI_TO_ACCOUNT.invokeTransfer(act, b);
	}

	/**
	 * invokeTransferOfConsumption
	 * @param srcCardId src
	 * @param dstAccount destination
	 * @param amount amount to Pay
	 * @param subject concept of the operation
	 */
	public static void 	invokeTransferOfConsumption(final Activity act,
													String srcCardId,
													String dstAccount,
													Double amount,
													String subject,
													String cuota){
		Bundle b = new Bundle();
		// Same construction as the Lci-to-account flow, with its own process type and
		// TRANSFER_CONSUME_LCI.
		TransferOfConsumptionLciProcess p =
				TransferOfConsumptionLciProcess.newInstance(act,
						srcCardId,
						dstAccount,
						amount,
						subject,
						cuota);

		TransferOfConsumptionLciFormFragment.loadBundleFromArguments(b, p.getId());
		// The retrieval call again comes before launching the activity.
		p.invokeRetrieveTransferLciOperation();
		OperationType.TRANSFER_CONSUME_LCI.invokeTransfer(act, b);

	}

	/**
	 * invokePayment
	 * @param srcCardId src
	 * @param dstAccount destination
	 * @param amount amount to Pay
	 * @param subject concept of the operation
	 */
	public static void 	invokePayment(final Activity act,
										  String srcCardId,
										  String dstAccount,
										  Double amount,
										  String subject,
										  String cuota){
		Bundle b = new Bundle();
		// Third Lci flow, with the same parameters and PAYMENT_LCI.
		PaymentLciProcess p =	 PaymentLciProcess.newInstance(act,
						srcCardId,
						dstAccount,
						amount,
						subject,
						cuota);

		PaymentLciFormFragment.loadBundleFromArguments(b, p.getId());
		// The pay retrieval is started before the PAYMENT_LCI launch, following the order of the
		// other two Lci factories.
		p.invokeRetrievePayLciOperation();
		OperationType.PAYMENT_LCI.invokeTransfer(act, b);

	}


	@Override
	public void notificationPosted(String notification, Object info) {

		// Only the transfer-consultation notification is handled, and any other id is ignored. The
		// parser is taken out of info and used only when it is a RetrieveLciXmlOperation; it is
		// then read as the consultation response type.
		if (RetrieveConsultationTransferLciXmlOperation.OPERATION_ID.equals(notification)) {

			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if(document instanceof RetrieveLciXmlOperation) {
				RetrieveConsultationTransferLciXmlOperation response = (RetrieveConsultationTransferLciXmlOperation) document;
				if (response != null) {
					// Error code "0" stores the returned Lci movements in the session. Any other
					// code shows its message under an empty title.
					if (response.getErrorCode().equals("0")) {
						Session session = getSession();
						session.setLciMovementsList(response.getLciMovementList());
						Bundle bundle = new Bundle();

					}else {
						showErrorMessage("", response.getErrorCodeMessage());
					}
				}
			}
		}

	}

	/**
	 * Operator recharge paid from an account, with amount, currency and subject. It sends tracing,
	 * sets the navigation flag, and launches as MOVISTAR_RECHARGE.
	 */
	public static void invokeMovistarRecharge(Activity activity, boolean navigateToNextFragment,
                                              String sourceAccountId, Double amount, String currency, String subject) {
        ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+recarga movistar", false);
        Bundle bundle = new Bundle();
        MovistarRechargeProcess process;
        process = MovistarRechargeProcess.newInstance(activity,
                                                      sourceAccountId,
                                                      amount,
                                                      currency,
                                                      subject);
        process.navigateToNextFragment(navigateToNextFragment);
        MovistarRechargeFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.MOVISTAR_RECHARGE.invokeTransfer(activity, bundle);
    }


    /**
     * Takes both an account id and a card id and no subject. Launched as DIGITEL_RECHARGE.
     */
    public static void invokeDigitelRecharge(Activity activity, boolean navigateToNextFragment, String sourceAccountId, String sourceCardId, Double amount, String currency) {
        ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+recarga digitel", false);
        Bundle bundle = new Bundle();
        DigitelRechargeOperationProcess process;
        process = DigitelRechargeOperationProcess.newInstance(activity,
                sourceAccountId,
                sourceCardId,
                amount,
                currency);

        process.navigateToNextFragment(navigateToNextFragment);
        DigitelRechargeFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.DIGITEL_RECHARGE.invokeTransfer(activity, bundle);
    }

    /**
     * The process receives only the activity. Tracing and the navigation flag are still applied
     * before launching as EDC_PAYMENT.
     */
    public static void invokeEDCPayment(Activity activity, boolean navigateToNextFragment) {
        ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+edc", false);
        Bundle bundle = new Bundle();
        PaymentEDCOperationProcess process;
        process = PaymentEDCOperationProcess.newInstance(activity);

        process.navigateToNextFragment(navigateToNextFragment);
        PaymentEDCFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.EDC_PAYMENT.invokeTransfer(activity, bundle);
    }

    /**
     * Postpaid payment with the same destination fields as the third-party transfer. Launched as
     * POSTPAID_MOVISTAR.
     */
    public static void invokePostpaidMovistar(Activity activity, boolean navigateToNextFragment,
                                              String sourceAccountId, String destinationAccountNumber,
                                              String destinationAccountName, String destinationAccountEmail,
                                              Double amount, String currency, String subject) {

        ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+recarga pospago movistar",
                false);
        Bundle bundle = new Bundle();

        PostpaidMovistarProcess process;
        process = PostpaidMovistarProcess.newInstance(activity,
                                                      sourceAccountId,
                                                      destinationAccountNumber,
                                                      destinationAccountName,
                                                      destinationAccountEmail,
                                                      amount,
                                                      currency,
                                                      subject);
        process.navigateToNextFragment(navigateToNextFragment);

        PostpaidMovistarFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.POSTPAID_MOVISTAR.invokeTransfer(activity, bundle);
    }

	/**
	 * Same parameters and flow as invokePostpaidMovistar, with its own process, tracing label and
	 * PAYMENT_MOVILNET.
	 */
	public static void invokePaymentMovilnetPos(Activity activity, boolean navigateToNextFragment,
												String sourceAccountId, String destinationAccountNumber,
												String destinationAccountName, String destinationAccountEmail,
												Double amount, String currency, String subject) {

		ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+recarga pospago movilnet",
				false);
		Bundle bundle = new Bundle();

		PaymentPosMovilnetProcess process;
		process = PaymentPosMovilnetProcess.newInstance(activity,
				sourceAccountId,
				destinationAccountNumber,
				destinationAccountName,
				destinationAccountEmail,
				amount,
				currency,
				subject);
		process.navigateToNextFragment(navigateToNextFragment);

		PaymentPosMovilnetFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.PAYMENT_MOVILNET.invokeTransfer(activity, bundle);
	}

    /**
     * The beneficiary is identified by phone number, with no currency or subject. Launched as
     * CANTV_PAYMENT.
     */
    public static void invokeCantvPayment(Activity activity, boolean navigateToNextFragment, String sourceAccountId, String phoneNumberBeneficiary, Double amount) {
        ToolsTracing.sendInitOperationAction("operaciones;operaciones:pago de servicios+cantv", false);

        Bundle bundle = new Bundle();

        CantvServicePaymentProcess process;
        process = CantvServicePaymentProcess.newInstance(activity,
                        sourceAccountId,
                        phoneNumberBeneficiary,
                        amount);
       process.navigateToNextFragment(navigateToNextFragment);

        CantvPaymentFormFragment.loadBundleFromArguments(bundle, process.getId());
        OperationType.CANTV_PAYMENT.invokeTransfer(activity, bundle);
    }

	/**
	 * Suspends a whole check book. The process receives only the source account.
	 */
	public static void invokeSuspendCheckBook(Activity activity, boolean navigateToNextFragment, String sourceAccountId) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:suspender chequera", false);

		Bundle bundle = new Bundle();

		SuspendCheckBookProcess process;
		process = SuspendCheckBookProcess.newInstance(activity,
												sourceAccountId);
		process.navigateToNextFragment(navigateToNextFragment);

		SuspendCheckBookFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.SUSPEND_CHECK_BOOK.invokeTransfer(activity, bundle);
	}

	/**
	 * Single-check suspension. The process also receives the CheckBook that holds the check.
	 */
	public static void invokeSuspendCheck(Activity activity, boolean navigateToNextFragment, String sourceAccountId, CheckBook checkBook) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:suspender cheque", false);

		Bundle bundle = new Bundle();

		SuspendCheckProcess process;
		process = SuspendCheckProcess.newInstance(activity,
				sourceAccountId,
				checkBook);
		process.navigateToNextFragment(navigateToNextFragment);

		SuspendCheckFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.SUSPEND_CHECK.invokeTransfer(activity, bundle);
	}

	/**
	 * Reuses SuspendCheckBookProcess, here with a CheckBook, but opens the confirmation fragment
	 * directly as the root. No tracing action is sent.
	 */
	public static void invokeSuspendCheckBookConfirmation(Activity activity, boolean navigateToNextFragment, String sourceAccountId, CheckBook checkBook) {
		Bundle bundle = new Bundle();

		SuspendCheckBookProcess process;
		process = SuspendCheckBookProcess.newInstance(activity,
				sourceAccountId,
				checkBook);
		process.navigateToNextFragment(navigateToNextFragment);

		SuspendCheckBookConfirmationFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.SUSPEND_CHECK_BOOK_CONFIRMATION.invokeTransfer(activity, bundle);
	}

	/**
	 * Card discharge to an account. No tracing action and no navigation flag.
	 */
	public static void invokeCardDischarge(final Activity ctx, String srcCardId, String dstAccount, Double amount) {
		Bundle b = new Bundle();
		DischargeCardProcess p = DischargeCardProcess.newInstance(ctx,
				srcCardId,
				dstAccount,
				amount);
		DischargeCardFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.DISCHARGE_CARD.invokeTransfer(ctx, b);
	}

	/**
	 * Card-to-card transfer, built like the discharge: no tracing, no navigation flag,
	 * TRANSFER_CARD_TO_CARD.
	 */
	public static void invokeCardToCardTransfer(final Activity ctx, String srcCardId, String dstCardId, Double amount) {
		Bundle b = new Bundle();
		TransferCardToCardProcess p = TransferCardToCardProcess.newInstance(ctx,
				srcCardId,
				dstCardId,
				amount);
		TransferCardToCardFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.TRANSFER_CARD_TO_CARD.invokeTransfer(ctx, b);
	}

	/**
	 * Both PIN-change factories send the same tracing label. This one uses UpdateCardPinProcess
	 * with UPDATE_PIN_CARD.
	 */
	public static void invokeUpdatePinCard(Activity context, String cardId) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+cambiar clave", false);
		Bundle bundle = new Bundle();
		UpdateCardPinProcess process = UpdateCardPinProcess.newInstance(context, cardId);
		UpdateCardPinFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.UPDATE_PIN_CARD.invokeTransfer(context, bundle);
	}

	/**
	 * Same flow with the TDC process and fragment, launched as UPDATE_PIN_CARD_TC.
	 */
	public static void invokeUpdatePinCardTC(Activity context, String cardId) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+cambiar clave", false);
		Bundle bundle = new Bundle();
		UpdateCardPinTDCProcess process = UpdateCardPinTDCProcess.newInstance(context, cardId);
		UpdateCardPinTDCFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.UPDATE_PIN_CARD_TC.invokeTransfer(context, bundle);
	}

	/**
	 * The card type is set on the process after creation and before its id goes into the bundle.
	 * Block, activate and assign-PIN all follow this order.
	 */
	public static void invokeBlockCard(final Activity ctx, String srcCardId, String cardType) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+bloqueo", false);
		Bundle b = new Bundle();
		BlockCardProcess process = BlockCardProcess.newInstance(ctx, srcCardId);
		process.setCardType(cardType);
		BlockCardFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.BLOCK_CARD.invokeTransfer(ctx, b);
	}

	/**
	 * Carries the current limits object plus the new daily and monthly values and a status flag
	 * into the process. Launched as LIMITS_CARD.
	 */
	public static void invokeManageCardLimits(final Activity act,
											  String sourceCardId,
											  ProvincialCardLimits cardLimits,
											  Double dailyLimit,
											  Double monthlyLimit,
											  boolean limitStatus) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+limites", false);
		Bundle paramsFragment = new Bundle();
		CardLimitsProcess p = CardLimitsProcess.newInstance(act,
				sourceCardId,
				cardLimits,
				dailyLimit,
				monthlyLimit,
				limitStatus);
		CardLimitsFormFragment.loadBundleFromArguments(paramsFragment, p.getId());
		OperationType.LIMITS_CARD.invokeTransfer(act, paramsFragment);
	}

	/**
	 * Built like invokeBlockCard but sends no tracing action.
	 */
	public static void invokeActivateCard(final Activity ctx, String srcCardId, String cardType) {
		Bundle b = new Bundle();
		ActivateCardProcess process = ActivateCardProcess.newInstance(ctx, srcCardId);
		process.setCardType(cardType);
		ActivateCardFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.ACTIVATE_CARD.invokeTransfer(ctx, b);
	}

	/**
	 * Built like invokeBlockCard, with its own tracing label and ASSING_PIN_CARD.
	 */
	public static void invokeAssingPinCard(final Activity ctx, String srcCardId, String cardType) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+asignar clave", false);
		Bundle b = new Bundle();
		AssignPinCardProcess process = AssignPinCardProcess.newInstance(ctx, srcCardId);
		process.setCardType(cardType);
		AssignPinCardFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.ASSING_PIN_CARD.invokeTransfer(ctx, b);
	}

	/**
	 * The two overloads differ only in the card type, Card or Lci. Both open CustomPaymentFragment
	 * as CUSTOM_PAYMENT.
	 */
	public static void invokeCustomPayment(final Activity ctx, Card card, CardMovement cardMovement) {
		Bundle b = new Bundle();
		CustomPaymentProcess p = CustomPaymentProcess.newInstance(ctx, card, cardMovement);
		CustomPaymentFragment.loadBundleFromArguments(b, p.getId());
		OperationType.CUSTOM_PAYMENT.invokeTransfer(ctx, b);
	}

	public static void invokeCustomPayment(final Activity ctx, Lci card, CardMovement cardMovement) {
		Bundle b = new Bundle();
		CustomPaymentProcess p = CustomPaymentProcess.newInstance(ctx, card, cardMovement);
		CustomPaymentFragment.loadBundleFromArguments(b, p.getId());
		OperationType.CUSTOM_PAYMENT.invokeTransfer(ctx, b);
	}

	/**
	 * The process receives the account movement whose receipt is deleted. No tracing action is
	 * sent.
	 */
	public static void invokeDeleteReceipt(Activity activity, BankAccountMovement movement) {
		Bundle b = new Bundle();
		DeleteReceiptProcess process = DeleteReceiptProcess.newInstance(activity, movement);
		DeleteReceiptFragment.loadBundleFromArguments(b, process.getId());
		OperationType.DELETE_RECEIPT.invokeTransfer(activity, b);
	}

	/**
	 * CREATE_CONTACT and CREATE_CONTACT_WITH_PARAMETERS name the same fragment class. This
	 * overload creates the process without prefilled values.
	 */
	public static void invokeCreateContact(Activity activity) {
		Bundle b = new Bundle();
		CreateContactProcess process = CreateContactProcess.newInstance(activity);
		CreateContactFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CREATE_CONTACT.invokeTransfer(activity, b);
	}

	/**
	 * The prefilled name and account go into the process, not the bundle, which still holds only
	 * the process id.
	 */
	public static void invokeCreateContactWithParameters(Activity activity, String contactName, String contactAccount) {
		Bundle b = new Bundle();
		CreateContactProcess process = CreateContactProcess.newInstance(activity, contactName, contactAccount);
		CreateContactFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CREATE_CONTACT_WITH_PARAMETERS.invokeTransfer(activity, b);
	}

	/**
	 * Fund contribution keyed by fund id. No tracing action.
	 */
	public static void invokeContributionToFund(Activity activity, String fundId) {
		Bundle b = new Bundle();
		ContributionToFundProcess process = ContributionToFundProcess.newInstance(activity, fundId);
		ContributionToFundFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CONTRIBUTION_TO_FUND.invokeTransfer(activity, b);
	}

	/**
	 * Trust-fund advance keyed by fund id, launched as ADVANCE_TO_TRUST_FUND.
	 */
	public static void invokeAdvanceTrustFund(Activity activity, String fundId) {
		Bundle b = new Bundle();
		AdvanceTrustFundProcess process = AdvanceTrustFundProcess.newInstance(activity, fundId);
		AdvanceTrustFundFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.ADVANCE_TO_TRUST_FUND.invokeTransfer(activity, b);
	}

	/**
	 * Trust-fund loan keyed by fund id, launched as LOAND_TO_TRUST_FUND.
	 */
	public static void invokeLoanTrustFund(Activity activity, String fundId) {
		Bundle b = new Bundle();
		LoanTrustFundProcess process = LoanTrustFundProcess.newInstance(activity, fundId);
		LoanTrustFundFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.LOAND_TO_TRUST_FUND.invokeTransfer(activity, b);
	}

	/**
	 * Change-password and forgot-password both build ChangeUserPasswordsProcess with a
	 * PasswordType. Only this path sends tracing, and each opens its own fragment.
	 */
	public static void invokeChangeUserPassword(Activity activity, ChangeUserPasswordsProcess.PasswordType passwordType) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:cambio clave de acceso", false);
		Bundle b = new Bundle();
		ChangeUserPasswordsProcess process = ChangeUserPasswordsProcess.newInstance(activity, passwordType);
		ChangeUserPasswordsFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CHANGE_USER_PASSWORDS.invokeTransfer(activity, b);
	}

	/**
	 * Same process as the change-password flow, rooted at ForgotPasswordFormFragment.
	 */
	public static void invokeForgotPassword(Activity activity, ChangeUserPasswordsProcess.PasswordType passwordType) {
		Bundle b = new Bundle();
		ChangeUserPasswordsProcess process = ChangeUserPasswordsProcess.newInstance(activity, passwordType);
		ForgotPasswordFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.FORGOT_PASSWORD.invokeTransfer(activity, b);
	}

	/**
	 * The process receives only the activity. Launched as CREATE_SPECIAL_KEY after tracing.
	 */
	public static void invokeCreateSpecialKey(Activity activity) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:crear clave especial", false);
		Bundle b = new Bundle();
		CreateSpecialKeyProcess process = CreateSpecialKeyProcess.newInstance(activity);
		CreateSpecialKeyFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CREATE_SPECIAL_KEY.invokeTransfer(activity, b);
	}

	public static void invokeProvitexto(Activity activity) {
		Bundle b = new Bundle();
		ProvitextoProcess process = ProvitextoProcess.newInstance(activity);
		ProvitextoFragment.loadBundleFromArguments(b, process.getId());
		OperationType.PROVITEXTO.invokeTransfer(activity, b);
	}

	/**
	 * The two trailing nulls leave the process's last two constructor arguments empty. Only the
	 * account and transfer ids are set.
	 */
	public static void invokeCreateAccountTransferNotification(final Activity ctx, String sourceAccountId, String transferId) {
		Bundle b = new Bundle();
		CreateAccountTransferNotificationProcess process = CreateAccountTransferNotificationProcess.newInstance(ctx,
				sourceAccountId,
				transferId,
				null,
				null);
		CreateAccountTransferNotificationFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.CREATE_ACCOUNT_TRANSFER_NOTIFICATION.invokeTransfer(ctx, b);
	}

	/**
	 * The process receives only the activity. Launched as SHAPE_CHECK after tracing.
	 */
	public static void invokeShapeCheck(final Activity ctx) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:conformar cheque", false);
		Bundle b = new Bundle();
		ShapeCheckProcess process = ShapeCheckProcess.newInstance(ctx);
		ShapeCheckFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.SHAPE_CHECK.invokeTransfer(ctx, b);
	}

	/**
	 * Enrollment and pre-enrollment build the same process type and differ only in the root
	 * fragment and the constant.
	 */
	public static void invokeEnrollment(final Activity ctx) {
		Bundle b = new Bundle();
		EnrollmentProcess process = EnrollmentProcess.newInstance(ctx);
		EnrollmentFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.ENROLLMENT.invokeTransfer(ctx, b);
	}

	public static void invokePreEnrollment(final Activity ctx) {
		Bundle b = new Bundle();
		EnrollmentProcess process = EnrollmentProcess.newInstance(ctx);
		EnrollmentPreFormFragment.loadBundleFromArguments(b, process.getId());
		OperationType.PRE_ENROLLMENT.invokeTransfer(ctx, b);
	}

	/**
	 * The check-book request process is keyed by the source account. Launched as REQUEST_CHECKBOOK
	 * after tracing.
	 */
	public static void invokeRequestCheckbook(final Activity ctx, String srcAccount) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:chequeras", false);
		Bundle b = new Bundle();
		CheckbookRequestProcess p = CheckbookRequestProcess.newInstance(ctx, srcAccount);
		CheckbookRequestFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.REQUEST_CHECKBOOK.invokeTransfer(ctx, b);
	}

	/**
	 * Change and unlock of the special key each trace and use their own process with only the
	 * activity.
	 */
	public static void invokeChangeSpecialKey(Activity activity) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:cambio clave especial", false);
		Bundle b = new Bundle();
		UpdateSpecialKeyProcess p = UpdateSpecialKeyProcess.newInstance(activity);
		UpdateSpecialKeyFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.UPDATE_SPECIAL_KEY.invokeTransfer(activity, b);
	}

	public static void invokeUnlockSpecialKey(Activity activity) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:desbloquear clave especial", false);
		Bundle b = new Bundle();
		UnlockSpecialKeyProcess p = UnlockSpecialKeyProcess.newInstance(activity);
		UnlockSpecialKeyFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.UNLOCK_SPECIAL_KEY.invokeTransfer(activity, b);
	}

	/**
	 * No tracing action. Launched as CONTACT_EXECUTIVE.
	 */
	public static void invokeContactExecutive(Activity activity) {
		Bundle b = new Bundle();
		ContactExecutiveProcess p = ContactExecutiveProcess.newInstance(activity);
		ContactExecutiveFormFragment.loadBundleFromArguments(b, p.getId());
		OperationType.CONTACT_EXECUTIVE.invokeTransfer(activity, b);
	}

	/**
	 * No tracing action, but the navigation flag is passed to the process.
	 */
	public static void invokeListPendingCardsExpire(Activity activity, boolean navigateToNextFragment) {
		Bundle bundle = new Bundle();
		ListPendingCardsExpireProcess process;
		process = ListPendingCardsExpireProcess.newInstance(activity);
		process.navigateToNextFragment(navigateToNextFragment);

		ListPendingCardsExpireFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.PENDING_CARDS_EXPIRE.invokeTransfer(activity, bundle);
	}

	/**
	 * Sends tracing and sets the navigation flag before launching as MANAGE_PROVINET_LIMITS.
	 */
	public static void invokeManageProvinetLimits(Activity activity, boolean navigateToNextFragment) {
		ToolsTracing.sendInitOperationAction("operaciones;operaciones:limites provinet", false);
		Bundle bundle = new Bundle();
		ManageProvinetLimitsProcess process;
		process = ManageProvinetLimitsProcess.newInstance(activity);
		process.navigateToNextFragment(navigateToNextFragment);

		ManageProvinetLimitsFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.MANAGE_PROVINET_LIMITS.invokeTransfer(activity, bundle);
	}

	/**
	 * No tracing action and no navigation flag. Launched as RESERVATION_ROOMS.
	 */
	public static void invokeReservationRoom(final Activity ctx) {
		Bundle bundle = new Bundle();
		ReservationRoomsVIPProcess process = ReservationRoomsVIPProcess.newInstance(ctx);
		ReservationRoomsFormFragment.loadBundleFromArguments(bundle, process.getId());
		OperationType.RESERVATION_ROOMS.invokeTransfer(ctx, bundle);
	}

    /**
     * Maps each operation to its root fragment class name. invokeTransfer sends ordinal(), and
     * onCreate reverses it with values()[ordinal], so the position of each constant is the real
     * key: inserting, removing or reordering constants shifts every ordinal after that point. The
     * ADD_FREQUENT, CREATE_FREQUENT, EDIT_FREQUENT, *_ADD_FREQUENTS, UPDATE_FREQUENT and CANCEL
     * constants have no factory method in this class.
     */
    public enum OperationType {
		
		/**
		 * The first constant, so its ordinal is 0. Each following constant adds one:
		 * TRANSFER_BETWEEN_ACCOUNTS, fourth in the list, is 3.
		 */
		TRANSFER_THIRD_PARTY_ACCOUNTS(TransferThirdPartyAccountsFormFragment.class.getName()),
		TRANSFER_THIRD_PARTY_ACCOUNTS_DIVISAS(TransferThirdPartyAccountsDivisasFormFragment.class.getName()),
		TRANSFER_TO_OTHER_ACCOUNTS(TransferToOtherAccountsFormFragment.class.getName()),
		TRANSFER_BETWEEN_ACCOUNTS(TransferToOwnAccountsFormFragment.class.getName()),
		TRANSFER_BETWEEN_ACCOUNTS_DIVISAS(TransferToOwnAccountsDivisasFormFragment.class.getName()),
		TRANSFER_CONTRIBUTIONS(TransferToContributionsFormFragment.class.getName()),
		PAYMENT_OTHER_BANKS_CARDS(PaymentOtherBanksCardFormFragment.class.getName()),
		ACTIVATED_CHECK_BOOK(ActivatedCheckBookFormFragment.class.getName()),
		RETURNS_PAYMENT(ReturnsPaymentCardsOtherBanksFormFragment.class.getName()),
		ACCOUNT_MOBILE_RECHARGE(MobileRechargeFormFragment.class.getName()),
		MOBILE_CASH(MobileCashFormFragment.class.getName()),
		TRANSFER_ACCOUNT_TO_CARD(TransferAccountToCardFormFragment.class.getName()),
		PAYMENT_TO_OWN_CARD(PaymentToOwnCardFormFragment.class.getName()),
		DELETE_RECEIPT(DeleteReceiptFragment.class.getName()),
		CREATE_ACCOUNT_TRANSFER_NOTIFICATION(CreateAccountTransferNotificationFormFragment.class.getName()),
		TRANSFER_CARD_TO_ACCOUNT(TransferCardToAccountFormFragment.class.getName()),
		TRANSFER_LCI_TO_ACCOUNT(TransferLciToAccountFormFragment.class.getName()),
		TRANSFER_CONSUME_LCI (TransferOfConsumptionLciFormFragment.class.getName()),
		PAYMENT_LCI(PaymentLciFormFragment.class.getName()),
		/**
		 * Shares MobileRechargeFormFragment with ACCOUNT_MOBILE_RECHARGE.
		 */
		CARD_MOBILE_RECHARGE(MobileRechargeFormFragment.class.getName()),
		DISCHARGE_CARD(DischargeCardFormFragment.class.getName()),
		TRANSFER_CARD_TO_CARD(TransferCardToCardFormFragment.class.getName()),
		BLOCK_CARD(BlockCardFormFragment.class.getName()),
		LIMITS_CARD(CardLimitsFormFragment.class.getName()),
		ACTIVATE_CARD(ActivateCardFormFragment.class.getName()),
		ASSING_PIN_CARD(AssignPinCardFormFragment.class.getName()),
		UPDATE_PIN_CARD(UpdateCardPinFormFragment.class.getName()),
		UPDATE_PIN_CARD_TC(UpdateCardPinTDCFormFragment.class.getName()),
		CUSTOM_PAYMENT(CustomPaymentFragment.class.getName()),
        CHARGE_CARD(PrepaidAndVirtualCardChargeFormFragment.class.getName()),
		MOVISTAR_RECHARGE(MovistarRechargeFormFragment.class.getName()),
		POSTPAID_MOVISTAR(PostpaidMovistarFormFragment.class.getName()),
		PAYMENT_MOVILNET(PaymentPosMovilnetFormFragment.class.getName()),
		EDC_PAYMENT(PaymentEDCFormFragment.class.getName()),
		CONTRIBUTION_TO_FUND(ContributionToFundFormFragment.class.getName()),
		ADVANCE_TO_TRUST_FUND(AdvanceTrustFundFormFragment.class.getName()),
		LOAND_TO_TRUST_FUND(LoanTrustFundFormFragment.class.getName()),
		CHANGE_USER_PASSWORDS(ChangeUserPasswordsFormFragment.class.getName()),
		FORGOT_PASSWORD(ForgotPasswordFormFragment.class.getName()),
		CREATE_SPECIAL_KEY(CreateSpecialKeyFormFragment.class.getName()),
		CREATE_CONTACT(CreateContactFormFragment.class.getName()),
		/**
		 * Shares CreateContactFormFragment with CREATE_CONTACT.
		 */
		CREATE_CONTACT_WITH_PARAMETERS(CreateContactFormFragment.class.getName()),
		SUSPEND_CHECK_BOOK(SuspendCheckBookFormFragment.class.getName()),
		SUSPEND_CHECK(SuspendCheckFormFragment.class.getName()),
		SUSPEND_CHECK_BOOK_CONFIRMATION(SuspendCheckBookConfirmationFragment.class.getName()),
		PAYMENT_THIRD_CARD_ACCOUNTS(PaymentThirdCardFormFragment.class.getName()),
		ENROLLMENT(EnrollmentFormFragment.class.getName()),
		PRE_ENROLLMENT(EnrollmentPreFormFragment.class.getName()),
	    DIGITEL_RECHARGE(DigitelRechargeFormFragment.class.getName()),
        CANTV_PAYMENT(CantvPaymentFormFragment.class.getName()),
		SHAPE_CHECK(ShapeCheckFormFragment.class.getName()),
		PROVITEXTO(ProvitextoFragment.class.getName()),
		RESERVATION_ROOMS(ReservationRoomsFormFragment.class.getName()),
		REQUEST_CHECKBOOK(CheckbookRequestFormFragment.class.getName()),
		UPDATE_SPECIAL_KEY(UpdateSpecialKeyFormFragment.class.getName()),
		UNLOCK_SPECIAL_KEY(UnlockSpecialKeyFormFragment.class.getName()),
		CONTACT_EXECUTIVE(ContactExecutiveFormFragment.class.getName()),
		PENDING_CARDS_EXPIRE(ListPendingCardsExpireFormFragment.class.getName()),
		ADD_FREQUENT_MOVISTAR_RECHARGE(AddFrequentMovistarRechargeFormFragment.class.getName()),
		UPDATE_FREQUENT_MOVISTAR_RECHARGE(UpdateFrequentMovistarRechargeFormFragment.class.getName()),
        ADD_FREQUENT_DIGITEL_RECHARGE(AddFrequentDigitelRechargeFormFragment.class.getName()),
		ADD_FREQUENT_PAYMENT_OTHER_BANKS_CARD(AddFrequentPaymentExternalCardFormFragment.class.getName()),
		ADD_FREQUENT_PAYMENT_EDC(AddFrequentPaymentEDCFormFragment.class.getName()),
		MANAGE_PROVINET_LIMITS(ManageProvinetLimitsFormFragment.class.getName()),
		CREATE_FREQUENT_CANTV(CreateFrequentCantvFormFragment.class.getName()),
		CREATE_FREQUENT_THIRD_CARD(CreateFrequentThirdCardFormFragment.class.getName()),
		CREATE_FREQUENT_THIRD_TRANSFER(CreateFrequentThirdTransferFormFragment.class.getName()),
		CREATE_FREQUENT_THIRD_TRANSFER_DIVISA(CreateFrequentThirdTransferDivisasFormFragment.class.getName()),
		MOVISTAR_ADD_FREQUENTS(MovistarAddFrequentsFormFragment.class.getName()),
		MOVILNET_ADD_FREQUENTS(MovilnetAddFrequentsFormFragment.class.getName()),
		MOBILE_CASH_ADD_FREQUENTS(MobileCashAddFrequentsFormFragment.class.getName()),
		TRANSFER_OTHER_ACCOUNTS_ADD_FREQUENTS(TransferOtherAccountsAddFrequentsFragment.class.getName()),
		EDIT_FREQUENT_TRANSFER_THIRD(UpdateFrequentThirdTransferFormFragment.class.getName()),
		EDIT_FREQUENT_TRANSFER_THIRD_DIVISAS(UpdateFrequentThirdTransferDivisasFormFragment.class.getName()),
		EDIT_FREQUENT_MOVILNET_POSPAID(UpdateMovilnetPospaidFrequentsFormFragment.class.getName()),
		EDIT_FREQUENT_MOVISTAR_POSPAID(UpdateMovistarPospaidFrequentsFormFragment.class.getName()),
		EDIT_FREQUENT_EDC_PAYMENT(UpdateFrequentEDCPaymentFormFragment.class.getName()),
		EDIT_FREQUENT_DIGITEL_RECHARGE(UpdateFrequentDigitelRechargeFormFragment.class.getName()),
		EDIT_FREQUENT_CANTV(UpdateFrequentCantvFormFragment.class.getName()),
		EDIT_FREQUENT_TRANSFER_OTHER_ACCOUNTS(UpdateFrequentsTransferOtherAccountsFragment.class.getName()),
		EDIT_FREQUENT_PAYMENT_EXTERNAL_CARD(UpdateFrequentPaymentExternalCardFormFragment.class.getName()),
		EDIT_FREQUENT_PAYMENT_THIRD_CARD(UpdateFrequentThirdCardFormFragment.class.getName()),
		EDIT_FREQUENT_MOBILE_CASH(UpdateMobileCashFrequentsFormFragment.class.getName()),
		CANCEL_ORDEN_MOBILE_CASH_SEARCH(SpecialKeyCancelOrdenMobileCashFromSearchFragment.class.getName()),
		CANCEL_ORDER_MOBILE_CASH(SpecialKeyCancelOrderMobileCashFragment.class.getName());

		/**
		 * Fully qualified class name that newAppRootFragment passes to Fragment.instantiate.
		 */
		private String clazzName;
		
		private OperationType(String clazzName) {
			this.clazzName = clazzName;
		}

		public String getClazzName() {
			return clazzName;
		}
		
		/**
		 * Starts a new OperationActivity for this constant. The bundle goes under PARAMS_FRAGMENT
		 * and the ordinal under PARAM_OPERATION_TYPE, the two keys onCreate reads back.
		 */
		public void invokeTransfer(Context ctx, Bundle b) {
			Intent iOp = new Intent(ctx, OperationActivity.class);
			iOp.putExtra(OperationActivity.PARAMS_FRAGMENT, b);
			// Example: PAYMENT_LCI, the nineteenth constant, writes 18, and onCreate's
			// values()[18] returns PAYMENT_LCI.
			iOp.putExtra(OperationActivity.PARAM_OPERATION_TYPE, this.ordinal());
			ctx.startActivity(iOp);
		}
		
	}
	
	/**
	 * Contract for root fragments that control closing. requiresConfirmationOnClose decides
	 * whether closeFragmentWithConfirmation shows the yes/no dialog. onClosing runs just before
	 * finish, either on the positive button or at once when no confirmation is needed.
	 * Implementing it is also what lets the back key close the operation at the root of the stack.
	 */
	public static interface IConfirmationClose {
		public boolean requiresConfirmationOnClose();
		public void onClosing();
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing OperationActivity, which
	 * onCreate supplies. Being unchecked, it passes straight out of onCreate with its message.
	 */
	public class OperationTypeNotDefinedException extends RuntimeException {
		private static final long serialVersionUID = -2878571924432665881L;

		public OperationTypeNotDefinedException(String message) {super(message);}
	}

}
