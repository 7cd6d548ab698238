/*
 * Shows the operations available for one checkbook, chosen by an intent extra, and sends each tap
 * to a CheckBookUtils launcher. onCreate reads the checkbook id, inflates the layout and injects
 * the annotated views, then prepareUI looks the checkbook up in the session and reveals only the
 * headers and buttons its transfer capabilities allow. onClick resolves the linked bank account
 * through getSourceAccount before most launches, since that lookup fills the fields the launchers
 * read. onResume and onPause start and pause live tracing. The single right action-bar item closes
 * the screen with a bottom-to-top transition.
 */
package com.rensatec.buzz.modules.check_book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;

public class CheckBookOperationsActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

	/**
	 * Extra key holding the product id of the checkbook to act on; it is fully class-qualified so
	 * it cannot clash with other extras in the same intent.
	 */
	public static final String PARAM_SRC_FUND_ID =
	        "com.rensatec.buzz.modules.check_book.CheckBookOperationsActivity.PARAM_SRC_FUND_ID";
	
	@ViewById(R.id.checkBookOperationsLayout)
	private LinearLayout checkBookOperationsLayout;
	
	@ViewById(R.id.HeaderCheck)
	private LinearLayout headerCheck;
	
	@ViewById(R.id.HeaderCheckBook)
	private LinearLayout headerCheckBook;
	
	@ViewById(R.id.ShapeCheckButton)
	private CustomButton shapeCheckButton;
	
	@ViewById(R.id.SuspendCheckButton)
	private CustomButton suspendCheckButton;
	
	@ViewById(R.id.ActivatedCheckBookButton)
	private CustomButton activatedCheckBookButton;
	
	@ViewById(R.id.SuspendCheckBookButton)
	private CustomButton suspendCheckBookButton;
	
	@ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
	private ScrollView scrollView;
	
    private static final int MENU_ID_CLOSE =781679;
	
	private String srcFundId;
	
	/**
	 * Filled only by getSourceAccount: the display text and the product id of the checkbook's bank
	 * account, each read by different launchers in onClick.
	 */
	private String sourceAccount;
    private String sourceAccountID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		
		// Must run before prepareUI, which looks the checkbook up by srcFundId.
		parseIntentParams();
		
		actionBarCustomView.setTitle(getString(R.string.choose_operation));
		
		setContentView(R.layout.activity_check_book_operations);

		// Injection has to follow setContentView so the annotated ids exist in the view tree, and
		// precede prepareUI, which touches the injected views.
		IdInjector.injectView(this, getLogger());
		
		prepareUI();
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            // Tagging
            Session session = this.getSession();

            ArrayList<String> nivelOperaciones = new ArrayList<String>();
            nivelOperaciones.add("inicio");
            nivelOperaciones.add("login");
            nivelOperaciones.add("chequeras");
            nivelOperaciones.add("operaciones");
            // Sends the screen's tracing path in order, from the start screen down to this
            // operations screen.
            ToolsTracing.sendDate(nivelOperaciones, session);

            ToolsTracing.collectLiveData();
    }
	@Override
	protected void onPause() {
		// Live-data collection is paused here and resumed in onResume, so it only runs while the
		// screen is in the foreground.
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}
	
	private void parseIntentParams() {
        Intent launchIntent = getIntent();
        // Either a missing intent or missing extras leaves srcFundId null.
        if (launchIntent != null) {
            Bundle extras = launchIntent.getExtras();
            if (extras != null) {
                srcFundId = extras.getString(PARAM_SRC_FUND_ID);
            }
        }
    }
	
	private void prepareUI() {
		Session session =  getSession();
		CheckBookList checkBookList = session.getCheckBookList();
		CheckBook selectedCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(srcFundId);
		
		// A check-level capability hides checkBookOperationsLayout, but the next block shows it
		// again if any checkbook-level capability also exists. Example: only shape check allowed
		// gives headerCheck visible and the layout GONE; shape check plus activation leaves the
		// layout VISIBLE.
		if (selectedCheckBook.getTransferCapabilities().getCanDoShapeCheck() || selectedCheckBook.getTransferCapabilities().getCanDoSuspendCheck()) {
			headerCheck.setVisibility(View.VISIBLE);
			checkBookOperationsLayout.setVisibility(View.GONE);
		}
		
		if (selectedCheckBook.getTransferCapabilities().getCanDoActivatedCheckBook() || selectedCheckBook.getTransferCapabilities().getCanDoSuspendCheckBook()) {
			headerCheckBook.setVisibility(View.VISIBLE);
			checkBookOperationsLayout.setVisibility(View.VISIBLE);
		}
		
		// Each button is shown and wired only when its capability holds, so onClick is reached
		// only from buttons that were enabled here.
		if(selectedCheckBook.getTransferCapabilities().getCanDoActivatedCheckBook()) {
			activatedCheckBookButton.setVisibility(View.VISIBLE);
			activatedCheckBookButton.setOnClickListener(this);
		}
		
		if(selectedCheckBook.getTransferCapabilities().getCanDoSuspendCheckBook()) {
			suspendCheckBookButton.setVisibility(View.VISIBLE);
			suspendCheckBookButton.setOnClickListener(this);
		}
		
		if(selectedCheckBook.getTransferCapabilities().getCanDoSuspendCheck()) {
			suspendCheckButton.setVisibility(View.VISIBLE);
			suspendCheckButton.setOnClickListener(this);
		}
		
		if(selectedCheckBook.getTransferCapabilities().getCanDoShapeCheck()) {
			shapeCheckButton.setVisibility(View.VISIBLE);
			shapeCheckButton.setOnClickListener(this);
		}
		
	}
	
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return new BBVAActionBarCustomView(context, R.layout.actionbar_main);
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}
	
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu optionsMenu = new OptionMenu();
		optionsMenu.newMenuItem(MENU_ID_CLOSE).icon(R.drawable.icon_icn_t_iconlib_g14);
		return optionsMenu;
	}
	
	@Override
	protected OptionMenu getContextualOptionsMenu() {
		return null;
	}
	

	@Override
	protected android.view.View getContextualOptionsView() {
		return null;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
        // Any other item id is ignored.
        if (item.getId() ==MENU_ID_CLOSE) {
            finish();
        }
	}

	@Override
	public void onLoginCanceled() {
		
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem optionMenu) {
		
	}

	@Override
	public void onClick(View v) {
		
		final int viewId = v.getId();
		
		// Activation is the only launch that receives the account's display text; the suspend
		// launches receive its product id.
		if (v == activatedCheckBookButton) {
			getSourceAccount();
			Session session =  getSession();
			CheckBookList checkBookList = session.getCheckBookList();
			CheckBook selectedCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(srcFundId);
			CheckBookUtils.invokeActivatedCheckBook(this, true, false, getSession(), sourceAccount, selectedCheckBook, null, null, null);
		}
		else if (viewId == R.id.SuspendCheckBookButton) {
			getSourceAccount();
			Session session =  getSession();
			CheckBookList checkBookList = session.getCheckBookList();
			CheckBook selectedCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(srcFundId);
			CheckBookUtils.invokeSuspendCheckBookConfirmation(this, true, false, getSession(), sourceAccountID, selectedCheckBook);
		}
		else if (viewId == R.id.ShapeCheckButton) {
			// Shape check needs only the session, so no account lookup runs first.
			CheckBookUtils.invokeShapeCheck(this, getSession());
		}
		if (viewId == R.id.SuspendCheckButton) {
			getSourceAccount();
			Session session =  getSession();
			CheckBookList checkBookList = session.getCheckBookList();
			CheckBook selectedCheckBook = checkBookList.getCheckBookFromCheckBookIdentifier(srcFundId);
			CheckBookUtils.invokeSuspendCheck(this, true, false, getSession(), sourceAccountID, selectedCheckBook);
		}
		
	}
	
	   /**
	    * Linear search of the session checkbook list for the first entry whose product id equals
	    * srcFundId. If none matches, or the session or list is null, both fields keep their
	    * earlier values, null on first use.
	    */
	   private void getSourceAccount() {
		   Session session = this.getSession();

		   if (session != null) {
			   CheckBookList checkBookList = session.getCheckBookList();

			   if (checkBookList != null) {
				   for (int i = 0, c = checkBookList.getCount(); i < c; i++) {
					   CheckBook account = checkBookList.getCheckBookAtPosition(i);
					   if (account.getProductId().equals(srcFundId)) {
						   sourceAccount = account.getBankAccount().toString();
						   sourceAccountID = account.getBankAccount().getProductId();
						   break;
					   } 
				   }
			   }
		   }
	   }
	   
	   @Override
	   public void finish() {
		   super.finish();
		   // Placed after super.finish so the closing transition also applies when the close item
		   // triggers finish.
		   Tools.overridePendingTransactionsFinishBottomToTop(this);
	   }
	
}
