package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Profile;

/**
 * Rows of the drawer's numbers panel. With hybrid false there is one row per stored profile,
 * showing its number; with hybrid true the rows are label profiles (private, corporate) showing
 * their name. The row in use is the one the ListView has checked.
 */
public class DrawerNumberAdapter extends BaseAdapter {
    Context context;
    List<Profile> items;
    boolean hybrid;

    public DrawerNumberAdapter(Context context, List<Profile> items, boolean hybrid) {
        super();

        this.context = context;
        this.items = items;
        this.hybrid = hybrid;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Profile getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.item_drawer_number, parent, false);
        }

        Profile profile = items.get(position);
        TextView number = ButterKnife.findById(vi, R.id.item_drawer_number_text);

        if (hybrid) {
            number.setText(profile.getName());
        } else {
            // A number that has never been current has no visible number yet (only the current
            // profile is refreshed), so its login number is shown.
            number.setText(profile.getVisiblePhoneNumber() != null ?
                    profile.getVisiblePhoneNumber() :
                    profile.getPhoneNumber());
        }

        return vi;
    }
}
