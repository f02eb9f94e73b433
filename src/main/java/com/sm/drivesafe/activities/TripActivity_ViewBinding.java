/*
 * Binds a TripActivity to the views under a given root. The constructor looks up each required
 * view and stores it in the activity's fields. Clicks on the delete, select-all and back views are
 * sent to the activity's single onClick method. The three clickable views are also kept here so
 * that unbind can detach their listeners. The constructor must run first and unbind at most once,
 * because the first unbind clears the target and a second call throws.
 */
package com.sm.drivesafe.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;

public class TripActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; set to null by unbind, which is how a repeated unbind
     * is detected.
     */
    private TripActivity target;

    private View viewDelete;

    private View viewSelectAll;

    /**
     * The back view has no field on the activity, so this reference is the only way unbind can
     * reach it to remove its listener.
     */
    private View viewBack;

    public TripActivity_ViewBinding(final TripActivity target, View source) {
        this.target = target;

        View view;
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.rvTrip = Utils.findRequiredViewAsType(source, R.id.rvTrip, "field 'rvTrip'", CustomRecyclerView.class);
        target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
        // The description names both the field and the method, so the error for a missing id says
        // what needed it; castView then checks the type separately, because the same view also
        // gets a listener.
        view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onClick'");
        target.ivDelete = Utils.castView(view, R.id.ivDelete, "field 'ivDelete'", AppCompatImageView.class);
        viewDelete = view;
        // All three listeners forward to the same onClick, and the activity tells the buttons
        // apart by the clicked view's id; the debouncing listener drops rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSelectAll, "field 'ivSelectAll' and method 'onClick'");
        target.ivSelectAll = Utils.castView(view, R.id.ivSelectAll, "field 'ivSelectAll'", AppCompatImageView.class);
        viewSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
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
        TripActivity target = this.target;
        // Guards against a double unbind, since the views and listener references below would
        // already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbMain = null;
        target.rvTrip = null;
        target.llEmptyViewMain = null;
        target.tvToolbarTitle = null;
        target.rlAds = null;
        target.pbProgress = null;
        target.ivDelete = null;
        target.ivSelectAll = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures the activity and would otherwise keep it reachable from the views.
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
