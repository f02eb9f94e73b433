/*
 * Binds a TripSummaryActivity to the views under a given root. The constructor looks up each
 * required view and assigns it to the activity's fields. Clicks on the share and back views go to
 * the activity's single onClick. Those two clickable views are kept here so that unbind can remove
 * their listeners. unbind clears every assigned field and listener, and throws if called a second
 * time.
 */
package com.sm.drivesafe.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class TripSummaryActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; set to null by unbind so that a second unbind is detected.
     */
    private TripSummaryActivity target;

    /**
     * ivBack has no field on the activity, so this is the only reference unbind has to it.
     */
    private View viewBack;

    private View viewShare;

    public TripSummaryActivity_ViewBinding(final TripSummaryActivity target, View source) {
        this.target = target;

        View view;
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        // Each trip text view is looked up with a type check; an id missing from the layout or of
        // the wrong class makes construction fail, naming the field.
        target.tvTripName = Utils.findRequiredViewAsType(source, R.id.tvTripName, "field 'tvTripName'", AppCompatTextView.class);
        target.tvTripDate = Utils.findRequiredViewAsType(source, R.id.tvTripDate, "field 'tvTripDate'", AppCompatTextView.class);
        target.tvSpeedLimitValue = Utils.findRequiredViewAsType(source, R.id.tvSpeedLimitValue, "field 'tvSpeedLimitValue'", AppCompatTextView.class);
        target.tvAvgSpeedValue = Utils.findRequiredViewAsType(source, R.id.tvAvgSpeedValue, "field 'tvAvgSpeedValue'", AppCompatTextView.class);
        target.tvMaxSpeedValue = Utils.findRequiredViewAsType(source, R.id.tvMaxSpeedValue, "field 'tvMaxSpeedValue'", AppCompatTextView.class);
        target.tvDistanceValue = Utils.findRequiredViewAsType(source, R.id.tvDistanceValue, "field 'tvDistanceValue'", AppCompatTextView.class);
        target.tvEndTimeValue = Utils.findRequiredViewAsType(source, R.id.tvEndTimeValue, "field 'tvEndTimeValue'", AppCompatTextView.class);
        target.tvTripDurationValue = Utils.findRequiredViewAsType(source, R.id.tvTripDurationValue, "field 'tvTripDurationValue'", AppCompatTextView.class);
        target.tvStartTimeValue = Utils.findRequiredViewAsType(source, R.id.tvStartTimeValue, "field 'tvStartTimeValue'", AppCompatTextView.class);
        // ivShare is both stored on the activity and given a listener, so it is found once, cast
        // separately, and kept in viewShare.
        view = Utils.findRequiredView(source, R.id.ivShare, "field 'ivShare' and method 'onClick'");
        target.ivShare = Utils.castView(view, R.id.ivShare, "field 'ivShare'", AppCompatImageView.class);
        viewShare = view;
        // The listener forwards to onClick, where the id chooses between sharing and going back;
        // rapid repeat taps are dropped by the debouncing listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The layout must contain ivBack even though the activity has no field for it, because it
        // is looked up as required for its click handler.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        TripSummaryActivity target = this.target;
        // Guards against a double unbind, since the fields and listener references below would
        // already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbMain = null;
        target.tvToolbarTitle = null;
        target.rlAds = null;
        target.tvTripName = null;
        target.tvTripDate = null;
        target.tvSpeedLimitValue = null;
        target.tvAvgSpeedValue = null;
        target.tvMaxSpeedValue = null;
        target.tvDistanceValue = null;
        target.tvEndTimeValue = null;
        target.tvTripDurationValue = null;
        target.tvStartTimeValue = null;
        target.ivShare = null;

        // Listeners are detached before the references are dropped, because each listener captures
        // the activity and would keep it reachable from the views.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
