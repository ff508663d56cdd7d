/*
 * Fills the fragment's view fields from a layout source through ButterKnife's Finder, and empties
 * them again in unbind. Eight views are looked up with findOptionalView, so a layout without them
 * leaves that field null. The other fourteen use findRequiredView, whose description string names
 * the field in the error reported when the view is missing. castView gives each found view the
 * field's declared type, and the save button also gets the click listener that calls onSaveClick.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lt.selsalix.vodafonezambia.R;

/**
 * T is bounded by the fragment so the binder can write its protected fields directly, which works
 * because both classes share a package.
 */
public class TopUpAddCardFragment$$ViewBinder<T extends lt.selsalix.vodafonezambia.fragments.TopUpAddCardFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds one view by id in source and then stores it, so a missing required
   * view ends binding at that line.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookups pass a null description because no error is reported for them.
    view = finder.findOptionalView(source, R.id.add_card_email, null);
    target.cardEmail = finder.castView(view, R.id.add_card_email, "field 'cardEmail'");
    view = finder.findOptionalView(source, R.id.add_card_name, null);
    target.cardName = finder.castView(view, R.id.add_card_name, "field 'cardName'");
    view = finder.findOptionalView(source, R.id.add_card_surname, null);
    target.cardSurname = finder.castView(view, R.id.add_card_surname, "field 'cardSurname'");
    view = finder.findOptionalView(source, R.id.add_card_postal_code, null);
    target.cardPostalCode = finder.castView(view, R.id.add_card_postal_code, "field 'cardPostalCode'");
    view = finder.findOptionalView(source, R.id.add_card_state_spinner_container, null);
    // Container fields are typed as plain View, so no cast step is needed.
    target.stateSpinnerContainer = view;
    view = finder.findOptionalView(source, R.id.add_card_state_spinner, null);
    target.stateSpinner = finder.castView(view, R.id.add_card_state_spinner, "field 'stateSpinner'");
    view = finder.findOptionalView(source, R.id.add_card_postal_code_container, null);
    target.postalCodeContainer = view;
    view = finder.findOptionalView(source, R.id.add_card_state_spinner_title, null);
    target.stateSpinnerTitle = finder.castView(view, R.id.add_card_state_spinner_title, "field 'stateSpinnerTitle'");
    // From here on every view must exist in the layout.
    view = finder.findRequiredView(source, R.id.add_card_scroll, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.add_card_scroll, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.add_card_number, "field 'cardNumber'");
    target.cardNumber = finder.castView(view, R.id.add_card_number, "field 'cardNumber'");
    view = finder.findRequiredView(source, R.id.add_card_valid_month, "field 'cardValidMonth'");
    target.cardValidMonth = finder.castView(view, R.id.add_card_valid_month, "field 'cardValidMonth'");
    view = finder.findRequiredView(source, R.id.add_card_valid_year, "field 'cardValidYear'");
    target.cardValidYear = finder.castView(view, R.id.add_card_valid_year, "field 'cardValidYear'");
    view = finder.findRequiredView(source, R.id.add_card_cvv, "field 'cardCVV'");
    target.cardCVV = finder.castView(view, R.id.add_card_cvv, "field 'cardCVV'");
    view = finder.findRequiredView(source, R.id.add_card_address_1, "field 'cardAddress1'");
    target.cardAddress1 = finder.castView(view, R.id.add_card_address_1, "field 'cardAddress1'");
    view = finder.findRequiredView(source, R.id.add_card_address_2, "field 'cardAddress2'");
    target.cardAddress2 = finder.castView(view, R.id.add_card_address_2, "field 'cardAddress2'");
    view = finder.findRequiredView(source, R.id.add_card_city, "field 'cardCity'");
    target.cardCity = finder.castView(view, R.id.add_card_city, "field 'cardCity'");
    view = finder.findRequiredView(source, R.id.add_card_address_title, "field 'addressTitle'");
    target.addressTitle = finder.castView(view, R.id.add_card_address_title, "field 'addressTitle'");
    view = finder.findRequiredView(source, R.id.add_card_address_container, "field 'addressContainer'");
    target.addressContainer = view;
    view = finder.findRequiredView(source, R.id.add_card_cvv_label, "field 'cardCVVLabel'");
    target.cardCVVLabel = finder.castView(view, R.id.add_card_cvv_label, "field 'cardCVVLabel'");
    // The description names both the field and the click method, since this one view serves both.
    view = finder.findRequiredView(source, R.id.add_card_save, "field 'save' and method 'onSaveClick'");
    target.save = finder.castView(view, R.id.add_card_save, "field 'save'");
    // The debouncing listener ignores taps that come right after one it has handled, so a fast
    // double tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // target is final so the anonymous listener can reach it.
        target.onSaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.add_card_spinner, "field 'cardTypeSpinner'");
    target.cardTypeSpinner = finder.castView(view, R.id.add_card_spinner, "field 'cardTypeSpinner'");
    view = finder.findRequiredView(source, R.id.add_card_country_spinner, "field 'cardCountrySpinner'");
    target.cardCountrySpinner = finder.castView(view, R.id.add_card_country_spinner, "field 'cardCountrySpinner'");
  }

  /**
   * Nulls the same 22 fields that bind set, so after this call the fragment holds no reference to
   * the views bind found.
   */
  @Override public void unbind(T target) {
    target.cardEmail = null;
    target.cardName = null;
    target.cardSurname = null;
    target.cardPostalCode = null;
    target.stateSpinnerContainer = null;
    target.stateSpinner = null;
    target.postalCodeContainer = null;
    target.stateSpinnerTitle = null;
    target.scrollView = null;
    target.cardNumber = null;
    target.cardValidMonth = null;
    target.cardValidYear = null;
    target.cardCVV = null;
    target.cardAddress1 = null;
    target.cardAddress2 = null;
    target.cardCity = null;
    target.addressTitle = null;
    target.addressContainer = null;
    target.cardCVVLabel = null;
    target.save = null;
    target.cardTypeSpinner = null;
    target.cardCountrySpinner = null;
  }
}
