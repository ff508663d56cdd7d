/*
 * Connects MainActivity to its layout. bind looks up each required view by id in the source, casts
 * it to the type of the matching field on the target, and stores it there. It also attaches
 * debounced click listeners that call the target's OnDrawerClick, OnLogoutClick and closeButton
 * methods. unbind clears the same eleven fields, dropping the target's references to those views.
 */
package lt.selsalix.vodafonezambia.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lt.selsalix.vodafonezambia.R;

public class MainActivity$$ViewBinder<T extends lt.selsalix.vodafonezambia.activities.MainActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail when the id is absent from the source, and the quoted
    // text names the field or method in that failure. Plain View fields take the result as it is;
    // typed fields go through castView first.
    view = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
    target.mainView = view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.drawer_main, "field 'drawerMainList'");
    target.drawerMainList = finder.castView(view, R.id.drawer_main, "field 'drawerMainList'");
    view = finder.findRequiredView(source, R.id.drawer_numbers, "field 'drawerNumberList'");
    target.drawerNumberList = finder.castView(view, R.id.drawer_numbers, "field 'drawerNumberList'");
    view = finder.findRequiredView(source, R.id.drawer_item_chevron, "field 'drawerChevron'");
    target.drawerChevron = finder.castView(view, R.id.drawer_item_chevron, "field 'drawerChevron'");
    // The hamburger view backs both a field and a click handler, so this one lookup serves both.
    view = finder.findRequiredView(source, R.id.hamburger, "field 'drawerIcon' and method 'OnDrawerClick'");
    target.drawerIcon = finder.castView(view, R.id.hamburger, "field 'drawerIcon'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap reaches the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnDrawerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_header_layout, "field 'drawerHeader'");
    target.drawerHeader = view;
    view = finder.findRequiredView(source, R.id.numbers_layout, "field 'drawerNumbersLayout'");
    target.drawerNumbersLayout = view;
    view = finder.findRequiredView(source, R.id.auth_logo_container, "field 'logoContainer'");
    target.logoContainer = view;
    view = finder.findRequiredView(source, R.id.auth_logo, "field 'logo'");
    target.logo = view;
    view = finder.findRequiredView(source, R.id.auth_logo_light, "field 'logoLight'");
    target.logoLight = view;
    // The logout view gets only a listener here and no field; MainActivity looks it up again
    // itself in setupHeader to drive its loading state.
    view = finder.findRequiredView(source, R.id.drawer_item_logout, "method 'OnLogoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLogoutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.close_button, "method 'closeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  /**
   * Only the fields are cleared; the three click listeners stay attached to their views and still
   * reach the target.
   */
  @Override
  public void unbind(T target) {
    target.mainView = null;
    target.drawerLayout = null;
    target.drawerMainList = null;
    target.drawerNumberList = null;
    target.drawerChevron = null;
    target.drawerIcon = null;
    target.drawerHeader = null;
    target.drawerNumbersLayout = null;
    target.logoContainer = null;
    target.logo = null;
    target.logoLight = null;
  }
}
