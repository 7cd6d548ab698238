package com.rensatec.buzz.location;

import static com.rensatec.buzz.service_payments.ServicesApp.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.location.LocationManager;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.service_payments.ServicesApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * LO-1: branches and ATMs on the map screen, shown as it is where there are no Play services
 * (this machine): the closest points come from the bank's location service for where the device
 * stands, the list and the detail of a point, the point shown on the map screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1500dp") // a screen tall enough for the whole list
public class LocationJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServicesApp.startServer();
    }

    /** A device that lets the app locate it, standing in Chacao (Caracas). */
    private static void deviceInChacao() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.4970);
        here.setLongitude(-66.8535);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppDriver.onWifi();
    }

    @Test
    public void lo1FindsTheClosestBranchesAndAtmsFromThePublicArea() {
        deviceInChacao();
        AppDriver app = ServicesApp.publicArea();
        app.tap("mapButton");
        // this machine has no Play services: the map says so, its controls and the list remain
        waitFor(app, "Servicios de Google Play");
        ServicesApp.tapAndSee(app, "Cancelar", "Los servicios de Google Play no están disponibles.");
        app.tap("buttonListMode");
        waitFor(app, "poisListView");
        String list = app.screen();
        assertTrue(list, list.indexOf("Oficina del banco") < list.indexOf("Cajero de servicio rápido"));
        assertTrue(list, list.contains("50 m") && list.contains("1,3 km") && list.contains("520,5 km"));
        app.tap("btn_close");

        // the locator's settings leave out the express ATMs
        app.tap("buttonPoiFilter");
        waitFor(app, "Cajeros de servicio rápido");
        ((View) app.find("Cajeros de servicio rápido").getParent()).findViewById(R.id.poiSelectionSwitch).performClick();
        app.tap("btn_close");
        app.tap("buttonListMode");
        waitFor(app, "poisListView");
        assertFalse(app.screen(), app.shows("Cajero de servicio rápido"));

        app.tap("Av. Francisco de Miranda, Edif. Centro, Chacao");
        waitFor(app, "Llamar por teléfono");
        assertTrue(app.screen(), app.shows("0212-5031234") && app.shows("Ir a pie") && app.shows("Ir en coche"));
        app.tap("iconImageView");
        waitFor(app, "selectedPoiTextView");
        assertTrue(app.screen(), app.shows("Av. Francisco de Miranda, Edif. Centro"));
    }
}
