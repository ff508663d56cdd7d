/*
 * Binds AuthActivity's view fields and click handlers for ButterKnife. bind looks up each required
 * view in source by resource id and casts it where the field has a narrower type than View. It
 * then stores the view on the target and attaches debounced click listeners that call the target's
 * login, resend and tutorial methods. The resend and tutorial layouts are looked up only to get
 * listeners and are never stored. unbind clears the twelve stored fields so the target no longer
 * holds the views; the listeners set in bind stay on the views.
 */
package lt.selsalix.vodafonezambia.activities;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.views.MyEditText;

public class AuthActivity$$ViewBinder<T extends AuthActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is not found in source, and its description string names
   * the field or method in that error. No step depends on an earlier one, so the lookup order
   * carries no meaning beyond the field order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.auth_login, "field 'login' and method 'OnLoginClick'");
    target.login = finder.castView(view, R.id.auth_login, "field 'login'");
    // DebouncingOnClickListener ignores further debounced clicks until the main thread has handled
    // the current one, so a quick double tap calls OnLoginClick once; the same view reference is
    // used for the field and the listener before view is reassigned.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.auth_title, "field 'title'");
    target.title = finder.castView(view, R.id.auth_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.auth_description, "field 'description'");
    target.description = finder.castView(view, R.id.auth_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.auth_resend_1, "field 'resend'");
    target.resend = finder.castView(view, R.id.auth_resend_1, "field 'resend'");
    view = finder.findRequiredView(source, R.id.auth_layout_container, "field 'layoutContainer'");
    // layoutContainer, divider, logo and logoLight are plain View fields, so the found view is
    // stored without a cast.
    target.layoutContainer = view;
    view = finder.findRequiredView(source, R.id.auth_code_edit, "field 'codeEdit'");
    target.codeEdit = finder.castView(view, R.id.auth_code_edit, "field 'codeEdit'");
    view = finder.findRequiredView(source, R.id.auth_phone_edit, "field 'phoneEdit'");
    target.phoneEdit = finder.castView(view, R.id.auth_phone_edit, "field 'phoneEdit'");
    view = finder.findRequiredView(source, R.id.auth_country_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.auth_country_spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.auth_country_spinner_divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.auth_language_spinner, "field 'languageSpinner'");
    target.languageSpinner = finder.castView(view, R.id.auth_language_spinner, "field 'languageSpinner'");
    view = finder.findRequiredView(source, R.id.auth_logo, "field 'logo'");
    target.logo = view;
    view = finder.findRequiredView(source, R.id.auth_logo_light, "field 'logoLight'");
    target.logoLight = view;
    // Looked up only to attach its click handler; no field keeps it, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.auth_resend_layout, "method 'OnResendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnResendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.auth_tutorial_layout, "method 'onTutorialClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
  }

  /**
   * Only the fields are nulled. AuthActivity's callbacks test login, logo or layoutContainer for
   * null to tell that their instance has been unbound.
   */
  @Override public void unbind(T target) {
    target.login = null;
    target.title = null;
    target.description = null;
    target.resend = null;
    target.layoutContainer = null;
    target.codeEdit = null;
    target.phoneEdit = null;
    target.spinner = null;
    target.divider = null;
    target.languageSpinner = null;
    target.logo = null;
    target.logoLight = null;
  }
}
