/*
 * Builds the navigation drawer rows from a list of DrawerUtils.Menu entries, each giving a title
 * string id and an icon resource. A row is inflated only when no recycled view is passed in. Every
 * call sets the title and icon again and resets the balance and promo visibilities, so a reused
 * row keeps nothing from another entry. Only the TOP_UP entry shows the balance block, filled from
 * the current Profile through BasicUtils.formatPrice.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

public class DrawerAdapter extends BaseAdapter {
    Context context;
    List<DrawerUtils.Menu> items;

    public DrawerAdapter(Context context, List<DrawerUtils.Menu> items) {
        super();

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so entries are told apart by position or by getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.drawer_item, null);
        }

        TextView title = ButterKnife.findById(vi, R.id.item_drawer_title);
        title.setText(context.getString(items.get(position).getTitleId()));

        TextView myBalanceLabel = ButterKnife.findById(vi, R.id.item_drawer_balance_label);
        myBalanceLabel.setText(context.getString(R.string.menu_my_balance));

        TextView myBalance = ButterKnife.findById(vi, R.id.item_drawer_balance);

        ImageView icon = ButterKnife.findById(vi, R.id.item_drawer_icon);
        icon.setImageResource(items.get(position).getIconId());

        // The balance is read from Profile.getCurrent on every bind, so the drawer shows a new
        // value only once the list redraws.
        if (items.get(position) == DrawerUtils.Menu.TOP_UP) {
            myBalance.setText(BasicUtils.formatPrice(Profile.getCurrent(context).getBalance(), false, context));
            ButterKnife.findById(vi, R.id.item_drawer_balance_container).setVisibility(View.VISIBLE);
        } else {
            ButterKnife.findById(vi, R.id.item_drawer_balance_container).setVisibility(View.GONE);
        }

        // The promo badge is hidden for every entry, recycled rows included.
        ButterKnife.findById(vi, R.id.item_drawer_special_promo).setVisibility(View.GONE);

        return vi;
    }
}
