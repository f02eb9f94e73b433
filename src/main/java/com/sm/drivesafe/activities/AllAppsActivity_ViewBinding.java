/*
 * Binds AllAppsActivity's views from a source view and routes clicks on the select and back views
 * to its onClick. The constructor looks up each required view by id and assigns it to the
 * activity's field; unbind reverses this, nulling those fields and removing both click listeners,
 * which is why the activity null-checks views such as pbProgress. unbind works once; a second call
 * throws IllegalStateException.
 */
package com.sm.drivesafe.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;

public class AllAppsActivity_ViewBinding implements Unbinder {
    private AllAppsActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View backView;
    private View selectAppView;

    public AllAppsActivity_ViewBinding(final AllAppsActivity target, View source) {
        this.target = target;

        View view;
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.rvAllApps = Utils.findRequiredViewAsType(source, R.id.rvAllApps, "field 'rvAllApps'", CustomRecyclerView.class);
        // A required lookup throws when the id is missing from source, naming the field and method
        // in its message.
        view = Utils.findRequiredView(source, R.id.ivSelectApp, "field 'ivSelectApp' and method 'onClick'");
        target.ivSelectApp = Utils.castView(view, R.id.ivSelectApp, "field 'ivSelectApp'", AppCompatTextView.class);
        selectAppView = view;
        // Debounced listener: rapid repeat clicks are dropped before reaching onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
        target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AllAppsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later call fails the check above.
        this.target = null;

        target.tvToolbarTitle = null;
        target.rvAllApps = null;
        target.ivSelectApp = null;
        target.tbMain = null;
        target.pbProgress = null;
        target.llEmptyViewMain = null;

        selectAppView.setOnClickListener(null);
        selectAppView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
