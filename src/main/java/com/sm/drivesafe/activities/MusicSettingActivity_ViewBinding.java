/*
 * Binds MusicSettingActivity's annotated view fields to views looked up by id under a given root,
 * and clears them again. The constructor assigns each field through a typed lookup that passes the
 * field's name for the library's failure message; unbind nulls the same fields and works once per
 * instance, a second call throwing IllegalStateException.
 */
package com.sm.drivesafe.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;

public class MusicSettingActivity_ViewBinding implements Unbinder {
    private MusicSettingActivity target;

    public MusicSettingActivity_ViewBinding(MusicSettingActivity target, View source) {
        this.target = target;
        target.ivAppCenter = Utils.findRequiredViewAsType(source, R.id.ivAppCenter, "field 'ivAppCenter'", AppCompatImageView.class);
        target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
        target.ivInApp = Utils.findRequiredViewAsType(source, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
        target.ivEnd = Utils.findRequiredViewAsType(source, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.rlList = Utils.findRequiredViewAsType(source, R.id.rlList, "field 'rlList'", CustomRecyclerView.class);
    }

    @Override
    public void unbind() {
        // Nulling target before clearing the fields makes any later unbind call hit the
        // already-cleared check.
        MusicSettingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivAppCenter = null;
            target.tvToolbarTitle = null;
            target.ivInApp = null;
            target.ivEnd = null;
            target.tbMain = null;
            target.rlList = null;
        }
    }
}
