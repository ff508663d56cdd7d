package lt.selsalix.vodafonezambia.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.adapters.DrawerNumberAdapter;
import lt.selsalix.vodafonezambia.models.Profile;

/**
 * Overlay menu that MainActivity opens from the drawer header (GHANA) on android.R.id.content with
 * the framework FragmentManager: the stored numbers, to switch to another one, and log out. A tap
 * outside the menu closes it.
 */
public class LogOutMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_out_menu, container, false);

        view.findViewById(R.id.log_out_menu_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Built like MainActivity's numbers list, so a position here is the same position there;
        // changeUser switches the number and closes this menu.
        ListView numbers = (ListView) view.findViewById(R.id.log_out_menu_numbers);
        numbers.setAdapter(new DrawerNumberAdapter(getActivity(), Profile.getAll(), false));
        numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).changeUser(position);
            }
        });

        view.findViewById(R.id.log_out_menu_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).OnLogoutClick();
            }
        });

        return view;
    }
}
