/*
 * A dialog for choosing the month of a card statement. It fills a spinner with the 24 months that
 * end at the current month and preselects the month of the process's existing search filter. On
 * search it stores a new filter, built from the selected date, in the process. It then reports
 * RESULT_OK to its target fragment through onActivityResult with a null intent, so the caller has
 * to read the filter back from the shared process. The dialog then dismisses itself.
 */
package com.rensatec.buzz.modules.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CardExtractSearchDialogFragment extends BaseProcessDialogFragment<CardDetailProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment";

    @ViewById(R.id.spinner)
    private CustomSpinner spinner;

    @ViewById(R.id.searchButton)
    private CustomButton searchButton;

    /**
     * Created in onCreate, before any view exists, and attached to the spinner in onViewCreated.
     */
    private MonthsSpinnerAdapter adapter;
    /**
     * Formats each month as its full name followed by a four-digit year, in the device locale. The
     * adapter capitalizes the result for display.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    public static CardExtractSearchDialogFragment newInstance(String processId) {
        return newInstance(CardExtractSearchDialogFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MonthsSpinnerAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_card_extract_search, 0);
        // Binds the @ViewById fields to the inflated view, so spinner and searchButton are set by
        // the time onViewCreated uses them.
        IdInjector.injectView(this, view, getLogger());

        String statement = getResources().getString(R.string.statement);
        String friendlyName = CardUtils.getFriendlyName(getCard());
        // The title joins the statement label and the card's friendly name with a single space.
        titleTextView.setText(statement +" "+ friendlyName);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinner.setAdapter(adapter);
        searchButton.setOnClickListener(this);

        // Clearing first keeps a recreated view from appending a second set of months to the same
        // adapter.
        adapter.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Tools.newDate());
        // Index 0 is the current month and index 23 is 23 months earlier. Calendar.add handles the
        // year change, so one month back from January is December of the previous year.
        for (int i = 0; i < 24; i++) {
            adapter.addObject(calendar.getTime());
            calendar.add(Calendar.MONTH, -1);
        }
        adapter.notifyDataSetChanged();

        // Must run after the adapter is filled, because it searches the adapter's items for the
        // filter month.
        initializeUIWithFilter();
    }

    /**
     * Compares only the month and the year, so a filter date on any day of a month matches that
     * month's item. If the filter has no date, or its month is outside the 24 listed, nothing is
     * selected and the spinner keeps its default position.
     */
    private void initializeUIWithFilter() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            CardSearchFilter filter = process.getSearchFilter();
            if (filter != null) {
                Date extractDate = filter.getFromDate();
                if (extractDate != null) {
                    // A single calendar is reused to read the month and year of each adapter item
                    // in turn.
                    Calendar calendar = Calendar.getInstance();

                    Calendar extractCalendar = Calendar.getInstance();
                    extractCalendar.setTime(extractDate);
                    int monthExtractCalendar = extractCalendar.get(Calendar.MONTH);
                    int yearExtractCalendar = extractCalendar.get(Calendar.YEAR);

                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        Object item = adapter.getItem(i);
                        if (item instanceof Date) {
                            calendar.setTime((Date) item);
                            if (calendar.get(Calendar.MONTH) == monthExtractCalendar &&
                                    calendar.get(Calendar.YEAR) == yearExtractCalendar) {
                                spinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no process, and CardUtils.getFriendlyName receives that null.
     */
    private Card getCard() {
        CardDetailProcess process = getProcess();
        return process != null ? process.getCard() : null;
    }

    /**
     * Renders Date items as formatted month labels. A recycled view is reused only when the item
     * type can manage it; otherwise a new one is inflated. For an object that is not a Date, the
     * incoming view is returned unchanged.
     */
    private class MonthsSpinnerAdapter extends ObjectCollectionSpinnerAdapter {

        public MonthsSpinnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getDropDownView(int position, Object object, View view, ViewGroup parent) {
            if (object instanceof Date) {
                if (view == null || !SimpleLineDropDownSpinnerItem.canManageView(view)) {
                    view = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
                }
                SimpleLineDropDownSpinnerItem.setData(view, Tools.capitalize(simpleDateFormat.format(object)));
            }
            return view;
        }

        @Override
        protected View getView(int position, Object object, View view, ViewGroup parent) {
            if (object instanceof Date) {
                if (view == null || !SimpleLineSpinnerItem.canManageView(view)) {
                    view = SimpleLineSpinnerItem.inflateView(context, parent);
                }
                SimpleLineSpinnerItem.setData(view, Tools.capitalize(simpleDateFormat.format(object)));
            }
            return view;
        }
    }

    /**
     * When the selection is not a Date, for example when nothing is selected, the filter is built
     * with a null date.
     */
    private CardSearchFilter buildSearchFilter() {

        Object spinnerObject = spinner.getSelectedItem();
        if (spinnerObject instanceof Date) {
            return new CardSearchFilter((Date) spinnerObject);
        }

        return new CardSearchFilter(null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == searchButton) {
            // Without a target fragment, no filter is stored and no result is reported, but the
            // dialog is still dismissed.
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {

                CardDetailProcess process = getProcess();

                if (process != null) {

                    //Seleccionar filtros.
                    CardSearchFilter filter = buildSearchFilter();
                    process.setSearchFilter(filter);
                }

                int targetRequestCode = getTargetRequestCode();
                // No data intent is sent; the target learns of the new filter only through the
                // process it shares with this dialog.
                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
            }

            dismiss();
        }
    }

}
