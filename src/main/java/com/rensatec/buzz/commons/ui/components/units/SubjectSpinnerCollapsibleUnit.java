/*
 * Builds a collapsible form step where a subject is picked from a spinner instead of typed. The
 * spinner helper is bound to a SubjectSpinnerAdapter and the given list in onFormViewCreated. Each
 * selection stores the Subject and passes it to setCurrentValue with its description as the shown
 * text.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Subject;
import com.rensatec.buzz.modules.personal_area.adapters.SubjectSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class SubjectSpinnerCollapsibleUnit extends BaseCollapsibleUnit {
    private CustomSpinnerHelper<Subject> subjectSpinnerHelper;

    @Restore
    @ViewById(R.id.subjectsSpinner)
    private CustomSpinner subjectSpinner;
    private Subject subject;
    private Handler handler = new Handler();
    public SubjectSpinnerCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional) {
        super(componentId, fragment, isOptional);
        // The helper's onValueSelected is the only place subject is set.
        subjectSpinnerHelper = new CustomSpinnerHelper<Subject>() {


            @Override
            protected void onValueSelected(Subject value) {
                updateSubject(value);
                // The Subject object is the value, and its description is the second argument
                // given to setCurrentValue.
                setCurrentValue(value, value.getDescription());
            }

            @Override
            protected void onSetup() {

            }
        };
    }

    /**
     * The spinner is bound only when a context is available; without one nothing is bound and
     * getSubject stays null.
     */
    public void onFormViewCreated(final String title, final String description, List<Subject> clientTypes) {
        super.onFormViewCreated(title, description);
        Context context = getContext();
        if (context != null) {
            SubjectSpinnerAdapter subjectSpinnerAdapter = new SubjectSpinnerAdapter(context);
            subjectSpinnerHelper.setup(subjectSpinner, subjectSpinnerAdapter, clientTypes);
        }
    }

    private void updateSubject(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * Marks the spinner through its helper and then the whole unit through showError.
     */
    public void showSubjectError() {
        subjectSpinnerHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        subjectSpinnerHelper.clearError();
        clearError();
    }


}
