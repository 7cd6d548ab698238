package com.rensatec.buzz.commons.tools;

import android.os.Build;

import java.io.File;

/**
 * Device security checks.
 */
public class ToolsSecurityChecking {

    /**
     * Places where a su binary or a root manager app stands on rooted devices.
     */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/system/xbin/su",
            "/system/bin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/su/bin/su",
            "/system/xbin/daemonsu",
    };

    /**
     * Whether the device looks rooted: a system built with test keys, or a su binary (or the
     * Superuser app) on one of the usual paths.
     */
    public static boolean isDeviceRooted() {
        return isBuiltWithTestKeys() || hasRootFiles();
    }

    private static boolean isBuiltWithTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasRootFiles() {
        boolean found = false;
        for (int i = 0; i < ROOT_PATHS.length && !found; i++) {
            try {
                found = new File(ROOT_PATHS[i]).exists();
            } catch (SecurityException e) {
                // A path that cannot be checked counts as absent.
            }
        }
        return found;
    }
}
