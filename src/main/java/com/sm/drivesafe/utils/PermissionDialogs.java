/*
 * Shows one permission-explanation dialog at a time and wraps the runtime permission checks.
 * showPermissionDialog stores its dialog in the static activeDialog, and the allow, skip and
 * hideDialog paths all dismiss through that field, so a new call replaces the reference to any
 * earlier dialog. hasPermissions and shouldShowRationale ask ContextCompat about each permission
 * in order. requestPermissions hands the array to ActivityCompat, whose result returns to the
 * activity with the same request code.
 */
package com.sm.drivesafe.utils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.sm.drivesafe.utils.Constants.screenWidth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sm.drivesafe.R;
import com.sm.drivesafe.utils.log.Logger;

public class PermissionDialogs {

    /**
     * The dialog that the click handlers and hideDialog act on; null before the first show and
     * after hideDialog.
     */
    private static Dialog activeDialog;

    public static void hideDialog() {

        // If dismiss throws, the exception is printed and the field keeps its old value, since the
        // reset comes after the dismiss.
        try {
            if ((activeDialog != null) && (activeDialog.isShowing())) {
                activeDialog.dismiss();
            }
            Logger.log("hideDialogWhenDeniedPermission", "dismiss");
            activeDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skip path: fades the card out and dismisses after 206 ms so the fade can play, but calls the
     * listener at once, before the dialog is gone.
     */
    private static void animateAndDismiss(Activity activity, CardView cardView, View.OnClickListener onClickListener, View v) {
        Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit);
        cardView.startAnimation(outAnimation);
        // dismissDialog reads activeDialog when the delay ends, so it closes whichever dialog is
        // stored then; new Handler() posts to the calling thread's looper.
        new Handler().postDelayed(PermissionDialogs::dismissDialog, 206);
        onClickListener.onClick(v);
    }

    public static void showPermissionDialog(Activity activity
            , String title
            , String message
            , View.OnClickListener onSubmitClick
            , View.OnClickListener onCancelClick) {

        activeDialog = new Dialog(activity);

        activeDialog.setContentView(R.layout.dialog_external_permisions_custom);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = activeDialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = MATCH_PARENT;
            // Overwrites the MATCH_PARENT width above with 80 percent of the screen, e.g. 1080 -
            // 1080 / 5 = 864 pixels, and centers the dialog vertically.
            layoutParams.width = screenWidth - (screenWidth / 5);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            window.setAttributes(layoutParams);
        }

        CardView cvMain = activeDialog.findViewById(R.id.cvMain);
        TextView tvAllow = activeDialog.findViewById(R.id.tvAllow);
        TextView tvSkip = activeDialog.findViewById(R.id.tvSkip);
        TextView tvPermissionTitle = activeDialog.findViewById(R.id.tvPermissionTitle);
        TextView tvPermissionMessage = activeDialog.findViewById(R.id.tvPermissionMessage);

        tvPermissionTitle.setText(title);
        tvPermissionMessage.setText(message);

        // The entry animation starts on the card before show(), and back is disabled, so only
        // allow or skip close the dialog.
        Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom);
        cvMain.startAnimation(inAnim);

        activeDialog.setCancelable(false);

        // Allow dismisses immediately, with no fade.
        tvAllow.setOnClickListener(v -> dismissAndClick(onSubmitClick, v));

        tvSkip.setOnClickListener(v -> animateAndDismiss(activity, cvMain, onCancelClick, v));

        activeDialog.show();
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {

        ActivityCompat.requestPermissions(
                activity,
                permissions,
                requestCode);
    }

    private static void dismissAndClick(View.OnClickListener onSubmitClick, View v) {
        activeDialog.dismiss();
        onSubmitClick.onClick(v);
    }

    /**
     * Below API 23 there are no runtime rationales, so the result is false. Otherwise only the
     * first denied permission is checked: with A granted and B and C denied, the answer is B's
     * rationale flag, and with none denied it is false.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String deniedPermission = findDeniedPermission(activity, permissions);

            return !TextUtils.isEmpty(deniedPermission)
                    && activity.shouldShowRequestPermissionRationale(deniedPermission);

        }
        return false;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {

        for (String permission : permissions) {

            // An empty array returns true.
            boolean isGranted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) return false;

        }
        return true;
    }

    /**
     * Returns the first permission not granted, in array order, or an empty string when every one
     * is granted or the array is empty.
     */
    private static String findDeniedPermission(Context context, String[] permissions) {
        for (String permission : permissions) {

            boolean isGranted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) {
                return permission;
            }
        }
        return "";
    }

    /**
     * Target of the delayed post in animateAndDismiss.
     */
    private static void dismissDialog() {
        activeDialog.dismiss();
    }
}
