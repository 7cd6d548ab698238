/*
 * Shows a bank office chosen on the map inside a collapsible form unit and keeps its id, name,
 * address and phone for the form to read back. A POI handed to setOfficeDataFromPOI gets a display
 * name, then the information rows are rebuilt. When both id and name are present, the unit's
 * collapsed value is set. The map button only notifies the listener given at construction. The
 * setters null-check the views, so the stored fields are updated even when the layout views are
 * not bound.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Checkbook Collapsible Unit.
 */
public class OfficeCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener {
    @ViewById(R.id.officeSelectorButton)
    @Restore
    private ImageButton officesLocation;

    @ViewById(android.R.id.message)
    @Restore
    private CustomTextView infoMessage;

    @ViewById(R.id.officeInformationLinearLayout)
    @Restore
    private LinearLayout officeLinearLayout;


    @ViewById(R.id.officeNameTextView)
    @Restore
    private CustomTextView officeNameTextView;

    private String officeId;
    private String officeName;
    private String officeAddress;
    private String officePhone;


    private Handler handler = new Handler();
    /**
     * Receives map-button clicks; fixed at construction.
     */
    private final PoiMapFragment.MapButtonClicked listener;


    public OfficeCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional, PoiMapFragment.MapButtonClicked listener) {
        super(componentId, fragment, isOptional);
        this.listener = listener;
    }

    /**
     * Runs once the form view exists. It registers this unit as the map button's click handler and
     * fills the fixed information message.
     */
    @Override
    public void onFormViewCreated(String viewId, String collapsedValue) {
        super.onFormViewCreated(viewId, collapsedValue);
        officesLocation.setOnClickListener(this);
        infoMessage.setText(getContext().getString(R.string.checkbook_office_message));
    }

    /**
     * Pushes the id as the real value and the name as the collapsed text only when both are
     * non-empty; otherwise the unit keeps whatever collapsed value it had before.
     */
    private void setCurrentValue() {
        if (!TextUtils.isEmpty(officeName) && !TextUtils.isEmpty(officeId)) {
            setCurrentValue(officeId, officeName);
        }
    }

    /**
     * Clears all errors related to this unit.
     */
    @Override
    protected void clearErrors() {
        clearError();
    }


    public void setOfficeDataFromPOI(POI poi) {
        boolean hasPhone;

        // Any attribute may be null. Only deslugar is normalised here: trailing whitespace is
        // stripped and null becomes an empty string, e.g. "Centro  " becomes "Centro".
        String codoficina = poi.getAttribute("codoficina");
        String address1 = poi.getAttribute("address1");
        String telephone = poi.getAttribute("telephone");
        String deslugar = poi.getAttribute("deslugar");
        if (deslugar != null)
            deslugar = deslugar.replaceAll("\\s+$", "");
        else
            deslugar = "";
        String direccion = poi.getAttribute("direccion");


        setOfficeId(codoficina);
        String name = getOfficeName(address1, deslugar, direccion);

        // Clearing first means that picking several offices one after another does not pile up
        // rows. The name view is reset to the generic branch label before the real name replaces
        // it.
        clearOfficeInformationLayout();

        setOfficeName(name);

        // The phone row is added only for a non-empty phone. Otherwise officePhone is cleared.
        hasPhone = !TextUtils.isEmpty(telephone);
        // avoid null pointers
        if (hasPhone) telephone = telephone.trim();

        // The phone row, when present, is appended before the address row, so it is shown first.
        if (hasPhone) setOfficePhone(telephone);
        else officePhone = null;
        setOfficeAddress(address1);
        setCurrentValue();
    }

    /**
     * Takes deslugar if it is non-empty, else direccion, and falls back to address1 if that is
     * empty too. For example, deslugar "" with direccion null yields address1, which may itself be
     * null.
     */
    private String getOfficeName(String address1, String deslugar, String direccion) {
        String name;
        if (TextUtils.isEmpty(deslugar))
            name = direccion;
        else
            name = deslugar;
        if (TextUtils.isEmpty(name)) name = address1;
        return name;
    }

    private void clearOfficeInformationLayout() {
        if (officeNameTextView != null)
            officeNameTextView.setText(getContext().getString(R.string.branch));
        if (officeLinearLayout != null)
            officeLinearLayout.removeAllViews();
    }

    public void setOfficeId(String id) {
        this.officeId = id;
    }

    public void setOfficeName(String officeName) {

        if (officeNameTextView != null)
            officeNameTextView.setText(officeName);
        this.officeName = officeName;
    }

    /**
     * Each call inflates and appends one more titled row rather than replacing an earlier one,
     * which is why setOfficeDataFromPOI clears the layout first.
     */
    public void setOfficeAddress(String address) {
        if (officeLinearLayout != null) {
            View view = LstDat03Item.inflateView(getContext(), officeLinearLayout);
            LstDat03Item.setVariableTitleVariableValue(view, getContext().getString(R.string.address), address);
            officeLinearLayout.addView(view);
        }


        this.officeAddress = address;
    }

    /**
     * Same row pattern as the address, titled with the telephone label.
     */
    public void setOfficePhone(String phone) {
        if (officeLinearLayout != null) {
            View view = LstDat03Item.inflateView(getContext(), officeLinearLayout);
            LstDat03Item.setVariableTitleVariableValue(view, getContext().getString(R.string.telephone), phone);
            officeLinearLayout.addView(view);
        }
        this.officePhone = phone;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view == officesLocation)
            listener.onMapButtonClicked();
    }

    public String getOfficeId() {
        return this.officeId;
    }

    public String getOfficeName() {
        return this.officeName;
    }

    public String getOfficeAddress() {
        return this.officeAddress;
    }

    public String getOfficePhone() {
        return this.officePhone;
    }

    /**
     * Shows an error on this unit.
     */
    public void showOfficeErrror() {
        showError();
    }

}
