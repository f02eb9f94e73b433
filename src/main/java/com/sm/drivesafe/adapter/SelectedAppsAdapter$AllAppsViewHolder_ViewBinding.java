/*
 * Binds the icon, selection mark and name views of one app row by id from the source view into the
 * holder's fields, and clears them in unbind. Utils.findRequiredViewAsType throws when a view is
 * missing or of another class.
 */
package com.sm.drivesafe.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class SelectedAppsAdapter$AllAppsViewHolder_ViewBinding implements Unbinder {
  private SelectedAppsAdapter.AllAppsViewHolder target;

  public SelectedAppsAdapter$AllAppsViewHolder_ViewBinding(
      SelectedAppsAdapter.AllAppsViewHolder target, View source) {
    this.target = target;

    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.ivAppIcon, "field 'ivAppIcon'", AppCompatImageView.class);
    target.ivSelectApp = Utils.findRequiredViewAsType(source, R.id.ivSelectApp, "field 'ivSelectApp'", AppCompatImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tvAppName, "field 'tvAppName'", AppCompatTextView.class);
  }

  /**
   * Clears the target first, so any call after the first throws IllegalStateException.
   */
  @Override
  public void unbind() {
    SelectedAppsAdapter.AllAppsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAppIcon = null;
    target.ivSelectApp = null;
    target.tvAppName = null;
  }
}
