/*
 * Connects the network coverage map fragment's layout to the fragment. It finds the map and search
 * views as required views and casts them into the fragment's public fields. It also attaches click
 * and checked-change listeners that forward to the fragment's handler methods. unbind only nulls
 * the two fields.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;

import lt.selsalix.vodafonezambia.R;

public class NetworkCoverageMapFragment$$ViewBinder<T extends NetworkCoverageMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    // One lookup serves both the field and the click handler, so the description names both in
    // case the view is missing.
    view = finder.findRequiredView(source, R.id.network_coverage_search, "field 'searchTextView' and method 'onClickAutocomplete'");
    target.searchTextView = finder.castView(view, R.id.network_coverage_search, "field 'searchTextView'");
    // The debouncing listener drops repeated taps that arrive too close together, so a burst of
    // taps does not open the autocomplete screen several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAutocomplete();
      }
    });
    // Only a listener is bound here, with no field, and the cast throws ClassCastException if this
    // view is not a CompoundButton.
    view = finder.findRequiredView(source, R.id.network_coverage_wifi_toggle, "method 'onCheckedChangedWifi'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Only the new checked state is passed on; the button itself is not.
          target.onCheckedChangedWifi(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.network_coverage_info_fab, "method 'onClickInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.network_coverage_my_location, "method 'onClickMyLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMyLocation();
      }
    });
  }

  /**
   * Listeners set in bind stay attached to their views; only the two field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.searchTextView = null;
  }
}
