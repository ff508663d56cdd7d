/*
 * Binds HistoryFragment's views by id: title and pager are cast to their types, tabsLayout stays a
 * plain View, and tabs becomes a list with the payments tab at index 0 and usage at index 1,
 * matching the pager positions. findRequiredView fails, naming the field, when a view is missing;
 * unbind clears all four fields.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;

public class HistoryFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.HistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.history_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.history_tabs, "field 'tabsLayout'");
    target.tabsLayout = view;
    view = finder.findRequiredView(source, R.id.history_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.history_view_pager, "field 'mViewPager'");
    target.tabs = ButterKnife.Finder.<View>listOf(
        finder.<View>findRequiredView(source, R.id.history_tab_payments, "field 'tabs'"), 
        finder.<View>findRequiredView(source, R.id.history_tab_usage, "field 'tabs'"));
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.tabsLayout = null;
    target.mViewPager = null;
    target.tabs = null;
  }
}
