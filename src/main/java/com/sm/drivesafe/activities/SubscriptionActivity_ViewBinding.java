/*
 * Connects SubscriptionActivity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each id in the source view, casts the views that have fields and assigns
 * them to the activity. It attaches a debouncing click listener to six views, and every listener
 * forwards to the activity's single onViewClicked. The clickable views are also kept in private
 * fields so unbind can detach their listeners afterwards. unbind may run only once: it clears the
 * activity's view fields and every listener so neither side keeps the other alive.
 */
package com.sm.drivesafe.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  private View monthlyPriceView;

  private View yearlyPriceView;

  private View restoreView;

  private View backView;

  private View privacyView;

  private View subscriptionGooglePlayView;

  /**
   * findRequiredView throws if the id is missing from the layout, and the description text names
   * the field or method in that error. castView also fails if the view is not an
   * AppCompatTextView.
   */
  public SubscriptionActivity_ViewBinding(final SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvMonthlyPrice, "field 'tvMonthlyPrice' and method 'onViewClicked'");
    target.tvMonthlyPrice = Utils.castView(view, R.id.tvMonthlyPrice, "field 'tvMonthlyPrice'", AppCompatTextView.class);
    monthlyPriceView = view;
    // Butter Knife's debouncing listener drops a click that follows another too closely, so rapid
    // taps cannot start two purchase flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvYearlyPrice, "field 'tvYearlyPrice' and method 'onViewClicked'");
    target.tvYearlyPrice = Utils.castView(view, R.id.tvYearlyPrice, "field 'tvYearlyPrice'", AppCompatTextView.class);
    yearlyPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRestore, "field 'tvRestore' and method 'onViewClicked'");
    target.tvRestore = Utils.castView(view, R.id.tvRestore, "field 'tvRestore'", AppCompatTextView.class);
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // viewRestore only gets a field and no click listener; it is shown together with tvRestore.
    target.viewRestore = Utils.findRequiredView(source, R.id.viewRestore, "field 'viewRestore'");
    // These three ids have no field in the activity, only the click binding. Each view is still
    // stored here so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onViewClicked'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSubscriptionGooglePlay, "method 'onViewClicked'");
    subscriptionGooglePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * A second call throws because target was already cleared. The listener references are nulled as
   * well, so this binding no longer holds the views.
   */
  @Override
  public void unbind() {
    SubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMonthlyPrice = null;
    target.tvYearlyPrice = null;
    target.tvRestore = null;
    target.viewRestore = null;

    monthlyPriceView.setOnClickListener(null);
    monthlyPriceView = null;
    yearlyPriceView.setOnClickListener(null);
    yearlyPriceView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
    backView.setOnClickListener(null);
    backView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    subscriptionGooglePlayView.setOnClickListener(null);
    subscriptionGooglePlayView = null;
  }
}
