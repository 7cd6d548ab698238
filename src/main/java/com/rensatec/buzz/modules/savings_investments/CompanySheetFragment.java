/*
 * Shows a read-only information sheet for one company, chosen by the process's company id: its
 * name, ISIN and CIF fields, an optional manager block with action buttons, and a commissions
 * list. The company is looked up again from the session's company list each time it is needed. The
 * view setup, the button clicks and the contact insertion therefore all read the session's current
 * data rather than a stored copy. onViewCreated fills the views and makes this fragment the click
 * listener of the buttons it builds. onClick then sends mail or builds a contacts insert intent.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class CompanySheetFragment extends SavingsAndInvestmentsBaseProcessFragment<CompanyDetailProcess>
        implements View.OnClickListener{

    public static final String TAG = CompanySheetFragment.class.getName();
    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;
    @ViewById(R.id.managerLinearLayout)
    private LinearLayout managerLinearLayout;
    @ViewById(R.id.cifNumberTitleValue)
    private LstDat02Item cifNumberTitleValue;
    @ViewById(R.id.isinTitleValue)
    private LstDat02Item isinTitleValue;
    @ViewById(R.id.nameTitleValueEditable)
    private LstDat02Item nameTitleValue;
    @ViewById(R.id.buttonGroupsComponent)
    private ViewGroup buttonGroupsComponent;

    public static CompanySheetFragment newInstance(String processId) {
        return newInstance(CompanySheetFragment.class, processId);
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.COMPANIES;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the company by looking up the process's company id in the session's company list.
     * It returns null when the session, the process or the list is missing; otherwise it returns
     * whatever the lookup gives.
     */
    private Company getCompany() {
        Company result = null;
        Session session = getSession();
        CompanyDetailProcess process = getProcess();
        if (session != null && process != null) {
            CompanyList companyList = session.getCompanyList();
            if (companyList != null) {
                result = companyList.getCompanyFromCompanyIdentifier(process.getCompanyId());
            }
        }
        return result;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_company_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are filled before super.onViewCreated runs. With no company or no details, the
        // fields are not set, and neither the manager block nor the commissions are built.
        Company company = getCompany();
        if (company != null) {
            String name = company.getName();
            nameTitleValue.setText(name);
            Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                String isin = details.getIsin();
                isinTitleValue.setText(isin);
                String cif = details.getCif();
                cifNumberTitleValue.setText(cif);

                FragmentActivity ctx = getActivity();
                String manager = details.getManager();

                // The manager block (header, name and address row, and buttons) is built only when
                // a manager name is present. The check is for null only, so an empty name still
                // builds the block.
                if (manager != null) {
                    String managerAddress = details.getManagerAddress();

                    View headerManager = HeaderSubHomeItem.inflateView(ctx, managerLinearLayout);
                    HeaderSubHomeItem.setData(headerManager, getString(R.string.sicav_manager));
                    managerLinearLayout.addView(headerManager);

                    View managerView = Lst07AItem.inflateView(ctx, managerLinearLayout);
                    Lst07AItem.setDataManager(managerView, manager, managerAddress);
                    managerLinearLayout.addView(managerView);

                    String managerEmail = details.getManagerEmail();

                    // The list always receives two entries: the add-contact button first, then the
                    // mail button. The mail button is built only when an email is present and is
                    // otherwise null. Both buttons name this fragment as listener, so their clicks
                    // reach onClick under their ids.
                    List<ButtonGroupsComponent.ButtonDefinition> definitions01 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
                    ButtonGroupsComponent.ButtonDefinition buttonDefinition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addContactButton, this, getString(R.string.add_contact_to_agenda), R.drawable.icn_t_iconlib_f21_b1);
                    ButtonGroupsComponent.ButtonDefinition buttonDefinition02 = null;
                    if(!TextUtils.isEmpty(managerEmail)) {
                        buttonDefinition02 = new ButtonGroupsComponent.ButtonDefinition(R.id.sendMailButton, this, getString(R.string.send_email), R.drawable.icn_t_iconlib_m06_b1, managerEmail, 3);
                    }

                    definitions01.add(buttonDefinition01);
                    definitions01.add(buttonDefinition02);
                    ButtonGroupsComponent.setData(buttonGroupsComponent, definitions01);
                }

                // The commissions are set whenever details exist, whether or not there is a
                // manager.
                List<Product.ProductCommissions> commissions = details.getCommissions();
                commissionsSheetComponent.setCommisions(commissions);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by the ids given to the button definitions, and other ids are
        // ignored. The email is read from the session again at click time rather than captured
        // when the button was built, and it is checked for emptiness once more.
        int id = v.getId();
        if (id == R.id.sendMailButton) {
            Company company = getCompany();
            if (company != null) {
                Company.CompanyDetails details = company.getDetails();
                if (details != null) {
                    String managerEmail = details.getManagerEmail();
                    if (!TextUtils.isEmpty(managerEmail)) {
                        Tools.sendEmail(getActivity(), getString(R.string.send_email), new String[]{managerEmail}, null, null);
                    }
                }
            }
        } else if (id == R.id.addContactButton) {
            doAddContact();
        }
    }

    /**
     * Opens the system contact editor prefilled with the manager. It builds an ACTION_INSERT
     * intent of the raw-contact directory type, puts the name in an extra, and adds a "data" list
     * of ContentValues rows, one for each optional field present. Nothing happens without a
     * non-empty manager name. With only an address the list holds one postal row; with neither
     * address nor email it is empty and only the name is prefilled.
     */
    private void doAddContact(){
        Company company = getCompany();
        if (company != null) {
            Company.CompanyDetails details = company.getDetails();
            if (details != null) {
                String manager = details.getManager();
                if (!TextUtils.isEmpty(manager)) {
                    Intent insertIntent = new Intent(Intent.ACTION_INSERT);
                    insertIntent.setType("vnd.android.cursor.dir/raw_contact");
                    insertIntent.putExtra("name", manager);

                    ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

                    String managerAddress = details.getManagerAddress();
                    if(!TextUtils.isEmpty(managerAddress)) {
                        ContentValues row = new ContentValues();
                        // Each row names its kind under the mimetype key and carries the value in
                        // data1, the column layout the contacts data table uses.
                        row.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
                        row.put("data1", managerAddress);
                        row.put("data2", Integer.valueOf(2));
                        contactData.add(row);
                    }

                    String managerEmail = details.getManagerEmail();
                    if(!TextUtils.isEmpty(managerEmail)) {
                        ContentValues rowEmail = new ContentValues();
                        rowEmail.put("mimetype", "vnd.android.cursor.item/email_v2");
                        rowEmail.put("data1", managerEmail);
                        rowEmail.put("data2", Integer.valueOf(2));
                        contactData.add(rowEmail);
                    }

                    insertIntent.putParcelableArrayListExtra("data", contactData);

                    startActivity(insertIntent);
                }
            }
        }
    }
}
