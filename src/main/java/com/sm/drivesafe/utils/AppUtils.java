/*
 * Static helpers shared across the app: comparators for sorting download records and selected
 * apps, clock and duration formatting for trips, file-type bucketing by extension, and thin
 * wrappers over Android services (keyboard, settings, sharing, notifications, connectivity, GPS,
 * store links, package lookups). Every method is stateless except storeScreenSize, which writes
 * the display size into fields on Constants for other code to read later. Package lookups return
 * null and print the stack trace instead of throwing when the package is missing.
 */
package com.sm.drivesafe.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sm.drivesafe.R;
import com.sm.drivesafe.activities.SplashActivity;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.model.DownloadRecord;
import com.sm.drivesafe.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * Orders download records by file name, ignoring case, by delegating to compareByFileName.
     */
    public static Comparator<DownloadRecord> fileNameComparator = (DownloadRecord file1, DownloadRecord file2) -> AppUtils.compareByFileName(file1, file2);

    /**
     * Orders selected apps by app name with compareToIgnoreCase; a null app name on the first item
     * throws NullPointerException.
     */
    public static Comparator<SelectedApp> recordNameComparator = new Comparator<SelectedApp>() {
        public int compareNames(SelectedApp o1, SelectedApp o2) {
            return o1.getAppName().compareToIgnoreCase(o2.getAppName());
        }

        @Override
        public int compare(SelectedApp o1, SelectedApp o2) {
            return compareNames(o1, o2);
        }
    };

    /**
     * Orders download records by kind through compareByKind, so it inherits that method's null
     * behaviour.
     */
    public static Comparator<DownloadRecord> fileKindComparator = (DownloadRecord file1, DownloadRecord file2) -> AppUtils.compareByKind(file1, file2);

    /**
     * Compares lowercased kinds; a null kind on either item throws NullPointerException.
     */
    private static int compareByKind(DownloadRecord first, DownloadRecord second) {

        String kind1;
        String kind2;

        kind1 = first.getKind();
        kind2 = second.getKind();
        return kind1.toLowerCase().compareTo(kind2.toLowerCase());
    }

    private static int compareByFileName(DownloadRecord first, DownloadRecord second) {

        String name1;
        String name2;

        name1 = first.getFile().getName();
        name2 = second.getFile().getName();
        // Lowercases with the default locale before comparing, so "b.txt" and "B.txt" compare
        // equal; a record with a null file or name throws NullPointerException.
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }


    /**
     * Returns minutes until today's 09:00 if it has not yet passed, otherwise minutes until
     * today's 21:00. Example: at 07:30 the start diff is 90 minutes; at 13:00 the start diff is
     * negative, so the end diff gives 480. After 21:00 the result is negative.
     */
    public static long getMinutesToNextWindow() {

        long minutes;
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        calendarStart.set(Calendar.HOUR_OF_DAY, 9);
        calendarStart.set(Calendar.MINUTE, 00);
        calendarStart.set(Calendar.SECOND, 00);

        calendarEnd.set(Calendar.HOUR_OF_DAY, 21);
        calendarEnd.set(Calendar.MINUTE, 00);
        calendarEnd.set(Calendar.SECOND, 00);

        Date currentTime = currentCalendar.getTime();
        Date calendarStartDate = calendarStart.getTime();
        Date calendarEndDate = calendarEnd.getTime();

        long diff = calendarStartDate.getTime() - currentTime.getTime();
        if (diff <= 0)
            diff = calendarEndDate.getTime() - currentTime.getTime();

        // toMinutes truncates toward zero, so a diff of 89 minutes 59 seconds yields 89.
        minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        return minutes;
    }

    /**
     * Returns null when no installed package matches appPackage.
     */
    public static Drawable getAppIcon(String appPackage, Context context) {

        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(appPackage);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Renders epoch millis as day/month/four-digit year in the default time zone.
     */
    public static String formatDate(long date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

    }


    /**
     * Builds an HH:MM:SS string from the trip's end time minus getStatTimeDate, both in
     * milliseconds. Example: 3,725,000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s, so
     * the result is "01:02:05". Hours are not capped, so a 100-hour trip prints three hour digits.
     */
    public static String formatDuration(Trip trip) {

        long durationSeconds = (trip.getEndTime() - trip.getStatTimeDate()) / 1000;

        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds / 60) % 60;
        long seconds = durationSeconds % 60;


        String strHours, strMinutes, strSeconds;
        if (hours == 0)
            strHours = "00";
        else
            strHours = (hours < 10) ? "0" + hours : String.valueOf(hours);

        if (minutes == 0)
            strMinutes = "00";
        else
            strMinutes = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);

        if (seconds == 0)
            strSeconds = "00";
        else
            strSeconds = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);

        return strHours + ":" + strMinutes + ":" + strSeconds;


    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, so 14:05 becomes "02:05 PM"; the marker text
     * follows the default locale.
     */
    public static String formatTime(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

    }

    /**
     * Buckets a path into audioType, videoType, imageType, apkType or documentType by its
     * extension.
     */
    public static String getMediaType(String path) {

        String fileName = getFileName(path);
        // String concatenation turns a null extension into the text "null", which falls to the
        // default branch instead of throwing in the switch.
        String extension = "" + new FileIntentHelper().getFileExtension(fileName);

        String type;
        if (!TextUtils.isEmpty(extension)) {
            // Matching is case-sensitive, so "JPG" is not treated as an image and ends up as
            // documentType.
            switch (extension) {

                case "mp3":
                case "ogg":
                case "wav":
                case "m4a":
                case "mid":
                case "aac":
                case "flac":
                    type = "audioType";
                    break;

                case "mp4":
                case "mkv":
                case "avi":
                case "gif":
                case "mov":
                    type = "videoType";
                    break;

                case "jpg":
                case "png":
                    type = "imageType";
                    break;

                case "apk":
                    type = "apkType";
                    break;

                // The default label shares the document branch, so every unlisted extension is
                // reported as documentType.
                default:
                case "pdf":
                case "doc":
                case "docx":
                case "ppt":
                case "pptx":
                case "xls":
                case "xlsx":
                case "csv":
                    type = "documentType";
                    break;
            }

        } else
            type = "documentType";


        return type;
    }

    /**
     * Formats with whatever pattern and locale the caller's formatter carries.
     */
    public static String formatCalendar(Calendar calendar, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    public static String getFileName(String path) {
        // When the path has no slash, lastIndexOf returns -1, the start index becomes 0 and the
        // whole path is returned; a null path throws.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because there is no window token to hide from.
        if (imm != null && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Opens this app's system details screen; a positive requestCode starts it for a result, while
     * zero or a negative value starts it plainly.
     */
    public static void openAppSettings(Activity activity, int requestCode) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        if (requestCode > 0)
            activity.startActivityForResult(intent, requestCode);
        else
            activity.startActivity(intent);
    }

    public static void shareText(Context context, String msg) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Appends two newlines and this package's store listing link to the caller's message.
        String finalMessage = msg + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, finalMessage);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share"));

    }

    /**
     * Posts a notification that, when tapped, fires the given intent once and then auto-cancels.
     * It returns silently if the notification service is unavailable.
     */
    public static void showNotification(Context mContext, String channelId, int notificationId, String message, String title, Intent intent) {

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Activity.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
            return;

        // FLAG_ONE_SHOT means the pending intent can be sent only once; request code 0 is shared
        // by every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(mContext, R.color.colorPrimary);

        //for android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, mContext.getString(R.string.scheduled_notification), importance);
            mChannel.setDescription(mContext.getString(R.string.scheduled_notification));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            // On Android 8.0 and later a notification is shown only if its channel exists, so the
            // channel is registered on each call before building; registering an existing id does
            // not reset the user's settings for it.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentText(message).setContentTitle(title);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(sound);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setColor(color);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Reports whether a network connection is present. It returns false whenever the service
     * cannot be obtained or any step throws.
     */
    public static boolean isNetworkAvailable(Context context) {

        NetworkInfo[] info;
        ConnectivityManager connectivity = null;
        try {
            // Prefers the application context's service and falls back to the caller's context if
            // that lookup throws.
            connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (connectivity != null) {

                //Android 5.0+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // noinspection deprecation
                    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                    // On 5.0 and later, only the active network is checked, and "connecting" also
                    // counts as available.
                    return networkInfo != null && networkInfo.isConnectedOrConnecting();
                }

                //Android less than 5.0
                else {
                    //noinspection deprecation
                    info = connectivity.getAllNetworkInfo();

                    if (info != null) {
                        // Before 5.0, any network in the CONNECTED state counts, and its type name
                        // is logged.
                        for (NetworkInfo networkInfo : info) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                Logger.log("Utils", "isConnectingToInternet: NETWORKNAME=" + networkInfo.getTypeName());
                                return true;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Because FragmentActivity extends Activity, overload resolution picks this variant for
     * fragment activities, and unlike the Activity version it swallows exceptions.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void storeScreenSize(Context context) {

        //Store screen dimen for later use
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return;

        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // Publishes the size through static fields, so readers see zero or stale values until this
        // method has run.
        Constants.screenWidth = size.x;
        Constants.screenHeight = size.y;
    }

    public static boolean isGpsEnabled(Context context) {

        boolean hasGps = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Asking only after confirming the GPS provider exists makes devices without GPS report
        // false.
        if (providers.contains(LocationManager.GPS_PROVIDER))
            hasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return hasGps;
    }

    /**
     * Opens the store listing through the market scheme and falls back to an http link when no app
     * handles that scheme.
     */
    public static void openPlayStore(Context context) {

        final String appPackageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goPlayStore = new Intent(Intent.ACTION_VIEW, uri);

        // FLAG_ACTIVITY_NEW_DOCUMENT is only added from 5.0 onward, where it first exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)

            goPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        else {
            //pre-LOLLIPOP
            goPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            context.startActivity(goPlayStore);

        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + context.getPackageName())));

        }

    }


    /**
     * Builds a launch intent for the splash screen that clears any existing task so the splash
     * screen becomes its root, and marks the launch as coming from a notification via
     * Constants.launchedFromNotifKey.
     */
    public static Intent createSplashIntent(Context context) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Constants.launchedFromNotifKey, true);

        return intent;

    }

    /**
     * Returns true only when the recorded installer package name contains one of the listed
     * entries; when no installer is recorded, the result is false.
     */
    public static boolean isInstalledFromStore(Context context) {

        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback",
                "com.sec.android.app.samsungapps", "com.realmestore.app", "com.amazon.venezia", "vivo", "xiaomi", "com.heytap.market"));

        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            //Installer package name exists it seems.
            for (String p : validInstallers) {
                // Uses substring matching, so entries such as "vivo" match any installer whose
                // name contains that text.
                if (installer.contains(p)) {
                    //This application was installed through one of the trusted app stores.
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Returns the display label for a package, or null when the package is not found.
     */
    public static String getAppLabel(String pckName, Context context) {

        String appLabel = null;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;

        try {
            ai = pm.getApplicationInfo(pckName, PackageManager.GET_META_DATA);

            appLabel = pm.getApplicationLabel(ai).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appLabel;
    }
}
