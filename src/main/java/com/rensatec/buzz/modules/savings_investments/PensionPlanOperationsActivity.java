/*
 * Screen for choosing an operation on one pension plan, started with the plan id as an intent
 * extra. The contribution button passes that id and the session to PensionPlanUtils and records
 * the interaction. The single right action-bar item closes the screen. onCreate must set the
 * content view before injecting views, and inject them before prepareUI uses the button field.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class PensionPlanOperationsActivity extends BaseCustomActionBarActivity implements View.OnClickListener  {

	/**
	 * Key for the source plan id, read as a String in parseIntentParams.
	 */
	public static final String PARAM_SRC_PENSION_PLAN_ID = "com.rensatec.buzz.modules.savings_investments.PensionPlanContributionActivity.PARAM_SRC_PENSION_PLAN_ID";
	@ViewById(R.id.contributionToPensionPlanButton) private CustomButton contributionToPensionPlanButton;
	@ViewById(com.rensatec.bbva_tagger.R.id.scrollView) private ScrollView scrollView;
	private String srcPensionPlanId;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is set before super.onCreate; finish applies the matching exit
		// transition.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		this.parseIntentParams();
		this.actionBarCustomView.setTitle(this.getString(R.string.choose_operation));
		this.setContentView(R.layout.activity_pension_plan_operations);
	    // Injection resolves the @ViewById fields from the layout just set, so
	    // contributionToPensionPlanButton is non-null for prepareUI.
	    IdInjector.injectView(this, this.getLogger());
	    this.prepareUI();
	}
	
	@Override protected void onResume() {
		super.onResume();
		// Live data collection runs only while resumed; onPause stops it before super.onPause.
		ToolsTracing.collectLiveData();
	}
	
	@Override protected void onPause() {
		 ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}
	
	@Override protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		return(new BBVAActionBarCustomView(context, R.layout.actionbar_main));
	}
	
    @Override protected OptionMenu getContextualOptionsMenu() {
		return(null);
	}
    @Override protected View getContextualOptionsView() {
		return(null);
	}

	@Override public boolean hasLeftOptionsItems() {
		return false;
	}

	@Override public boolean hasRightOptionsItems() {
		return true;
	}

	@Override public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override public OptionMenu onCreateActionBarRightItems() {
        OptionMenu menu = new OptionMenu();
        // The literal 781659 identifies the close item; onActionBarItemClicked checks the same
        // value.
        menu.newMenuItem(781659).icon(R.drawable.icon_icn_t_iconlib_g14);
        return menu;
	}
	
	@Override public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
		if (optionMenuItem.getId() == 781659){
			finish();
		}
	}

	@Override public void onLoginCanceled() {
		
	}

	@Override public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
	}
	
	
	/**
	 * A missing intent, missing extras or missing key leaves srcPensionPlanId null, and it is
	 * passed on as is.
	 */
	private void parseIntentParams(){
		Intent intent = getIntent();
		if(intent!=null){
			Bundle b = intent.getExtras();
			if(b!=null){
				this.srcPensionPlanId = b.getString(PARAM_SRC_PENSION_PLAN_ID);
			}
		}
	}
	
	private void prepareUI(){
		this.contributionToPensionPlanButton.setOnClickListener(this);
	}
	
	@Override public void onClick(View v) {
		if(v == this.contributionToPensionPlanButton){
			PensionPlanUtils.invokeContributionToPensionPlan(this, this.getSession(), this.srcPensionPlanId);
			this.traceUserInteraction("appStandalonePensionPlanDashboardInitContributePensionPlan");
		}
	}
	
	@Override public void finish() {
		super.finish();
		// The exit transition is applied after super.finish, which also covers the close item's
		// finish call.
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

}
