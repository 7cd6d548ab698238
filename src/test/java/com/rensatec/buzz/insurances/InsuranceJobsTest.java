package com.rensatec.buzz.insurances;

import static com.rensatec.buzz.service_payments.ServicesApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.InsuranceList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.insurances.InsuranceDetailFragment;
import com.rensatec.buzz.modules.insurances.processes.InsuranceDetailProcess;
import com.rensatec.buzz.service_payments.ServicesApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * IN-1: an insurance's detail, its sheet and its alias. The global position of this bank lists no
 * insurances, so the test puts the customer's policy in the session's insurance list, as a global
 * position that lists it would, and opens it as the global position's row does.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1500dp") // a screen tall enough for every row of the detail list
public class InsuranceJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServicesApp.startServer();
    }

    /** Opens the insurance with this id from the global position. */
    private static AppDriver openInsurance(AppDriver app, String id) {
        InsuranceList insurances = new InsuranceList();
        insurances.addInsurance(new Insurance(Product.ProductType.OWN_PRODUCT, "INS", "INS", "VID", id,
                "Seguro de Vida Centro", null, null, "VID", "Vida", "Bs.", 185.50,
                new Insurance.InsuranceTransactionsCapabilities(true, false, true)));
        ReflectionHelpers.setField(BuzzApplication.getSession(), "insuranceList", insurances);
        // what the global position's insurance row does
        BaseNavigableActivity main = (BaseNavigableActivity) app.current();
        InsuranceDetailProcess process = InsuranceDetailProcess.newInstance(main, id, true);
        main.getTopFragment().navigateToFragment(InsuranceDetailFragment.newInstance(process.getId()));
        app.settle();
        return app;
    }

    @Test
    public void in1ShowsTheDetailAndTheSheetAndRenamesTheInsurance() {
        AppDriver app = openInsurance(ServicesApp.login(), "SEG-0004455");
        waitFor(app, "Fallecimiento");
        assertTrue(app.screen(), app.shows("Capital por fallecimiento"));

        app.tap("contextualOptionsView");
        app.tap("Más información");
        waitFor(app, "VID-2021-0004455");
        assertTrue(app.screen(), app.shows("Oficina Chacao"));
        assertTrue(app.screen(), app.shows("María Fernanda González Pérez"));

        app.tap("imageView");
        app.type("valueClearEditText", "Seguro de la casa");
        ((TextView) app.find("valueClearEditText")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(app, "Seguro de la casa");

        // the bank keeps the alias: the detail asked again is titled with it
        app.back();
        app.back();
        waitFor(app, "Mis productos");
        openInsurance(app, "SEG-0004455");
        waitFor(app, "Fallecimiento");
        assertTrue(app.screen(), app.shows("Seguro de la casa"));
    }

    @Test
    public void aPolicyTheBankDoesNotKnowShowsItsMessage() {
        AppDriver app = openInsurance(ServicesApp.login(), "SEG-0000000");
        ServicesApp.see(app, "La póliza indicada no pertenece al cliente");
    }
}
