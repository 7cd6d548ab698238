/*
 * Runs a collapsible form unit that holds one date, picked through a button that opens a
 * DatePickerDialog. When the form view is created, the button shows the current date and a click
 * listener is installed; each click opens a picker seeded from initialCalendar. A picked date is
 * compared with today by calendar day only. Today or any later day goes to the listener's
 * onDateSelected and clears errors; an earlier day goes to onDateInvalid and shows the error. The
 * unit's current value is set in every case.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.cybenor.blocks.annotations.ViewById;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * Holds the last picked date and starts at the moment of construction; it seeds every picker
     * dialog, so reopening the picker shows the previous choice.
     */
    private Calendar initialCalendar = Calendar.getInstance();
    private DateSelectedListener dateSelectedListener;
    private DateButtonHelper dateDueEditTextHelper;
    private String dateSelected;

    @ViewById(R.id.fecha_desde)
    protected CustomButton dateTimeButton;

    private DatePickerDialog.OnDateSetListener initialDateSetListener;

    public DateTimeCollapsibleUnit(int infoId, BaseFragment fragment, boolean optional, DateSelectedListener dateSelectedListener) {
        super(infoId, fragment, optional);
        this.dateSelectedListener = dateSelectedListener;
        // When its onSetup runs, this helper sets the unit's value to today as a zero-padded
        // day-month-year string; a date chosen through the helper is stored with its toString as
        // the title.
        dateDueEditTextHelper = new DateButtonHelper() {

            @Override
            protected void onSetup() {

                Calendar c            = Calendar.getInstance();
                int dia               = c.get(Calendar.DATE);
                int mes               = c.get(Calendar.MONTH);
                int ano               = c.get(Calendar.YEAR);
                String fechaFormateada = String.valueOf(dia);
                // Calendar.MONTH is zero-based, so one is added; for example, day 5 with month
                // index 2 becomes "05" and "03" after the padding below.
                String mesFormateada = String.valueOf(mes + 1);

                if (fechaFormateada.length() < 2) {
                    fechaFormateada = "0" + dia;
                }
                if (mesFormateada.length() < 2) {
                    mesFormateada = "0" + ( mes + 1 );
                }
                String dateTime = fechaFormateada +"-"+ mesFormateada  +"-"+ ano;
                setCurrentValue(dateTime, dateTime);
            }

            @Override
            protected void onDateSelected(Date date) {
                setCurrentValue(date, date.toString());
            }
        };
    }

    @Override
    public void onFormViewCreated(String format, String title) {
        super.onFormViewCreated(format, title);

        Context context = getContext();

        dateDueEditTextHelper.setup(dateTimeButton, false);

        // The picker listener and click handler are installed only when both the context and the
        // bound button exist; otherwise the button never opens a picker.
        if (context != null && dateTimeButton != null) {

            initialCalendar.add(Calendar.DAY_OF_YEAR, 0);
            dateTimeButton.setText(Tools.formatDate(initialCalendar.getTime()));

            initialDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    if (initialCalendar != null) {
                        initialCalendar.set(Calendar.YEAR, year);
                        initialCalendar.set(Calendar.MONTH, month);
                        initialCalendar.set( Calendar.DAY_OF_MONTH, day);

                        // Formatting and then reparsing with the day-only pattern sets the time of
                        // day to midnight on both dates, so the comparison below looks only at
                        // calendar days.
                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date initialDate = initialCalendar.getTime();
                        Date date = null;
                        try {
                            date = formatter.parse(formatter.format(initialDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        dateTimeButton.setText(Tools.formatDate(initialDate));
                        long initialDateValidate = date.getTime();
                        Calendar calendar = Calendar.getInstance();
                        Date nowDate= calendar.getTime();
                        // The picker reports a zero-based month; monSelected is used only in the
                        // displayed value.
                        int monSelected = month + 1;
                        Date nowDateMod = null;
                        try {
                            nowDateMod = formatter.parse(formatter.format(nowDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long actualDateValidate = nowDateMod.getTime();

                        // A pick of today gives two equal midnight timestamps, so today counts as
                        // valid, the same as any later day.
                        if(initialDateValidate >= actualDateValidate || initialDateValidate == actualDateValidate){
                            dateSelectedListener.onDateSelected(year, month, day);
                            // Year, zero-based month and day are joined without padding; for
                            // example, month index 0 and day 15 add "015" after the year.
                            setDateSelected(""+year+month+day);
                            // This value is unpadded day-month-year, so a pick with month index 2
                            // and day 5 gives "5-3-" followed by the year.
                            setCurrentValue(null,""+day+"-"+monSelected+"-"+year);
                            clearErrors();
                        } else if(initialDateValidate < actualDateValidate){
                            dateSelectedListener.onDateInvalid();
                            // An earlier day is still stored as the current value, but it is shown
                            // together with the error.
                            setCurrentValue(null,""+day+"-"+monSelected+"-"+year);
                            showError();
                        }
                    }
                }
            };

            dateTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on every click, so it always opens on whatever date
                    // initialCalendar holds at that point.
                    new DatePickerDialog(view.getContext(),initialDateSetListener,
                            initialCalendar.get(Calendar.YEAR),
                            initialCalendar.get(Calendar.MONTH),
                            initialCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }
    }

    @Override
    protected void clearErrors() {
        clearError();
    }

    public String getDateSelected() {
        return dateSelected;
    }

    public void setDateSelected(String dateSelected) {
        this.dateSelected = dateSelected;
    }

    public void showsError() {
        showError();
    }

    /**
     * Resets the value to today in slash-separated, zero-padded form and shows today on the
     * button; initialCalendar is left as it is, so the picker still opens on the last picked date.
     */
    public void udpateDateToday() {
        Calendar c            = Calendar.getInstance();
        Date date             = c.getTime();
        int dia               = c.get(Calendar.DATE);
        int mes               = c.get(Calendar.MONTH);
        int ano               = c.get(Calendar.YEAR);
        String fechaFormateada = String.valueOf(dia);
        String mesFormateada = String.valueOf(mes + 1);

        if (fechaFormateada.length() < 2) {
            fechaFormateada = "0" + dia;
        }
        if (mesFormateada.length() < 2) {
            mesFormateada = "0" + ( mes + 1 );
        }
        String dateTime = fechaFormateada +"/"+ mesFormateada  +"/"+ ano;
        setCurrentValue(dateTime, dateTime);
        dateTimeButton.setText(Tools.formatDate(date));
    }

    /**
     * Receives the result of each pick: onDateSelected for today or later with a zero-based month,
     * and onDateInvalid for an earlier day.
     */
    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
        void onDateInvalid();
    }
}
