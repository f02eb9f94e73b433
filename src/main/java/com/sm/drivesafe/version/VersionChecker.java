/*
 * Entry point for version checks: checkVersion starts a PlayStoreVersionTask that reports back to
 * this object as its VersionListener, and each listener method forwards to the matching
 * VersionResultHandler method, also implemented here. A found version goes through
 * VersionComparator to choose between newer and same. Every outcome except skip ends in one
 * versionCall on the caller's callback; failures pass an empty version with "NetworkError",
 * "Unpublished" or "StoreError" in the date slot and isUpdateAvailable false.
 */
package com.sm.drivesafe.version;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionChecker implements VersionListener, VersionResultHandler {
    private VersionListener versionListener;
    private VersionResultHandler resultHandler;
    private Context context;

    public VersionChecker(Context context) {
        this.context = context;
        // Both fields point to this object, so the two interfaces form one chain inside this
        // class.
        this.versionListener = this;
        this.resultHandler = this;
    }

    @Override
    public void onSkipCheck(PackageInfo packageInfo, VersionCallback callback) {
        resultHandler.onSkip(packageInfo, callback);
    }

    @Override
    public void onVersionFound(PackageInfo packageInfo, String latestVersion, String latestUpdatedDate, VersionCallback callback) {
        if(VersionComparator.isUpdateAvailable(context, packageInfo, latestVersion, latestUpdatedDate))
            resultHandler.onNewerVersion(packageInfo, latestVersion, latestUpdatedDate, callback);
        else
            resultHandler.onSameVersion(packageInfo, latestVersion, latestUpdatedDate, callback);
    }

    @Override
    public void onNetworkFailure(PackageInfo packageInfo, VersionCallback callback) {
        resultHandler.onNetworkError(packageInfo, callback);
    }

    @Override
    public void onUnpublishedApp(PackageInfo packageInfo, VersionCallback callback) {
        resultHandler.onUnpublished(packageInfo, callback);
    }

    @Override
    public void onStoreFailure(PackageInfo packageInfo, VersionCallback callback) {
        resultHandler.onStoreError(packageInfo, callback);
    }

    @Override
    public void onSkip(PackageInfo packageInfo, VersionCallback callback) {
    }

    @Override
    public void onNetworkError(PackageInfo packageInfo, VersionCallback callback) {
        callback.versionCall(packageInfo, "", "NetworkError", false);
    }

    @Override
    public void onNewerVersion(PackageInfo packageInfo, String latestVersion, String date, VersionCallback callback) {
        callback.versionCall(packageInfo, latestVersion, date, true);
    }

    @Override
    public void onSameVersion(PackageInfo packageInfo, String latestVersion, String date, VersionCallback callback) {
        callback.versionCall(packageInfo, latestVersion, date, false);
    }

    @Override
    public void onUnpublished(PackageInfo packageInfo, VersionCallback callback) {
        callback.versionCall(packageInfo, "", "Unpublished", false);
    }

    @Override
    public void onStoreError(PackageInfo packageInfo, VersionCallback callback) {
        callback.versionCall(packageInfo, "", "StoreError", false);
    }

    public void checkVersion(PackageInfo packageInfo, VersionCallback callback) {
        new PlayStoreVersionTask(versionListener, packageInfo, callback).execute();
    }
}
