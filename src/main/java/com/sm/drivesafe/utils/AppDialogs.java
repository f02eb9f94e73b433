/*
 * Builds and shows the app's modal dialogs, each from its own layout resource. Every public method
 * creates a fresh Dialog, makes the window background transparent, sizes it from
 * Constants.screenWidth, binds the layout's text or image views and wires its buttons before
 * calling show(). Buttons that carry a caller's listener close the dialog first and then hand the
 * click on, except in the app update dialog, where the update button only runs the caller's
 * listener. No dialog is kept, so each call produces a new one.
 */
package com.sm.drivesafe.utils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.sm.drivesafe.utils.Constants.screenWidth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sm.drivesafe.R;

public class AppDialogs {

    /**
     * Closes the dialog, then invokes the callback with textView, the view the listener is set on,
     * rather than with v.
     */
    private static void dismissAndClickText(Dialog dialog, View.OnClickListener onSubmitClick, AppCompatTextView textView, View v) {
        dialog.dismiss();
        onSubmitClick.onClick(textView);
    }

    /**
     * Click handler for the negative button; the view argument only matches the listener lambda
     * and is ignored.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Update prompt: the update button opens the store listing through AppUtils and then cancels
     * the dialog, while the later button only cancels it.
     */
    public static void showUpdateCheckDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_update_check_temp);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // With no window the sizing is skipped and the dialog keeps its default size and
        // background.
        if (window != null) {
            // Starts from the window's current attributes so that only the size fields change.
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            // Replaces the MATCH_PARENT width set just above with 90 percent of the screen, e.g.
            // 1080 - 1080 / 10 = 972 pixels using integer division.
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        TextView update = dialog.findViewById(R.id.tvUpdateNow);
        TextView cancel = dialog.findViewById(R.id.tvLater);

        update.setOnClickListener(v -> openPlayStoreAndCancel(context, dialog, v));

        cancel.setOnClickListener(v -> dismissOnCancel(dialog, v));

        // Touches outside do not close it; the back key still can, since cancelable keeps its
        // default of true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs the store call before closing the dialog; cancel() rather than dismiss() means a cancel
     * listener would also fire, though none is registered here.
     */
    private static void openPlayStoreAndCancel(Context context, Dialog dialog, View v) {
        AppUtils.openPlayStore(context);
        dialog.cancel();
    }

    /**
     * GPS prompt: cancel only closes it, while allow closes it and forwards the click to
     * grandListener with the allow view.
     */
    public static void showGpsPermissionDialog(Context context, View.OnClickListener grandListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_gps_permission);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView cancel = dialog.findViewById(R.id.tvCancel);
        AppCompatTextView allow = dialog.findViewById(R.id.tvAllow);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first so the listener runs with the dialog already closed.
                dialog.dismiss();
                grandListener.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Announces a new version. The update button gets the caller's listener directly and does not
     * close the dialog, so it stays open unless that listener closes it; later cancels it.
     */
    public static void showAppUpdateDialog(Context context, String newVersionCode, View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_app_update_available);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        TextView tvAppVersion = dialog.findViewById(R.id.tvAppVersion);
        TextView update = dialog.findViewById(R.id.tvUpdateNow);
        TextView later = dialog.findViewById(R.id.tvLater);

        // Appends the version to the localized prefix string; String.concat throws
        // NullPointerException if newVersionCode is null.
        tvAppVersion.setText(context.getResources().getString(R.string.new_version).concat(newVersionCode));
        update.setOnClickListener(onClickListener);
        later.setOnClickListener(v -> cancelDialog(dialog, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Permission prompt whose title, message and icon come from the caller; resourceId is passed
     * to setImageResource, so it must be a drawable resource.
     */
    public static void showWifiSettingDialog(Context context, String title, String message, int resourceId, View.OnClickListener grandListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_wifi_setting_permission);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView cancel = dialog.findViewById(R.id.tvCancel);
        AppCompatTextView tvPermissionTitle = dialog.findViewById(R.id.tvPermissionTitle);
        AppCompatTextView tvPermissionMessage = dialog.findViewById(R.id.tvPermissionMessage);
        AppCompatImageView ivWifi = dialog.findViewById(R.id.ivWifi);
        AppCompatTextView allow = dialog.findViewById(R.id.tvAllow);


        tvPermissionTitle.setText(title);
        tvPermissionMessage.setText(message);
        ivWifi.setImageResource(resourceId);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                grandListener.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirmation dialog with caller-supplied title, message and confirm label.
     * setCancelable(false) blocks both the back key and outside touches, so only the two buttons
     * close it.
     */
    public static void showDeleteDialog(Context context, String deleteMessage, String deleteTitle, String btnText,
                                        View.OnClickListener onSubmitClick) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_delete);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView yesTxt = dialog.findViewById(R.id.tvYes);
        AppCompatTextView noTxt = dialog.findViewById(R.id.tvNo);
        AppCompatTextView dialogTxt = dialog.findViewById(R.id.tvDeleteMsg);
        AppCompatTextView tvDialogtitle = dialog.findViewById(R.id.tvDialogTitle);
        tvDialogtitle.setText(deleteTitle);

        dialogTxt.setText(deleteMessage);
        yesTxt.setText(btnText);

        noTxt.setOnClickListener(v -> dismissDialog(dialog, v));

        // Confirm closes the dialog and then runs onSubmitClick; No only closes it.
        yesTxt.setOnClickListener(v -> dismissAndClickText(dialog, onSubmitClick, yesTxt, v));
        dialog.show();
    }

    /**
     * Informational dialog whose only handler is the close icon; unlike most of the others, it
     * leaves back and outside touches at their defaults.
     */
    public static void showInternetConnectionDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_internet_connection);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {

            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatImageView ivClose = dialog.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * No-connection notice: OK closes it and then calls okClickListener, and outside touches are
     * ignored.
     */
    public static void showNoInternetDialog(Context context, View.OnClickListener okClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_no_internet);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {

            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView tvOk = dialog.findViewById(R.id.tvOk);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okClickListener.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * cancel() instead of dismiss(), so any OnCancelListener would run; the view is unused.
     */
    private static void cancelDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Pending purchase notice. It is not cancelable, so the button bound to tvBuy is the only way
     * out, and that button only dismisses.
     */
    public static void showAdFreePendingDialog(Context context) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_buy_adfree_pending);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {

            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView tvOk = dialog.findViewById(R.id.tvBuy);

        dialog.setCancelable(false);

        tvOk.setOnClickListener(v -> closeDialog(dialog, v));

        dialog.show();
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Same flow as the GPS prompt with the system settings layout: cancel closes it, while allow
     * closes it and forwards the click.
     */
    public static void showSystemSettingDialog(Context context, View.OnClickListener grandListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_system_setting_permission);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = MATCH_PARENT;
            layoutParams.height = WRAP_CONTENT;
            layoutParams.width = screenWidth - (screenWidth / 10);
            window.setAttributes(layoutParams);
        }

        AppCompatTextView cancel = dialog.findViewById(R.id.tvCancel);
        AppCompatTextView allow = dialog.findViewById(R.id.tvAllow);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                grandListener.onClick(v);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Used by the update check's later button; the view argument is ignored.
     */
    private static void dismissOnCancel(Dialog dialog, View v) {
        dialog.cancel();
    }
}
