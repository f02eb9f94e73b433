/*
 * Decides whether the store version is newer than the installed one. An exact, case-insensitive
 * match of versionName means no update; otherwise a latest version that parses as a positive
 * integer once its dots are removed is compared part by part, and anything else falls back to
 * comparing the install time with the store's update date. Parse failures are printed and
 * swallowed, leaving default values in place.
 */
package com.sm.drivesafe.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sm.drivesafe.utils.DateFormatUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class VersionComparator {

    static boolean isUpdateAvailable(Context context, PackageInfo packageInfo, String latestVersion, String updatedDate) {
        String installedVersion = packageInfo.versionName;
        String lastInstallTime = String.valueOf(packageInfo.lastUpdateTime);
        if(installedVersion.equalsIgnoreCase(latestVersion)) return false;
        else {
            return isNewerVersion(installedVersion, latestVersion, lastInstallTime, updatedDate);
        }
    }

    /**
     * The install time (lastUpdateTime in milliseconds) is formatted and then read back through
     * DateFormatUtils.parseDate, so both sides come from the same parser before the numeric
     * comparison. An install time that fails to format gives false, a parse failure leaves the
     * unparsed value at 0, and only a strictly later store date counts as newer.
     */
    private static boolean isNewerByDate(String installedTime, String latestUpdatedDate) {
        String installedDate = "";
        try {
            installedDate = DateFormatUtils.formatLongDate(Long.valueOf(installedTime));
        } catch(NumberFormatException numEx) {
            numEx.printStackTrace();
        }

        if(!TextUtils.isEmpty(installedDate)) {
            long installedValue = 0;
            long latestValue = 0;
            try {
                installedValue = DateFormatUtils.parseDate(installedDate);
                latestValue = DateFormatUtils.parseDate(latestUpdatedDate);
            } catch (Exception dateEx) {
                dateEx.printStackTrace();
            }
            if(latestValue > installedValue)
                return true;
            else
                return false;
        } else return false;
    }

    /**
     * "2.3.1" becomes 231 and takes the part comparison; "2.3b", "0" or a digit string beyond int
     * range gives 0 and takes the date comparison instead.
     */
    private static boolean isNewerVersion(String installedVersion, String latestVersion, String lastInstallTime, String updatedDate) {
        int lastVersion = 0;
        try {
            lastVersion = Integer.parseInt(latestVersion.replace(".", ""));
        } catch(NumberFormatException nEx) {
            nEx.printStackTrace();
        }

        if (lastVersion > 0) {
            String[] currentVersionArr = installedVersion.split("\\.");
            String[] onlineVersionArr = latestVersion.split("\\.");
            // Arrays.asList lists are fixed-size, so they are copied into LinkedLists that the
            // padding below can grow.
            List<String> currentVersionList = new LinkedList<>(Arrays.asList(currentVersionArr));
            List<String> onlineVersionList = new LinkedList<>(Arrays.asList(onlineVersionArr));
            return isNewerVersionParts(currentVersionList, onlineVersionList);
        } else {
            return isNewerByDate(lastInstallTime, updatedDate);
        }
    }

    /**
     * A part shorter than its counterpart gets one zero put in front, which keeps its value. For
     * example, online "1.2" against installed "1.20.3" becomes "1.02.0". A missing part is
     * appended as "0".
     */
    private static boolean isNewerVersionParts(List<String> currentVersionList, List<String> onlineVersionList) {
        try {
            // A larger first part online settles it at once, e.g. "3.0" against "2.9"; a first
            // part that fails to parse is compared again in the loop below.
            if(Integer.parseInt(onlineVersionList.get(0)) > Integer.parseInt(currentVersionList.get(0)))
                return true;
        } catch(NumberFormatException nEx) {
            nEx.printStackTrace();
        }
        // Pad the parts of the shorter version with zeros before comparing
        if(currentVersionList.size() > onlineVersionList.size()) {
            try {
                for (int c = 0; c < currentVersionList.size(); c++) {
                    int onlineVersionItemLength = 0;
                    if (c <= onlineVersionList.size() - 1) onlineVersionItemLength = onlineVersionList.get(c).length();
                    int currentVersionItemLength = currentVersionList.get(c).length();
                    if (currentVersionItemLength > onlineVersionItemLength) {
                        for (int l = 0; l < currentVersionItemLength; l++) {
                            if (l == onlineVersionItemLength) {
                                int diffNum = onlineVersionItemLength - l;
                                if (diffNum < 0) diffNum = 0;
                                StringBuilder sb = new StringBuilder();
                                if (c <= onlineVersionList.size() - 1)
                                    sb = new StringBuilder(onlineVersionList.get(c));
                                for (int h = 0; h <= diffNum; h++) sb.insert(0, "0");
                                // A length of 0 marks a part absent from the online list, so it is
                                // appended; parts are visited in index order, keeping appended
                                // parts in place.
                                if (onlineVersionItemLength == 0) onlineVersionList.add(sb.toString());
                                else onlineVersionList.set(c, sb.toString());
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else if(currentVersionList.size() < onlineVersionList.size()) {
            try {
                for (int c = 0; c < onlineVersionList.size(); c++) {
                    int currentVersionItemLength = 0;
                    if (c <= currentVersionList.size() - 1) currentVersionItemLength = currentVersionList.get(c).length();
                    int onlineVersionItemLength = onlineVersionList.get(c).length();
                    if (currentVersionItemLength < onlineVersionItemLength) {
                        for (int l = 0; l < onlineVersionItemLength; l++) {
                            if (l == currentVersionItemLength) {
                                int diffNum = currentVersionItemLength - l;
                                if (diffNum < 0) diffNum = 0;
                                StringBuilder sb = new StringBuilder();
                                if (c <= currentVersionList.size() - 1)
                                    sb = new StringBuilder(currentVersionList.get(c));
                                for (int h = 0; h <= diffNum; h++) sb.insert(0, "0");
                                if (currentVersionItemLength == 0) currentVersionList.add(sb.toString());
                                else currentVersionList.set(c, sb.toString());
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        int currentValue = 0;
        int latestValue = 0;
        try {
            // Each part is compared by its own value, an installed part by its leading digits: for
            // "1.9" against "1.10" they are 1/1, then 9/10. A part that fails to parse leaves the
            // previous value in place.
            for (int index = 0; index < currentVersionList.size(); index++) {
                if (index == 0) {
                    try {
                        currentValue = Integer.parseInt(currentVersionList.get(index).replaceAll("\\D.*", ""));
                    } catch (Exception e) {

                    }
                    try {
                        latestValue = Integer.parseInt(onlineVersionList.get(index));
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        currentValue = Integer.valueOf(currentVersionList.get(index).replaceAll("\\D.*", ""));
                    } catch (Exception e) {

                    }
                    try {
                        latestValue = Integer.valueOf(onlineVersionList.get(index));
                    } catch (Exception e) {

                    }
                }
                // Returns at the first part whose values differ: an update only when the online
                // value is larger.
                if (currentValue < latestValue) return true;
                if (currentValue > latestValue) return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Equal at every part means no update.
        return false;
    }

}
