/*
 * Introductory screen shown before the enrollment form. It reports an analytics state on resume,
 * and when continue is pressed it starts the enrollment flow through OperationActivity, finishes
 * the current activity and reports the next analytics state.
 */
package com.rensatec.buzz.modules.public_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.public_area.processes.EnrollmentProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * Fragment previo al formulario de registro del usuario.
 */
public class EnrollmentPreFormFragment extends BaseOperationFormFragment<EnrollmentProcess>
        implements View.OnClickListener {
    //Tags
    public static final String TAG = "com.rensatec.buzz.modules.public_area.EnrollmentPreFormFragment";
    /**
     * The only interactive view; it is wired in onFormViewCreated.
     */
    @Restore
    @ViewById(R.id.continueButton)
    private CustomButton continueButton;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pre_form_enrollment;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.user_register);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two-level analytics breadcrumb sent on every resume of this intro screen.
        ArrayList<String> trackingState = new ArrayList<String>();
        trackingState.add("inicio");
        trackingState.add("informacion registro");
        ToolsTracing.sendState(trackingState, null, null);
    }

    @Override
    public void onFormViewCreated() {
        // The listener is attached only if the view was bound.
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            final FragmentActivity activity = getActivity();
            // The enrollment flow opens from the hosting activity, which is then finished so back
            // navigation does not return to it.
            OperationActivity.invokeEnrollment(activity);
            activity.finish();

            // Reported after the activity finishes; the three levels mark the start of the form
            // step.
            ArrayList<String> trackingState = new ArrayList<String>();
            trackingState.add("inicio");
            trackingState.add("informacion registro");
            trackingState.add("solicitud registro");
            ToolsTracing.sendState(trackingState, null, null);
        }
    }
}
