/*
 * Shows the operations menu for one fund, whose id comes from the launch intent. Its single wired
 * button hands that id and the session to FundUtils to start a contribution. The screen slides in
 * and out bottom-to-top, collects live tracing data only while resumed, and closes from its one
 * right-hand action-bar item.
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
import com.rensatec.buzz.model.utils.FundUtils;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

public class FundOperationsActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    @ViewById(R.id.contributionToFundButton)
    private CustomButton contributionToFundButton;

    /**
     * Intent extra key for the source fund id; FundDetailFragment sets it before starting this
     * activity.
     */
    public static final String PARAM_SRC_FUND_ID = "com.rensatec.buzz.modules.savings_investments.FundOperationsActivity.PARAM_SRC_FUND_ID";

    private String srcFundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is overridden before super.onCreate so it applies to the opening
        // animation.
        Tools.overridePendingTransactionCreateBottomToTop( FundOperationsActivity.this );
        super.onCreate(savedInstanceState);
        // Parsed right after super.onCreate so srcFundId is set before any click can use it.
        parseIntentParams();
        this.actionBarCustomView.setTitle(getString(R.string.choose_operation));
        setContentView(R.layout.activity_fund_operations);
        // Injection binds the @ViewById fields from the content view, so it must follow
        // setContentView, and prepareUI must follow it or the button would still be null.
        IdInjector.injectView(this, getLogger());
        prepareUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and paused in onPause, so collection runs only while the screen
        // is in front.
        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    private void parseIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Stays null when the intent carries no extras, and is passed on to FundUtils
                // unchanged.
                srcFundId = b.getString(PARAM_SRC_FUND_ID);
            }
        }
    }

    private void prepareUI() {
        contributionToFundButton.setOnClickListener( this );
    }

    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView(final Context context) {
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
        OptionMenu optionMenu = new OptionMenu();
        // The only right-hand item; the same id literal is matched in onActionBarItemClicked to
        // close the screen.
        optionMenu.newMenuItem(781659).icon(R.drawable.icon_icn_t_iconlib_g14);
        return optionMenu;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
        switch (optionMenuItem.getId()) {
            case 781659:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginCanceled() {}

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment,
            OptionMenuItem item) {
    }

    @Override
    protected View getContextualOptionsView() {
        return null;
    }

    // ===============
    // onClick
    // ===============

    @Override
    public void onClick(View v) {
        // Compares by reference against the injected button; clicks from any other view are
        // ignored.
        if ( v == contributionToFundButton ) {
            FundUtils.invokeContributionToFund(this, getSession(), srcFundId);
            traceUserInteraction("appStandaloneFundsDashboardInitContributeFunds");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish on every close path, including the action-bar item, so the
        // exit animation mirrors the entry.
        Tools.overridePendingTransactionsFinishBottomToTop( FundOperationsActivity.this );
    }

}
