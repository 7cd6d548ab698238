/*
 * Single callback that receives a push notification's data as a Bundle.
 */
package com.rensatec.beeper.sdk.interfaces;

import android.os.Bundle;

public interface BBVAPushLibraryInterface {

    public void processPushNotification(Bundle result);

}
