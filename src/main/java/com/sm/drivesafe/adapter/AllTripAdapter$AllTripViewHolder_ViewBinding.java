/*
 * Looks up the four views of one trip row by id in the given source view, stores them in the
 * holder's fields, and can later null them out again. The constructor must run before the holder's
 * fields are read, and Utils.findRequiredViewAsType throws when an id is missing or the view has
 * another type.
 */
package com.sm.drivesafe.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class AllTripAdapter$AllTripViewHolder_ViewBinding implements Unbinder {
  private AllTripAdapter.AllTripViewHolder target;

  public AllTripAdapter$AllTripViewHolder_ViewBinding(AllTripAdapter.AllTripViewHolder target,
      View source) {
    this.target = target;

    target.tvTripName = Utils.findRequiredViewAsType(source, R.id.tvTripName1, "field 'tvTripName'", AppCompatTextView.class);
    target.tvTripDate = Utils.findRequiredViewAsType(source, R.id.tvTripDate, "field 'tvTripDate'", AppCompatTextView.class);
    target.tvKm = Utils.findRequiredViewAsType(source, R.id.tvKm, "field 'tvKm'", AppCompatTextView.class);
    target.clSelect = Utils.findRequiredViewAsType(source, R.id.clSelect, "field 'clSelect'", ConstraintLayout.class);
  }

  /**
   * Works only once: the first call clears the target reference, so a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    AllTripAdapter.AllTripViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTripName = null;
    target.tvTripDate = null;
    target.tvKm = null;
    target.clSelect = null;
  }
}
