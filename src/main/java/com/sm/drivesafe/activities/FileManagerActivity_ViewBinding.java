/*
 * Wires the views of the file manager layout into FileManagerActivity's fields, sends back-icon
 * clicks to its onClick, and clears all of them again on unbind. The constructor looks up each
 * required view by id under the given root view and casts it to the field's type. The view-finding
 * helpers are meant to fail as soon as an id is missing, instead of leaving a null field. unbind
 * works once per binding: it nulls the target first, so a second call finds nothing and throws.
 */
package com.sm.drivesafe.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;

public class FileManagerActivity_ViewBinding implements Unbinder {
  private FileManagerActivity target;

  /**
   * Kept so that unbind can remove the click listener it installed, after the activity's own
   * ivBack field has been nulled.
   */
  private View viewIvBack;

  public FileManagerActivity_ViewBinding(final FileManagerActivity target, View source) {
    this.target = target;

    View view;
    target.rvPathSelection = Utils.findRequiredViewAsType(source, R.id.rvPathSelection, "field 'rvPathSelection'", CustomRecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", TextView.class);
    // The back icon is fetched as a plain View first, so one reference serves both the cast into
    // the field and the click listener.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", AppCompatImageView.class);
    viewIvBack = view;
    // The debouncing listener drops rapid repeat taps, then passes the clicked view to onClick,
    // which checks the id before going back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
  }

  @Override
  public void unbind() {
    FileManagerActivity target = this.target;
    // Because target is cleared before the fields, a repeated unbind stops here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPathSelection = null;
    target.tvTitle = null;
    target.tvToolbarTitle = null;
    target.ivBack = null;
    target.llEmptyViewMain = null;
    target.pbProgress = null;
    target.tbMain = null;

    // Detaching the listener drops the anonymous class's hold on the activity it captured as
    // final.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
