/*
 * Attaches the offer list, title and progress views of a LegacyOfferListFragment layout to its
 * fields, finding each required view by id in source and casting it to the field's type. unbind
 * clears the same three fields so the fragment keeps no view references, and any field added to
 * bind needs a matching null here.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;

public class LegacyOfferListFragment$$ViewBinder<T extends LegacyOfferListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offers_recycler, "field 'offerList'");
    target.offerList = finder.castView(view, R.id.offers_recycler, "field 'offerList'");
    view = finder.findRequiredView(source, R.id.offer_list_title, "field 'title'");
    target.title = finder.castView(view, R.id.offer_list_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_bar, "field 'progress'");
  }

  @Override public void unbind(T target) {
    target.offerList = null;
    target.title = null;
    target.progress = null;
  }
}
