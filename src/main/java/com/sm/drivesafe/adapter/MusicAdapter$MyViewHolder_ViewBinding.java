/*
 * Looks up the icon, name and radio button of one music app row by id in the source view and
 * stores them in the holder; unbind nulls them. A missing id or a wrong view type makes the
 * constructor throw through Utils.findRequiredViewAsType.
 */
package com.sm.drivesafe.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class MusicAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MusicAdapter.MyViewHolder target;

  public MusicAdapter$MyViewHolder_ViewBinding(MusicAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.ivAppIcon, "field 'ivAppIcon'", AppCompatImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tvAppName, "field 'tvAppName'", TextView.class);
    target.rbApps = Utils.findRequiredViewAsType(source, R.id.rbApps, "field 'rbApps'", RadioButton.class);
  }

  /**
   * A second call throws, since the first one clears the target reference before the fields.
   */
  @Override
  public void unbind() {
    MusicAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAppIcon = null;
    target.tvAppName = null;
    target.rbApps = null;
  }
}
