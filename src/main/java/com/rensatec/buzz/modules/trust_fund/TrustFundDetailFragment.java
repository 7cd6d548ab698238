/*
 * Shows one trust fund's general information as a pull-to-refresh list with a header row and a
 * second row, and offers "perform operation" and "more information" options. On resume it sends a
 * tracing breadcrumb. Unless a load is running, it then either requests the fund when the fund or
 * its details are missing, or rebuilds the rows from the data already held. The process holds the
 * fund, its id and the loading flag. A refresh clears the process's fund data and requests it
 * again. The answer arrives in onNotificationPosted, which updates the title and rows, clears the
 * loading flag and ends the pull-to-refresh.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Pnl23Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.TrustFundUtils;
import com.rensatec.buzz.modules.trust_fund.operations.RetrieveTrustFundXmlOperation;
import com.rensatec.buzz.modules.trust_fund.processes.TrustFundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

/**
 * Estructura del modulo para mostrar la información general de un fideicomiso
 */
public class TrustFundDetailFragment extends
        TrustFundBaseProcessFragment<TrustFundDetailProcess> {
    /**
     * Canonical class name, returned by getFragmentTag.
     */
    public static final String TAG = TrustFundDetailFragment.class
            .getCanonicalName();

    public static final int REQUEST_CODE_SEARCH = 0;

    @ViewById(R.id.trustFundDetailListView)
    private PullDownListView listView;

    /**
     * The list holds these boxed Integer markers instead of data objects. getView compares them by
     * identity, which works because the adapter is given these exact constant objects.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    private static final Integer LISTVIEW_ITEM_ID_SORT = 1;

    // --- Adapters
    private TrustFundDetailFragmentAdapter adapter;

    // --- Standard methods
    public static TrustFundDetailFragment newInstance( String processId ) {
        return newInstance(
                TrustFundDetailFragment.class,
                processId
        );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The adapter is created in onCreate, before any view exists, so it survives view
        // recreation. The first fill passes false because no list is attached yet to be notified.
        adapter = new TrustFundDetailFragmentAdapter( getActivity() );
        reconstructAdapter( false );
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_trust_fund_detail;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        // Padding view para que no se tape nada de la informacion
        View paddingQuieroView = new View( getActivity() );
        // A blank footer with the collapsed_view dimension as its height, so the last real row can
        // scroll clear of whatever covers the bottom of the screen.
        paddingQuieroView.setLayoutParams( new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize( R.dimen.collapsed_view )
        ) );

        // With null data and false, the footer is not selectable. It is added before setAdapter,
        // the order older ListView versions require for footers.
        listView.addFooterView(
                paddingQuieroView,
                null,
                false
        );
        listView.setAdapter( adapter );

        attachPullToRefreshToView( listView );

        super.onViewCreated(
                view,
                savedInstanceState
        );

        ToolsTracing.sendQueryStepAction(
                7,
                "consulta realizada:fideicomisos",
                "",
                "consultas;consultas:fideicomisos"
        );

        ToolsTracing.sendQueryStepAction(
                1,
                "consulta realizada:fideicomisos",
                "",
                "consultas;consultas:fondos mutuales"
        );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Breadcrumb path inicio, login, fideicomisos, detalle, sent on every resume even when no
        // data is loaded.
        Session session = getSession();
        ArrayList<String> trazas = new ArrayList<String>();
        trazas.add( "inicio" );
        trazas.add( "login" );
        trazas.add( "fideicomisos" );
        trazas.add( "detalle" );
        ToolsTracing.sendDate( trazas, session );

        TrustFundDetailProcess process = getProcess();
        // Skipped while a load is in flight, so a resume during a request neither starts a second
        // one nor resets the rows.
        if ( process != null && !process.isLoadingData() ) {
            if ( requiresTrustFundRetrieval() ) {
                retrieveTrustFundOperation();
            } else {
                reconstructAdapter( true );
            }
        }

        super.onResume();
    }

    @Override
    public String getTitle( Resources resources ) {
        String title = null;

        TrustFund trustFund = getTrustFund();
        if ( trustFund != null ) {
            // Falls back to "" when no fund is held, so this method never returns null.
            title = TrustFundUtils.getFriendlyName( trustFund );
        } else {
            title = "";
        }

        return title;
    }

    @Override
    public String getSubtitle( Resources resources ) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.FUNDS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean isRefreshable() {
        // Pull-to-refresh is allowed only when a process exists and is not already loading, which
        // keeps requests from overlapping.
        boolean isRefreshable = false;

        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            isRefreshable = !process.isLoadingData();
        }

        return isRefreshable;
    }

    @Override
    protected void refresh() {
        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            boolean isLoadingData = process.isLoadingData();
            if ( !isLoadingData ) {
                // After clearing, the rows are rebuilt first so the header shows the cleared fund
                // while the new request runs. Clearing also makes requiresTrustFundRetrieval true
                // for later resumes until the answer arrives.
                process.clearTrustFundData();

                reconstructAdapter( true );

                retrieveTrustFundOperation();
            }
        }
    }

    private TrustFund getTrustFund() {
        TrustFund result = null;

        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            result = process.getTrustFund();
        }

        return result;
    }

    private boolean requiresTrustFundRetrieval() {
        // Defaults to true. Examples: no fund gives true; a fund with null details gives true;
        // only a fund with non-null details gives false.
        boolean result = true;

        TrustFund trustFund = getTrustFund();
        if ( trustFund != null ) {
            TrustFund.TrustFundDetails details = trustFund
                    .getDetails();
            if ( details != null ) {
                result = false;
            }
        }

        return result;
    }

    private void retrieveTrustFundOperation() {
        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            // Shown before the request. onNotificationPosted hides it on any notification.
            showProgressIndicator();

            process.invokeRetrieveTrustFundOperation();
        }
    }

    // --- Listview items
    private void reconstructAdapter( boolean updateList ) {
        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            // The list always ends up with exactly the two marker rows. Passing false skips the
            // notify call, which only onCreate does.
            adapter.clear();

            // header item
            adapter.addObject( LISTVIEW_ITEM_ID_HEADER );
            // sort item
            adapter.addObject( LISTVIEW_ITEM_ID_SORT );

            if ( updateList ) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps the two marker objects to row views. Row content is read from the process at bind time,
     * not stored in the adapter.
     */
    class TrustFundDetailFragmentAdapter extends
            ObjectCollectionAdapter {

        public TrustFundDetailFragmentAdapter( Context context ) {
            super( context );
        }

        @Override
        protected View getView(
                int position,
                Object object,
                View convertView,
                ViewGroup parent ) {
            // A recycled view is kept only if Pnl23Item can manage it. Otherwise the header
            // inflates a fresh Pnl23Item view.
            View itemView = convertView;

            if ( object instanceof Integer ) {
                if ( object == LISTVIEW_ITEM_ID_HEADER ) {
                    if ( convertView == null ||
                            !Pnl23Item.canManageView(
                                    convertView
                            ) ) {
                        itemView = Pnl23Item
                                .inflateView(
                                        getActivity(),
                                        parent
                                );
                    }

                    // Read on each bind, so the header shows whatever fund the process holds now,
                    // including right after a refresh cleared it.
                    TrustFund trustFund = getTrustFund();
                    Pnl23Item.setData(
                            itemView,
                            trustFund
                    );
                } else if ( object == LISTVIEW_ITEM_ID_SORT ) {
                    // The fund has no movements to sort, so this row stays blank (the base adapter
                    // supplies an empty view) and a recycled header view is never shown here.
                    itemView = null;
                }
            }

            // Objects other than the two markers get convertView back unchanged.
            return itemView;
        }
    }

    // --- Contextual options
    @Override
    public OptionMenu getContextualOptionsMenu( Resources resources ) {
        // The operations item appears only when TrustFundUtils.canDoOperations allows it for the
        // current fund. More information is always offered, with order values 2 and 3 setting
        // their position.
        OptionMenu optionMenu = new OptionMenu();

        if ( hasOperateCapabilities() ) {
            optionMenu.newMenuItem( R.id.quieroOperatives )
                    .icon( R.drawable.icn_t_iconlib_c02_w )
                    .order( 2 )
                    .title( resources
                            .getString( R.string.perform_operation ) );
        }

        // informacion adicional
        optionMenu.newMenuItem( R.id.quieroMoreInfo )
                .icon( R.drawable.icn_t_iconlib_d06_w )
                .order( 3 )
                .title( resources
                        .getString( R.string.more_information ) );

        return optionMenu;
    }

    private boolean hasOperateCapabilities() {
        TrustFund trustFund = getTrustFund();
        return TrustFundUtils
                .canDoOperations( trustFund );

    }

    @Override
    public void onContextualOptionTouched(
            ContextualOptionsDialogFragment contextualOptionsDialogFragment,
            OptionMenuItem item ) {
        // Without a process no option is handled, not even the default delegation to super.
        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            switch ( item.getId() ) {

                // Opens the sheet only when the fund and its details are loaded. The breadcrumb
                // below is sent whether or not navigation happened.
                case R.id.quieroMoreInfo: {

                    TrustFund trustFund = getTrustFund();
                    if ( trustFund != null ) {
                        if ( trustFund.getDetails() != null ) {
                            TrustFundSheetFragment fragment = TrustFundSheetFragment
                                    .newInstance( process
                                            .getId() );
                            navigateToFragment( fragment );
                        }
                    }

                    Session session = getSession();
                    ArrayList<String> trazas = new ArrayList<String>();
                    trazas.add( "inicio" );
                    trazas.add( "login" );
                    trazas.add( "fideicomisos" );
                    trazas.add( "detalle" );
                    trazas.add( "informacion fideicomiso" );
                    ToolsTracing.sendDate( trazas, session );
                }
                    break;
                case R.id.quieroOperatives: {
                    // Opens the operations chooser and passes the fund id under PARAM_SRC_FUND_ID,
                    // the key that activity reads in parseIntentParams.
                    Intent intent = new Intent(
                            getActivity(),
                            TrustFundOperationsActivity.class
                    );
                    intent.putExtra(
                            TrustFundOperationsActivity.PARAM_SRC_FUND_ID,
                            process.getTrustFundId()
                    );

                    startActivity( intent );
                    break;
                }
                default:
                    super.onContextualOptionTouched(
                            contextualOptionsDialogFragment,
                            item
                    );
                    break;
            }
        }
    }

    @Override
    protected void onFragmentResult( Object data ) {
        // The returned data is not used; the rows are rebuilt from the process's current state.
        TrustFundDetailProcess process = getProcess();
        if ( process != null ) {
            reconstructAdapter( true );
        }
    }

    @Override
    protected void onNotificationPosted(
            String notification,
            Object notificationData ) {

        // Done for every notification, before the notification is identified.
        hideProgressIndicator();

        reconstructAdapter( true );

        boolean refreshComplete = true;

        // Only the retrieve-fund notification whose parser really is a
        // RetrieveTrustFundXmlOperation is processed. Its success runnable refreshes the title,
        // which is the fund's friendly name, and the rows.
        if ( RetrieveTrustFundXmlOperation.OPERATION_ID
                .equals( notification ) ) {
            DocumentParser parser = DocumentParserResponse
                    .getDocumentParser( notificationData );
            if ( parser instanceof RetrieveTrustFundXmlOperation ) {
                final RetrieveTrustFundXmlOperation response = ( RetrieveTrustFundXmlOperation ) parser;
                resetCurrentOperation( response );
                processResponse(
                        response,
                        new Runnable() {
                            @Override
                            public void run() {
                                updateTitle();

                                reconstructAdapter( true );
                            }
                        },
                        true,
                        false
                );
                // Whatever the outcome, the loading flag is cleared and the refresh ends below,
                // so the fund can be refreshed again.
            }
        }

        if ( refreshComplete ) {
            TrustFundDetailProcess process = getProcess();
            if ( process != null ) {
                process.setLoadingData( false );
            }

            refreshComplete();
        }
    }
}
