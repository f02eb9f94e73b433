/*
 * Shows the details of one trip passed in the launching Intent and lets the user share them as
 * plain text. onCreate runs the base setup and then initialize, which sets up the toolbar, starts
 * ad loading and fills the text views from the Trip extra. The bound views are used right after
 * super.onCreate, so they must already be bound by the time initialize runs. The activity is its
 * own consent callback, so refresh reloads the ads. Sharing reads back the displayed text rather
 * than the Trip, so the shared text matches the screen.
 */
package com.sm.drivesafe.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.utils.AdUtils;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.Constants;

public class TripSummaryActivity extends ConsentActivityBase implements Refreshable{

    private String                      tag = "TripSummaryActivity";

    @BindView(R.id.tbMain)
    Toolbar tbMain;
      @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
      @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    /**
     * Trip read from the Intent in initialize; it stays null when the extra is absent.
     */
    private Trip trip;

    @BindView(R.id.tvTripName)
    AppCompatTextView tvTripName;
    @BindView(R.id.tvTripDate)
    AppCompatTextView tvTripDate;
    @BindView(R.id.tvSpeedLimitValue)
    AppCompatTextView tvSpeedLimitValue;
    @BindView(R.id.tvAvgSpeedValue)
    AppCompatTextView tvAvgSpeedValue;
    @BindView(R.id.tvMaxSpeedValue)
    AppCompatTextView tvMaxSpeedValue;
    @BindView(R.id.tvDistanceValue)
    AppCompatTextView tvDistanceValue;
    @BindView(R.id.tvEndTimeValue)
    AppCompatTextView tvEndTimeValue;
    @BindView(R.id.tvTripDurationValue)
    AppCompatTextView tvTripDurationValue;
    @BindView(R.id.tvStartTimeValue)
    AppCompatTextView tvStartTimeValue;
    @BindView(R.id.ivShare)
    AppCompatImageView ivShare;


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_trip_summary;
    }



    private void initialize() {
        setupToolbar();
        setupAds();
        // The Trip arrives as a Serializable extra under Constants.selectedTripKey; a different
        // type stored under that key would make this cast throw ClassCastException.
        trip = (Trip) getIntent().getSerializableExtra(Constants.selectedTripKey);
        // With no trip, the toolbar and ads are still set up, but every trip field keeps its
        // layout text, and sharing still sends that text.
        if(trip == null){
            return;
        }
        tvTripName.setText(trip.getTripName());
        // The date and the start time both come from getStatTimeDate, formatted two ways, while
        // the duration formatter receives the whole trip.
        tvTripDate.setText(AppUtils.formatDate(trip.getStatTimeDate()));
        tvSpeedLimitValue.setText(trip.getSpeedLimit());
        tvAvgSpeedValue.setText(trip.getAverageSpeed());
        tvMaxSpeedValue.setText(trip.getMaxSpeed());
        tvDistanceValue.setText(trip.getDistance());
        tvEndTimeValue.setText(AppUtils.formatTime(trip.getEndTime()));
        tvStartTimeValue.setText(AppUtils.formatTime(trip.getStatTimeDate()));
        tvTripDurationValue.setText(AppUtils.formatDuration(trip));

    }

    @Override
    protected Refreshable getConsentCallback() {
        // Returning this makes the consent flow call refresh on this activity.
        return this;
    }

    @Override
    public void refresh() {
        // Reloads both the banner and the interstitial, so ads follow the current consent state.
        setupAds();
    }

    private void setupToolbar() {
        tvToolbarTitle.setText(getString(R.string.trip_summery));
        ivShare.setVisibility(View.VISIBLE);
        // Top padding equal to the status bar height keeps the toolbar content from sitting under
        // the status bar.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Both system back and the ivBack button come through here, so both paths try to show the
        // interstitial after the default back handling.
        super.onBackPressed();
        AdUtils.showInterstitialAd(this);
    }

    @OnClick({R.id.ivBack, R.id.ivShare})
    public void onClick(View view) {
        // One handler serves both buttons and dispatches on the clicked view's id.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
                case R.id.ivShare:
                    shareTrip();
                    break;
        }
    }

    private void shareTrip() {
        // The text is built from the TextViews' current contents, in the order name, date and
        // start time, limits and speeds, distance, end time, duration.
        String shareBody = "Trip Name: " +
                tvTripName.getText() +
                "\nDate: " +
                tvTripDate.getText() + " - " +
                tvStartTimeValue.getText() +
                "\nSpeed Limit : " +
                tvSpeedLimitValue.getText() +
                "\nAvg Speed : " +
                tvAvgSpeedValue.getText() +
                "\nMax Speed : " +
                tvMaxSpeedValue.getText() +
                "\nDistance : " +
                tvDistanceValue.getText() +
                "\nEnd Time : " +
                tvEndTimeValue.getText() +
                "\nTrip Duration : " +
                tvTripDurationValue.getText();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A chooser is shown so the user picks the target app; if none can be started,
            // ActivityNotFoundException is caught and a long toast is shown instead of crashing.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_trip_summary)));
        }catch (ActivityNotFoundException e){
            showLongToast(getString(R.string.communication_app_not_found_),true);
        }
    }

    private void setupAds() {
        // The banner goes into rlAds, and the interstitial is loaded ahead of time so
        // onBackPressed has one to show.
        AdUtils.loadBannerAd(rlAds, this);
        AdUtils.loadInterstitialAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize runs only after super.onCreate, because it writes to the bound views.
        initialize();
    }
}
