/*
 * Connects SettingActivity to its inflated layout. The constructor finds each bound id under
 * source, casts it to its field's type and assigns it on the target, then gives three views one
 * shared click listener. unbind undoes this once: it nulls the target's fields and detaches the
 * listeners. A second call throws because the first one cleared target. The three clickable views
 * are kept in their own fields so that unbind can still reach them.
 */
package com.sm.drivesafe.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

/**
 * Binds the settings views to the activity fields and routes ivBack, tvLicense and tvSubscription
 * clicks to onViewClicked.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, and that null is what marks the bindings as cleared.
     */
    private SettingActivity target;

    /**
     * Kept only so that unbind can detach the click listener from these views.
     */
    private View viewIvBack;
    private View viewTvLicense;
    private View viewTvSubscription;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the bound layout has no view with this id. Every id here
        // must therefore exist in it.
        // DebouncingOnClickListener drops rapid repeated clicks, so onViewClicked runs once per
        // burst. The one listener serves ivBack, tvLicense and tvSubscription.
        View.OnClickListener clicks = new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        };
        // ivBack is both a field and a click target, so one lookup serves both. castView fails if
        // the view is not an AppCompatImageView.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", AppCompatImageView.class);
        viewIvBack = view;
        view.setOnClickListener(clicks);
        // Looks up and casts in one step, so a view of another type fails here rather than later.
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.swSound = Utils.findRequiredViewAsType(source, R.id.swSound, "field 'swSound'", SwitchCompat.class);
        target.swSpeed = Utils.findRequiredViewAsType(source, R.id.swSpeed, "field 'swSpeed'", SwitchCompat.class);
        target.spinnerKm = Utils.findRequiredViewAsType(source, R.id.spinnerKm, "field 'spinnerKm'", Spinner.class);
        target.tvSpeedUnitValue = Utils.findRequiredViewAsType(source, R.id.tvSpeedUnitValue, "field 'tvSpeedUnitValue'", AppCompatTextView.class);
        target.tvKmSpeedLimit = Utils.findRequiredViewAsType(source, R.id.tvKmSpeedLimit, "field 'tvKmSpeedLimit'", AppCompatTextView.class);
        target.tvSpeedLimitValue = Utils.findRequiredViewAsType(source, R.id.tvSpeedLimitValue, "field 'tvSpeedLimitValue'", AppCompatEditText.class);
        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
        // tvLicense and tvSubscription have no field on the activity; they only get the click
        // listener.
        viewTvLicense = Utils.findRequiredView(source, R.id.tvLicense, "method 'onViewClicked'");
        viewTvLicense.setOnClickListener(clicks);
        viewTvSubscription = Utils.findRequiredView(source, R.id.tvSubscription, "method 'onViewClicked'");
        viewTvSubscription.setOnClickListener(clicks);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call hits the check above.
        this.target = null;

        target.ivBack = null;
        target.tbMain = null;
        target.tvToolbarTitle = null;
        target.swSound = null;
        target.swSpeed = null;
        target.spinnerKm = null;
        target.tvSpeedUnitValue = null;
        target.tvKmSpeedLimit = null;
        target.tvSpeedLimitValue = null;
        target.flNativeAd = null;

        // Detaching the listeners stops these views from calling onViewClicked on the unbound
        // activity.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewTvLicense.setOnClickListener(null);
        viewTvLicense = null;
        viewTvSubscription.setOnClickListener(null);
        viewTvSubscription = null;
    }
}
