/*
 * Final outcomes after comparison, with newer and same versions split apart from the failure
 * cases; VersionChecker implements it and turns each into a VersionCallback call, except skip.
 */
package com.sm.drivesafe.version;

import android.content.pm.PackageInfo;

interface VersionResultHandler {
    void onSkip(PackageInfo packageInfo, VersionCallback versionCallback);
    void onNewerVersion(PackageInfo packageInfo, String latestVersion, String date, VersionCallback versionCallback);
    void onSameVersion(PackageInfo packageInfo, String latestVersion, String date, VersionCallback versionCallback);
    void onNetworkError(PackageInfo packageInfo, VersionCallback versionCallback);
    void onUnpublished(PackageInfo packageInfo, VersionCallback versionCallback);
    void onStoreError(PackageInfo packageInfo, VersionCallback versionCallback);
}
