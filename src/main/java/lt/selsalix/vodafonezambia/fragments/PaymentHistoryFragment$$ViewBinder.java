/*
 * Binds the payment history screen's view fields by finding each required view by id in the source
 * and casting it to the field's type. It also wires the top-up button so that a click calls
 * onTopUpClick through a debouncing listener. unbind clears the same five fields that bind set.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

public class PaymentHistoryFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.PaymentHistoryFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails with the given description when the id is missing from the source, so
    // a layout without this view fails at bind time rather than later on a null field.
    view = (View) finder.findRequiredView(source, R.id.payment_history_container, "field 'historyContainer'");
    target.historyContainer = (RelativeLayout) finder.castView(view, R.id.payment_history_container, "field 'historyContainer'");


    view = (View) finder.findRequiredView(source, R.id.history_list, "field 'historyList'");
    target.historyList = (RecyclerView) finder.castView(view, R.id.history_list, "field 'historyList'");


    view = (View) finder.findRequiredView(source, R.id.payment_history_empty, "field 'empty'");
    target.empty = (TextView) finder.castView(view, R.id.payment_history_empty, "field 'empty'");


    // One lookup serves both the field and the click listener, which is why the description names
    // both.
    view = (View) finder.findRequiredView(source, R.id.payment_history_button, "field 'topupButton' and method 'onTopUpClick'");
    target.topupButton = (TextView) finder.castView(view, R.id.payment_history_button, "field 'topupButton'");
    // The debouncing listener drops clicks that arrive before the last accepted click has been
    // reset, so a double tap opens the top-up screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onTopUpClick();
      }
    });

    view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = (ColoredProgressBar) finder.castView(view, R.id.progress_bar, "field 'progress'");
  }

  @Override
  public void unbind(T target) {
    // Once these fields are cleared, the fragment no longer holds the destroyed views, and any
    // later access reads null.
    target.historyContainer = null;
    target.historyList = null;
    target.empty = null;
    target.topupButton = null;
    target.progress = null;
  }
}
