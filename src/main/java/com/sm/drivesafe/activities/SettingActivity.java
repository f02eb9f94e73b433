/*
 * Shows and edits driving settings stored in AppPref: the start sound and speed alarm switches,
 * the speed limit field and the speed unit spinner. onCreate picks portrait or landscape from the
 * SCREEN_ORIENTATION extra before super.onCreate. initialize then loads the stored values into the
 * views and attaches listeners that write each change straight back. The toolbar arrow and the
 * system back key both end in saveAndGoBack, which saves the limit and unit once more and closes
 * the screen. isPortrait decides whether the interstitial and native ads are used at all; in
 * landscape the native ad frame is hidden.
 */
package com.sm.drivesafe.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.storage.AppPref;
import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.utils.AdUtils;
import com.sm.drivesafe.utils.AppUtils;

import java.util.Objects;

public class SettingActivity extends ConsentActivityBase implements Refreshable {

    @BindView(R.id.ivBack)
    AppCompatImageView ivBack;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.swSound)
    SwitchCompat swSound;
    @BindView(R.id.swSpeed)
    SwitchCompat swSpeed;
    @BindView(R.id.spinnerKm)
    Spinner spinnerKm;
    @BindView(R.id.tvSpeedUnitValue)
    AppCompatTextView tvSpeedUnitValue;
    @BindView(R.id.tvKmSpeedLimit)
    AppCompatTextView tvKmSpeedLimit;
    @BindView(R.id.tvSpeedLimitValue)
    AppCompatEditText tvSpeedLimitValue;

    /**
     * Set in onCreate before initialize runs. It is read by initialize, saveAndGoBack, refresh and
     * onResume so that ads are allowed only in portrait.
     */
    private boolean isPortrait = true;

    /**
     * Assigned in initialize. The listeners, getSavedUnitPosition and saveAndGoBack all use it, so
     * none of them may run before initialize.
     */
    private AppPref appPref;

    /**
     * Each toggle is written at once, not when the screen is left.
     */
    private void onStartSoundToggled(CompoundButton compoundButton, boolean isOn) {
        appPref.setValue("START_SOUND", isOn);
    }

    /**
     * Stores the alarm flag. Turning it on also stores the field's current number as SPEED_LIMIT,
     * so "80" in the field gives 80. A blank field leaves the stored limit unchanged, and turning
     * the alarm off stores nothing else.
     */
    private void onSpeedAlarmToggled(CompoundButton compoundButton, boolean isOn) {
        appPref.setValue("SPEED_ALARM_SOUND", isOn);
        if (isOn) {
            if (tvSpeedLimitValue != null && !Objects.requireNonNull(tvSpeedLimitValue.getText()).toString().trim().isEmpty()) {
                appPref.setValue("SPEED_LIMIT", Integer.parseInt(tvSpeedLimitValue.getText().toString()));
            }
        }
    }

    /**
     * The cursor appears once a tap ends. Returning false lets the field still take focus and
     * place the cursor.
     */
    private boolean onSpeedLimitTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tvSpeedLimitValue.setCursorVisible(true);
        }
        return false;
    }

    /**
     * Done hides the cursor and keyboard and returns true, so the action is consumed. Any other
     * action returns false and gets the default handling.
     */
    private boolean onSpeedLimitEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            tvSpeedLimitValue.setCursorVisible(false);
            AppUtils.hideKeyboard(this);
            return true;
        }
        return false;
    }

    /**
     * Order matters here. appPref must be set before any stored value is read, and each switch
     * gets its stored state before its listener is attached, so loading a value does not write it
     * back.
     */
    private void initialize() {
        // Loaded only in portrait, the same condition under which saveAndGoBack shows it.
        if(isPortrait)
            AdUtils.loadInterstitialAd(this);
        ivBack.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.settings));
        appPref = AppPref.getInstance(this);
        swSound.setChecked(appPref.getValue("START_SOUND", true));
        // Falls back to 60 when no limit is stored. The text is set before the filter is
        // installed, so this stored value is not checked against the 1 to 300 range.
        tvSpeedLimitValue.setText(String.valueOf(appPref.getValue("SPEED_LIMIT", 60)));
        tvSpeedLimitValue.setFilters(new InputFilter[]{new SpeedRangeFilter("1", "300")});
        swSound.setOnCheckedChangeListener((compoundButton, isOn) -> onStartSoundToggled(compoundButton, isOn));
        swSpeed.setChecked(appPref.getValue("SPEED_ALARM_SOUND", false));
        swSpeed.setOnCheckedChangeListener((compoundButton, isOn) -> onSpeedAlarmToggled(compoundButton, isOn));

        // The stored unit is the selected item's text. getSavedUnitPosition only recognizes it when
        // the array entries match R.string.km_h and R.string.mi_h.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.speed_value, R.layout.item_spinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinnerKm.setAdapter(spinnerArrayAdapter);
        spinnerKm.setSelection(getSavedUnitPosition());
        spinnerKm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected item's text is both the stored unit and the label shown next to the
                // speed limit fields.
                appPref.setValue("SPEED_UNIT", spinnerKm.getSelectedItem().toString());
                tvSpeedUnitValue.setText(spinnerKm.getSelectedItem().toString());
                tvKmSpeedLimit.setText(spinnerKm.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The labels start from the stored unit, with the km_h string as default, whichever
        // spinner entry is selected.
        tvSpeedUnitValue.setText(appPref.getValue("SPEED_UNIT", getString(R.string.km_h)));
        tvKmSpeedLimit.setText(appPref.getValue("SPEED_UNIT", getString(R.string.km_h)));
        tvSpeedLimitValue.setOnEditorActionListener((textView, actionId, event)
                -> onSpeedLimitEditorAction(textView, actionId, event));
        tvSpeedLimitValue.setOnTouchListener((view, event)
                -> onSpeedLimitTouch(view, event));

        // The cursor stays hidden until a tap, and the keyboard stays closed when the screen
        // opens.
        tvSpeedLimitValue.setCursorVisible(false);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    // Accepts input only while the resulting number stays within the given range.
    private class SpeedRangeFilter implements InputFilter {

        /**
         * Fixed at construction. The constructor's strings must parse as integers, or it throws
         * NumberFormatException.
         */
        private int min;
        private int max;

        SpeedRangeFilter(String minValue, String maxValue) {
            min = Integer.parseInt(minValue);
            max = Integer.parseInt(maxValue);
        }

        /**
         * Accepts the bounds in either order and includes both ends. isInRange(1, 300, 300) and
         * isInRange(300, 1, 300) are both true, and 301 is false in both.
         */
        private boolean isInRange(final int lower, final int upper, final int value) {
            return upper > lower ? value >= lower && value <= upper : value >= upper && value <= lower;
        }

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

            try {
                // Parses the text as the edit would leave it: dest with dstart to dend replaced by
                // the new characters. With range 1 to 300, "0" typed after "6" gives 60 and is
                // kept. "0" typed after "60" gives 600 and is dropped. "0" typed into an empty
                // field gives 0 and is dropped. An edit that empties the field is kept.
                final String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                if (text.isEmpty())
                    return null;
                // Text with a non-digit, or a number beyond the int range, throws here and falls
                // through to the rejection below.
                final int input = Integer.parseInt(text);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Returning an empty string replaces the new characters with nothing, so the typed or
            // pasted text is dropped. Returning null keeps it as entered.
            return "";
        }
    }

    /**
     * Compares the stored unit ignoring case. The km_h text, or no stored value, gives 0; the mi_h
     * text gives 1; any other text also gives 0.
     */
    private int getSavedUnitPosition() {
        if (appPref.getValue("SPEED_UNIT",
                getString(R.string.km_h)).equalsIgnoreCase(getString(R.string.km_h))) {
            return 0;
        } else if (appPref.getValue("SPEED_UNIT",
                getString(R.string.km_h)).equalsIgnoreCase(getString(R.string.mi_h))) {
            return 1;
        }
        return 0;
    }

    /**
     * The subscription screen opens in the orientation this screen was opened with.
     */
    @OnClick({R.id.ivBack, R.id.tvLicense, R.id.tvSubscription})
    public void onViewClicked(View view) {
        // Back here goes through onBackPressed and so through saveAndGoBack, which saves before
        // closing.
        if (view.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (view.getId() == R.id.tvLicense) {
            startActivity(new Intent(this, LicenseDetailActivity.class));
        } else if (view.getId() == R.id.tvSubscription) {
            // Passes on the orientation extra this screen was opened with, which may be null.
            openSubscription(getIntent().getStringExtra("SCREEN_ORIENTATION"));
        }
    }

    /**
     * Saves the limit only if the field is not blank and saves the unit from the label text. It
     * then shows the interstitial in portrait only and closes the screen through the superclass
     * back handling.
     */
    private void saveAndGoBack() {
        if (tvSpeedLimitValue != null && !Objects.requireNonNull(tvSpeedLimitValue.getText()).toString().trim().isEmpty()) {
            appPref.setValue("SPEED_LIMIT", Integer.parseInt(Objects.requireNonNull(tvSpeedLimitValue.getText()).toString()));

        }
        // The label mirrors the spinner selection or the stored unit, so this writes back the unit
        // last chosen.
        appPref.setValue("SPEED_UNIT", tvSpeedUnitValue.getText().toString());
        if(isPortrait) {
            AdUtils.showInterstitialAd(this);
        }
        super.onBackPressed();
    }

    /**
     * Must not call super directly; saveAndGoBack does that after saving.
     */
    @Override
    public void onBackPressed() {
        saveAndGoBack();
    }


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public void refresh() {
        // Same rule as onResume: the native ad needs portrait and ADS_CONSENT_SET_KEY, otherwise
        // its frame is hidden.
        if(isPortrait && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)){
            AdUtils.showNativeAd(flNativeAd, true, this);
        }else{
            flNativeAd.setVisibility(View.GONE);
        }
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these run ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An intent without the SCREEN_ORIENTATION extra makes requireNonNull throw, so callers
        // must pass it. Any value other than SCREEN_ORIENTATION_LANDSCAPE, in any letter case,
        // gives portrait.
        if (getIntent() != null && Objects.requireNonNull(getIntent().getStringExtra("SCREEN_ORIENTATION")).equalsIgnoreCase("SCREEN_ORIENTATION_LANDSCAPE")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }
        // isPortrait is set first because initialize reads it to decide whether to load the
        // interstitial.
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onResume() {
        // Runs on each return to the screen, so the consent preference is read again every time.
        if(isPortrait && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)){
            AdUtils.showNativeAd(flNativeAd, true, this);
        }else{
            flNativeAd.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
