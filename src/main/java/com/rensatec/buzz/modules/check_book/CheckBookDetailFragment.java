/*
 * Shows a check book's detail as a pull-to-refresh list. The adapter holds two Integer ids, a
 * header and a second row, and both rows render the CheckBook fetched from the process at draw
 * time. reconstructAdapter rebuilds those ids in onCreate (without notifying), and again on
 * resume, on refresh when no load is running, and on any fragment result. The contextual menu
 * offers one option, which opens CheckBookOperationsActivity with the process's check book id. The
 * title comes from the check book's friendly name.
 */
package com.rensatec.buzz.modules.check_book;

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
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl03Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.processes.CheckBookDetailProcess;
import com.rensatec.buzz.modules.trust_fund.TrustFundBaseProcessFragment;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * <p/>
 * Screen in charge to show CheckBook details
 *
 */
public class CheckBookDetailFragment extends TrustFundBaseProcessFragment<CheckBookDetailProcess> {

    /*
     EVENT TYPES
   */


    public static final int REQUEST_CODE_SEARCH = 0;


    /*
      VIEW
    */

    @ViewById(R.id.checkBookDetailListView)
    private PullDownListView listView;


    /*
      FIELDS
    */

    private CheckBookDetailFragmentAdapter adapter;


    /*
      ADAPTER
    */

    class CheckBookDetailFragmentAdapter extends ObjectCollectionAdapter {

        public CheckBookDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object object, View convertView, ViewGroup parent) {

            View result = convertView;


            // Objects other than Integer return convertView unchanged.
            if(object instanceof Integer) {


                // Read fresh on each call, so the rows reflect the process's current check book.
                // It is null when there is no process.
                CheckBook checkBook = getCheckBook();


                // The identity comparison holds because reconstructAdapter adds these very
                // constant objects. Every other Integer, in practice the sort id, takes the else
                // branch.
                if(object == LISTVIEW_ITEM_ID_HEADER) {

                    // A fresh view is inflated when there is nothing to recycle or the check
                    // rejects the recycled view.
                    if(convertView == null || !Pnl03Item.canManageView(result)) {
                        result = Pnl07Item.inflateView(getActivity(), parent);
                    }

                    Pnl07Item.setData(result, checkBook);


                } else {

                    if(convertView == null || !Pnl03Item.canManageView(result)) {
                        result = LstDat01Item.inflateView(getActivity(), parent);
                    }

                    LstDat01Item.setData(result, checkBook);
                }

            }

            return result;
        }

    }


    /*
      CONSTANTS
    */

    public static final String TAG = "com.rensatec.buzz.modules.check_book.CheckBookDetailFragment";


    /**
     * reconstructAdapter adds these as the list's only entries, in this order: header first, then
     * the sort row.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    private static final Integer LISTVIEW_ITEM_ID_SORT = 1;


    /*
      LIFE CYCLE : CREATION
    */

    public static CheckBookDetailFragment newInstance(final String processId) {

        return newInstance(CheckBookDetailFragment.class, processId);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        adapter = new CheckBookDetailFragmentAdapter(getActivity());
        // Passes false because no list view has the adapter yet. onViewCreated attaches it
        // afterwards.
        reconstructAdapter(false);

    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_check_book_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Add dummy view for height
        View quieroOptionsPanel = new View(getActivity());
        // The spacer is as tall as the collapsed_view dimension. It is added before setAdapter,
        // which older ListView versions require, and passing false makes it not selectable.
        quieroOptionsPanel.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        listView.addFooterView(quieroOptionsPanel, null, false);

        listView.setAdapter(adapter);

        attachPullToRefreshToView(listView);




        // The base class runs only after the list, adapter and pull-to-refresh are set up.
        super.onViewCreated(view, savedInstanceState);

    }




    @Override
    public void onStart() {
        super.onStart();

    }


    /*
      LIFE CYCLE : EXECUTION
    */

    @Override
    public void onResume() {
        // Tracing is sent before super.onResume. The adapter is rebuilt with a notify so the list
        // redraws with the latest check book.
        Session session = getSession();

        ArrayList<String> pathTrace = new ArrayList<String>();
        pathTrace.add("inicio");
        pathTrace.add("login");
        pathTrace.add("chequeras");
        pathTrace.add("detalle chequera");
        ToolsTracing.sendDate(pathTrace,session);
        CheckBookDetailProcess process = getProcess();
        if(process != null) {
            reconstructAdapter(true);
        }
        super.onResume();

    }

    /*
      BASE FRAGMENT
    */

    @Override
    public String getTitle(Resources resources) {

        CheckBook checkBook = getCheckBook();
        // With no check book, the title is an empty string.
        return checkBook != null ? CheckBookUtils.getFriendlyName(checkBook) : "";

    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.CHECK_BOOK;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    /*
      REFRESHABLE
    */

    @Override
    protected void refresh() {
        CheckBookDetailProcess process = getProcess();
        if(process != null) {
            // While the process is loading, a refresh does nothing. Otherwise it only rebuilds the
            // local list; it starts no load here.
            boolean isLoading = process.isLoadingData();
            if(!isLoading) {
                reconstructAdapter(true);
            }
        }
    }



    /*
      PRIVATE
    */


    /**
     * get checkBook
     */
    private CheckBook getCheckBook(){

        CheckBook result = null;

        CheckBookDetailProcess process = getProcess();
        if(process != null) {
            result = process.getCheckBook();
        }

        return result;

    }

    private void reconstructAdapter(boolean expectation) {

        CheckBookDetailProcess process = getProcess();
        if(process != null) {

            adapter.clear();

            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
            adapter.addObject(LISTVIEW_ITEM_ID_SORT);

            if(expectation) {
                adapter.notifyDataSetChanged();
            }

        }

    }

    /*
      WRAPPING PROFESIONAL
    */

    /**
     * fetch contextual options
     */
    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        OptionMenu result = null;

        // Builds a new menu on each call, always with the single operations item at order 2.
        result = new OptionMenu();
        result.newMenuItem(R.id.quieroOperatives).
                icon(R.drawable.icn_t_iconlib_c02_w).
                order(2).
                title(resources.getString(R.string.perform_operation));

        return result;

    }

    private boolean hasOperateCapabilities() {

        CheckBook checkBook = getCheckBook();
        return CheckBookUtils.canDoOperations(checkBook);

    }


    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem selection) {

        CheckBookDetailProcess process = getProcess();
        // With no process, the touch is ignored, including ids that would otherwise go to the base
        // class.
        if(process != null) {

            switch (selection.getId()) {

                case R.id.quieroOperatives:

                    // The extra key must match the parameter name that CheckBookOperationsActivity
                    // reads.
                    Intent intent = new Intent(getActivity(), CheckBookOperationsActivity.class);

                    // Add data

                    intent.putExtra("com.rensatec.buzz.modules.check_book.CheckBookOperationsActivity.PARAM_SRC_FUND_ID", process.getCheckBookId());

                    // Call
                    startActivity(intent);
                    break;

                default:

                    super.onContextualOptionTouched(dialog, selection);
                    break;

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onFragmentResult(Object data) {
        // Any result rebuilds the list, and the returned data is ignored.
        CheckBookDetailProcess process = getProcess();
        if(process != null) {
            reconstructAdapter(true);
        }
    }

}
