package com.rensatec.buzz.transfers;

import com.rensatec.buzz.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrScratchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TransfersApp.server();
    }

    static void show(AppDriver app) {
        TransfersApp.sleep(1000);
        app.settle();
        System.out.println(app.screen());
    }

    @Test
    public void scratch() throws Exception {
        AppDriver app = TransfersApp.login();
        app.tap("contextualOptionsView");
        app.tap("Operar");
        TransfersApp.waitFor(app, "makeTransferBetweenAccountsButton");
        app.tap("makeTransferThirdPartyAccountsButton");
        TransfersApp.waitFor(app, "acceptButton");
        show(app);
        app.type("accountNumberEditText", "01080078910200099001");
        app.type("beneficiaryEditText", "Jose Perez");
        app.type("emailbeneficiaryEditText", "jose@example.com");
        app.type("amountEditText", "6000");
        app.tap("acceptButton");
        show(app);
        app.tap("acceptButton");
        show(app);
        try { app.type("specialKeyEditText", TransfersApp.SPECIAL_KEY);
        app.tap("specialKeyAcceptButton"); } catch (Throwable t) { t.printStackTrace(); }
        show(app);
        TransfersApp.pickDate(app, "dateDueEditText", 2028, 12, 1);
        app.type("verificationCodeEditText", "123");
        app.type("threeLastDigitIdEditText", "678");
        app.tap("acceptButton");
        show(app);
        try { app.type("smsEditText", TransfersApp.lastKey());
        app.tap("smsAcceptButton"); } catch (Throwable t) { t.printStackTrace(); }
        show(app);
        System.out.println(TransfersApp.server().getRequestLog());
    }
}
