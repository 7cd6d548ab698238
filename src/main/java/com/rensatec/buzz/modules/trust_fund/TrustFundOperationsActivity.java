/*
 * Offers a choice between two trust-fund operations, an advance and a loan, for the fund whose id
 * comes in the launching intent. Each button creates the matching process for that fund and packs
 * the process id into a fragment-arguments bundle. It then starts OperationActivity with that
 * bundle and the operation type's ordinal, and closes itself. The activity slides in and out
 * bottom to top, sends a tracing breadcrumb and pauses live-data collection around resume and
 * pause, and shows only a close item in the action bar.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;

/**
 * A standalone activity rather than a fragment of the fund detail screen. It needs the fund id
 * extra to build either operation process.
 */
public class TrustFundOperationsActivity extends
        BaseCustomActionBarActivity
        implements
        View.OnClickListener {

    // --- Parametros de entrada
    public static final String PARAM_SRC_FUND_ID = TrustFundOperationsActivity.class
            .getCanonicalName()
            + ".PARAM_SRC_FUND_ID";

    @ViewById(R.id.scrollView)
    private ScrollView scrollView;

    @ViewById(R.id.trustFundApplyAdvanceButton)
    private CustomButton trustFundApplyAdvanceButton;

    @ViewById(R.id.trustFundApplyLoanButton)
    private CustomButton trustFundApplyLoanButton;

    /**
     * Stays null when the intent has no extras or no such key, and is passed unchanged to both
     * process factories.
     */
    private String srcFundId;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        Tools.overridePendingTransactionCreateBottomToTop( this );

        super.onCreate( savedInstanceState );

        // The intent is read before any button can be clicked, since both click paths use
        // srcFundId.
        parseIntentParams();
        actionBarCustomView.setTitle( this
                .getString( R.string.choose_operation ) );
        setContentView( R.layout.activity_trust_fund_operations );

        // Injection has to follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        IdInjector.injectView(
                this,
                getLogger()
        );

        // Must follow injection: the buttons are null until IdInjector fills them.
        prepareUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Collection starts here and is paused in onPause, so it runs only while this screen is in
        // the foreground.
        ToolsTracing.collectLiveData();
        Session session = getSession();
        ArrayList<String> trazas = new ArrayList<String>();
        trazas.add( "inicio" );
        trazas.add( "login" );
        trazas.add( "fideicomisos" );
        trazas.add( "operaciones" );
        ToolsTracing.sendDate( trazas, session );
    }

    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();

        super.onPause();
    }

    private void parseIntentParams() {
        Intent intent = getIntent();
        if ( intent != null ) {
            Bundle args = intent.getExtras();
            if ( args != null ) {
                this.srcFundId = args
                        .getString( PARAM_SRC_FUND_ID );
            }
        }
    }

    private void prepareUI() {
        this.trustFundApplyLoanButton.setOnClickListener( this );
        this.trustFundApplyAdvanceButton
                .setOnClickListener( this );
    }

    // --- Listener metodos
    @Override
    protected BBVAActionBarCustomView newBBVAActionBarCustomView( Context context ) {
        return new BBVAActionBarCustomView( context, R.layout.actionbar_main );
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
        // A single close item. Its numeric id must match the case in onActionBarItemClicked, the
        // only place it is handled.
        OptionMenu rightMenu = new OptionMenu();
        // close item
        rightMenu.newMenuItem( 781659 )
                .icon( R.drawable.icon_icn_t_iconlib_g14 );
        return rightMenu;
    }

    @Override
    public void onActionBarItemClicked( OptionMenuItem item ) {
        switch ( item.getId() ) {
            // The close item finishes through the overridden finish, so the exit slide is applied.
            case 781659:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginCanceled() {

    }

    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment contextualOptionsDialogFragment,
            OptionMenuItem item ) {

    }

    @Override
    protected OptionMenu getContextualOptionsMenu() {
        return null;
    }

    @Override
    protected View getContextualOptionsView() {
        return null;
    }

    @Override
    public void onClick( View view ) {

        if ( view == this.trustFundApplyAdvanceButton ) {

            ToolsTracing.sendInitOperationAction( "operaciones;operaciones:fideicomisos+anticipo", false );

            // Iniciar operacion solicitar adelanto
            Bundle bundle = new Bundle();

            // The process is created for this fund, and only its id travels in the bundle, written
            // by the form fragment's own loadBundleFromArguments.
            AdvanceTrustFundProcess process = AdvanceTrustFundProcess
                    .newInstance(
                            this,
                            this.srcFundId
                    );
            AdvanceTrustFundFormFragment.loadBundleFromArguments(
                    bundle,
                    process.getId()
            );

            Intent iOp = new Intent(
                    this,
                    OperationActivity.class
            );
            // The extra keys are written as literal strings, so they must match exactly what
            // OperationActivity reads.
            iOp.putExtra(
                    "com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT",
                    bundle
            );
            // The type travels as an enum ordinal, so the receiver must map it back with the same
            // OperationType ordering.
            iOp.putExtra(
                    "com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                    OperationActivity.OperationType.ADVANCE_TO_TRUST_FUND.ordinal()
            );
            // Request code 1780 marks the advance path in onActivityResult.
            startActivityForResult( iOp, 1780 );
            finish();

        } else if ( view == this.trustFundApplyLoanButton ) {

            ToolsTracing.sendInitOperationAction( "operaciones;operaciones:fideicomisos+prestamo", false );

            // Iniciar operacion solicitar prestamo
            Bundle bundle = new Bundle();

            // Same sequence as the advance path, with the loan process, form fragment and
            // LOAND_TO_TRUST_FUND type.
            LoanTrustFundProcess process = LoanTrustFundProcess
                    .newInstance(
                            this,
                            this.srcFundId
                    );
            LoanTrustFundFormFragment.loadBundleFromArguments(
                    bundle,
                    process.getId()
            );

            Intent iOp = new Intent(
                    this,
                    OperationActivity.class
            );
            iOp.putExtra(
                    "com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT",
                    bundle
            );
            iOp.putExtra(
                    "com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                    OperationActivity.OperationType.LOAND_TO_TRUST_FUND.ordinal()
            );
            // Request code 1760 marks the loan path in onActivityResult.
            startActivityForResult( iOp, 1760 );
            finish();
        }
    }

    /**
     * Every finish, whether from the close item or after launching an operation, ends with the
     * bottom-to-top exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        Tools.overridePendingTransactionsFinishBottomToTop( this );
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data ) {
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );

        // Both request codes act only on RESULT_OK and show the same message string; any other
        // code or result does nothing.
        if ( requestCode == 1780 ) {
            if ( resultCode == RESULT_OK ) {
                showErrorMessage(
                        "",
                        getString( R.string.error_trust_fund_reaons )
                );
            }
        } else if ( requestCode == 1760 ) {
            if ( resultCode == RESULT_OK ) {
                showErrorMessage(
                        "",
                        getString( R.string.error_trust_fund_reaons )
                );
            }
        }
    }
}
