// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not served by
// any registry): looks up the Play services package on this device, so a machine without it gets
// SERVICE_MISSING, and offers the dialog and texts that go with that answer.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Answers Play services questions from this device's package manager alone, and builds a store
 * dialog for the codes that count as recoverable here.
 */
public final class GooglePlayServicesUtil {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /**
     * Only checks that the package exists and is enabled, so this stub never returns
     * SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_INVALID, unlike the real check, which also looks
     * at the installed version and its signature.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE";
        }
    }

    /**
     * A dialog that explains the error and offers to get Play services from the store; the answer
     * comes back to the activity under requestCode. Declining, or a device without a store, cancels
     * the dialog, which calls cancelListener.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        // These texts are fixed Spanish strings, unlike the real dialog, whose texts follow the
        // device language.
        final String message;
        final String action;
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            message = "Esta aplicación necesita los servicios de Google Play, que no están instalados en el dispositivo.";
            action = "Instalar";
        } else if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            message = "Esta aplicación necesita una versión más reciente de los servicios de Google Play.";
            action = "Actualizar";
        } else {
            message = "Esta aplicación necesita los servicios de Google Play, que están desactivados.";
            action = "Activar";
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Servicios de Google Play")
                .setMessage(message)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            d.cancel();
                            return;
                        }
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            d.cancel();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
