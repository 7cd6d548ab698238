/*
 * Lets the user choose a due date in a collapsible unit through a date button. Setup shows the
 * current moment on the button. Any non-null date the button reports that is earlier than now is
 * replaced by now and written back to the button. The result is stored and published with a label
 * from Tools.formatExpirationDate.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.Calendar;
import java.util.Date;

public class DateDueCollapsibleUnit extends BaseCollapsibleUnit {

	@Restore
	@ViewById(R.id.dateDueEditText)
	private CustomButton dateDueButton;

	private Date selectedDate;

	public DateDueCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
		super(componentId, fragment, optional);
	}

	private DateButtonHelper dateDueEditTextHelper = new DateButtonHelper() {
		@Override
		protected void onSetup() {}
		@Override
		protected void onDateSelected(Date date){
			Date today = Calendar.getInstance().getTime();

			// Dates in the past are replaced by today
			if (date != null && date.getTime() < today.getTime()) {
				// today holds the current time, not midnight, so an earlier hour on the same day
				// is also replaced; for example 09:00 picked at 10:30 becomes 10:30.
				date = today;
				dateDueEditTextHelper.setDate(date);
			}

			updateSelectedDate(date);
		}
	};

	public void onFormViewCreated(final String unitId, String title, boolean selectMonthValidThru) {
		super.onFormViewCreated(unitId, title);

		Date currentDate = Calendar.getInstance().getTime();
		dateDueEditTextHelper.setup(dateDueButton, selectMonthValidThru);
		dateDueEditTextHelper.setDate(currentDate);
	}

	private void updateSelectedDate(Date date) {
		// A null date arrives here unchanged, since the clamp applies only to non-null dates.
		selectedDate = date;
		String formattedDate = Tools.formatExpirationDate(date);
		setCurrentValue(date, formattedDate);
	}

	@Override
	protected void clearErrors() {
		clearError();
	}

	@Override
	protected void onCollapsibleToggle() {
	}

	@Override
	protected void notifyOpen() {
		super.notifyOpen();
	}

	@Override
	protected void notifyClosing() {
		super.notifyClosing();
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

}
