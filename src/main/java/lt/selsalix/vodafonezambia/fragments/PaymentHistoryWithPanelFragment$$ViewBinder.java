/*
 * Binds the panel variant's seven view fields by finding each required view by id and casting it
 * to its field type. Two of the views also get debouncing click listeners: the top panel calls
 * OnHistoryClick and the top-up button calls onTopUpClick. unbind clears the same seven fields
 * that bind set.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

public class PaymentHistoryWithPanelFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.PaymentHistoryWithPanelFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // A missing id makes findRequiredView fail at bind time, with the quoted text naming the field
    // in the error.
    view = (View) finder.findRequiredView(source, R.id.payment_history_container, "field 'historyContainer'");
    target.historyContainer = (RelativeLayout) finder.castView(view, R.id.payment_history_container, "field 'historyContainer'");


    view = (View) finder.findRequiredView(source, R.id.history_list, "field 'historyList'");
    target.historyList = (RecyclerView) finder.castView(view, R.id.history_list, "field 'historyList'");


    // One lookup serves both the topPanel field and its click listener, which is why the
    // description names both.
    view = (View) finder.findRequiredView(source, R.id.top_panel, "field 'topPanel' and method 'OnHistoryClick'");
    target.topPanel = (RelativeLayout) finder.castView(view, R.id.top_panel, "field 'topPanel'");
    // Debouncing drops a second tap that lands before the first has been reset, so a quick double
    // tap starts only one fragment change.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.OnHistoryClick();
      }
    });

    view = (View) finder.findRequiredView(source, R.id.payment_history_current_balance, "field 'moneyBalanceText'");
    target.moneyBalanceText = (TextView) finder.castView(view, R.id.payment_history_current_balance, "field 'moneyBalanceText'");


    view = (View) finder.findRequiredView(source, R.id.chevron, "field 'chevron'");
    target.chevron = (ImageView) finder.castView(view, R.id.chevron, "field 'chevron'");


    view = (View) finder.findRequiredView(source, R.id.payment_history_button, "field 'topupButton' and method 'onTopUpClick'");
    target.topupButton = (TextView) finder.castView(view, R.id.payment_history_button, "field 'topupButton'");
    // The button gets the same debouncing treatment, so repeated taps lead to only one top-up
    // fragment change.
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
    // After this the fragment holds none of the destroyed views; any later access reads null.
    target.historyContainer = null;
    target.historyList = null;
    target.topPanel = null;
    target.moneyBalanceText = null;
    target.chevron = null;
    target.topupButton = null;
    target.progress = null;
  }
}
