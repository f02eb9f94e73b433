/*
 * Receives the outcome of one package's version check.
 */
package com.sm.drivesafe.version;

import android.content.pm.PackageInfo;

public interface VersionCallback {
    void versionCall(PackageInfo packageInfo, String latestVersion, String updatedDate, boolean isUpdateAvailable);
}
