/*
 * Wires the fragment's three view fields to views looked up by resource id, and clears them again.
 * bind finds each required view in source and casts it to the field's type; a missing view makes
 * the finder fail, naming the field given. unbind nulls the same three fields so the fragment no
 * longer holds the views.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;

public class NetworkCoverageFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.NetworkCoverageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_finder_title, "field 'title'");
    target.title = finder.castView(view, R.id.store_finder_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.store_finder_tabs, "field 'tabsLayout'");
    target.tabsLayout = finder.castView(view, R.id.store_finder_tabs, "field 'tabsLayout'");
    view = finder.findRequiredView(source, R.id.store_finder_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.store_finder_view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.tabsLayout = null;
    target.mViewPager = null;
  }
}
