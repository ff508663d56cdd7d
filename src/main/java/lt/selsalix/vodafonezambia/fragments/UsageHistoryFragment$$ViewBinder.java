/*
 * Connects a UsageHistoryFragment to its inflated layout. bind looks up each required view by
 * resource id in the given source and stores it, cast to the field's type, in the matching field
 * of the target. unbind sets those same seven fields back to null. The description string passed
 * with each lookup names the field, for the finder's error when a view is missing. bind has to run
 * before the fragment touches any of these fields, and after unbind they must not be used.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

public class UsageHistoryFragment$$ViewBinder<T extends UsageHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.usage_history_recycler, "field 'historyList'");
    target.historyList = finder.castView(view, R.id.usage_history_recycler, "field 'historyList'");
    view = finder.findRequiredView(source, R.id.usage_history_empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.usage_history_empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_bar, "field 'progress'");
    view = finder.findRequiredView(source, R.id.usage_history_filter, "field 'filtersContainer'");
    // The container is stored as a plain View, matching the field's type, so no cast is needed.
    target.filtersContainer = view;
    view = finder.findRequiredView(source, R.id.usage_history_filter_rows, "field 'filterRows'");
    target.filterRows = finder.castView(view, R.id.usage_history_filter_rows, "field 'filterRows'");
    view = finder.findRequiredView(source, R.id.usage_history_filter_date_from, "field 'filterDateFrom'");
    target.filterDateFrom = finder.castView(view, R.id.usage_history_filter_date_from, "field 'filterDateFrom'");
    view = finder.findRequiredView(source, R.id.usage_history_filter_date_to, "field 'filterDateTo'");
    target.filterDateTo = finder.castView(view, R.id.usage_history_filter_date_to, "field 'filterDateTo'");
  }

  @Override
  public void unbind(T target) {
    target.historyList = null;
    target.empty = null;
    target.progress = null;
    target.filtersContainer = null;
    target.filterRows = null;
    target.filterDateFrom = null;
    target.filterDateTo = null;
  }
}
