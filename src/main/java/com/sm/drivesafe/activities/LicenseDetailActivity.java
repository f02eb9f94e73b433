/*
 * Shows a license page bundled in the app assets in a web view, under a toolbar titled with the
 * license credits string, with an end icon that closes the screen. initViews runs after
 * super.onCreate, so the bound view fields must be ready by then. It sets the title, shows the
 * close icon and gives the web view side margins. It then colours the status bar where the
 * platform allows it and loads the page last. No consent callback is offered.
 */
package com.sm.drivesafe.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Refreshable;

public class LicenseDetailActivity extends ConsentActivityBase {

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.wvAll)
    WebView wvAll;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;

    String assetFolder = "license";
    String pathSeparator = "/";

    private void initViews() {
        setToolbarTitle();
        ivEnd.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wvAll.getLayoutParams();
        // setMargins takes raw pixels, not dp, so the side gap looks narrower on denser screens.
        layoutParams.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(layoutParams);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        loadLicensePage();
    }

    private void setToolbarTitle() {
        tvToolbarTitle.setText(getString(R.string.license_credits));
    }

    private void loadLicensePage() {
        // Passing true also clears the disk cache, so each visit reads the asset afresh.
        wvAll.clearCache(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        wvAll.setInitialScale(2);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        wvAll.loadUrl("file:///android_asset" + pathSeparator + assetFolder + pathSeparator + "license.html");
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.comman_activity_webview_all;
    }

    @Override
    protected Refreshable getConsentCallback() {
        // Null means this screen hands no Refreshable to the base class.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The end icon acts as a close button by going through onBackPressed, so it leaves the same
     * way the system back key does.
     */
    @OnClick(R.id.ivEnd)
    public void onViewClicked() {
        onBackPressed();
    }
}
