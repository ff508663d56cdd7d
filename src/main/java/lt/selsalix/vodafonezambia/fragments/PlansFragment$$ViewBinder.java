/*
 * Binds PlansFragment's title, tab strip, pager and the two tab views by resource id, and nulls
 * the same fields on unbind.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;

public class PlansFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.PlansFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind when the id is missing from the layout; castView converts
    // the view to the field's type.
    view = finder.findRequiredView(source, R.id.plans_title, "field 'title'");
    target.title = finder.castView(view, R.id.plans_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.plans_tabs, "field 'tabsLayout'");
    target.tabsLayout = view;
    view = finder.findRequiredView(source, R.id.plans_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.plans_view_pager, "field 'mViewPager'");
    // Data tab first, social second: PlansFragment uses list index as pager position, so this
    // order matters.
    target.tabs = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.plans_tab_data, "field 'tabs'"), 
        finder.<View>findRequiredView(source, R.id.plans_tab_social, "field 'tabs'")
    );
  }

  @Override
  public void unbind(T target) {
    // Dropping these references keeps the fragment from holding views after its layout is torn
    // down.
    target.title = null;
    target.tabsLayout = null;
    target.mViewPager = null;
    target.tabs = null;
  }
}
