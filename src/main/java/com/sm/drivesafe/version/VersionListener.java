/*
 * Outcomes a PlayStoreVersionTask reports for one package: a found version with its date, or a
 * skip, network, unpublished or store failure, each carrying the caller's callback.
 */
package com.sm.drivesafe.version;

import android.content.pm.PackageInfo;

public interface VersionListener {
    void onSkipCheck(PackageInfo packageInfo, VersionCallback callback);
    void onVersionFound(PackageInfo packageInfo, String latestVersion, String latestUpdatedDate, VersionCallback callback);
    void onNetworkFailure(PackageInfo packageInfo, VersionCallback callback);
    void onUnpublishedApp(PackageInfo packageInfo, VersionCallback callback);
    void onStoreFailure(PackageInfo packageInfo, VersionCallback callback);
}
