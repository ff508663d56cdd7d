/*
 * Base for the app's activities: it applies the stored language before inflating the subclass
 * layout, and it runs fragment navigation over a back stack ordered by BaseFragment.Weights. FIRST
 * and SECOND weight fragments replace R.id.fragment_container, and THIRD weight ones replace
 * R.id.fragment_container_secondary. Each back stack entry is named with the same class-name tag
 * given to its fragment, so an entry's name finds its fragment. The network error dialog leads
 * into a support email, which asks for fine location and waits briefly for a fix to attach
 * coordinates.
 */
package lt.selsalix.vodafonezambia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TimeUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shared by every requestLocation call: high-accuracy updates requested every 5000 ms.
     */
    public static final LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000);

    protected View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // forcing language
        if (PrefsUtils.getCurrentLanguage(this) == null) {
            PrefsUtils.setCurrentLanguage(this, LanguageConfig.defaultLocale);
        }

        String lang = PrefsUtils.getCurrentLanguage(this);

        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        // Both settings are needed: setupFormats builds its SimpleDateFormat objects with
        // Locale.getDefault(), while getString reads the resources configuration.
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        VodafoneApp.getInstance().setupFormats();

        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        rootView.setBackground(TimeUtils.getAppBackground(this));
        setContentView(rootView);
        // Binding must follow setContentView because ButterKnife finds the annotated views in the
        // content view; onDestroy undoes it.
        ButterKnife.bind(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow cancels: the caller gets RESULT_CANCELED and this activity finishes,
            // and the item still reaches super.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Lets Calligraphy apply the default font configured in VodafoneApp to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * The canonical class name is both fragment tag and back stack entry name, so two instances of
     * one class share a tag, and alreadyAdded treats them as the same.
     */
    protected String getFragmentTag(Fragment fragment) {
        return fragment.getClass().getCanonicalName();
    }

    /**
     * Walks the back stack from the top and pops each entry whose fragment weight position is at
     * least weightToPop's. Example: with entries SECOND, THIRD, THIRD and weightToPop THIRD, it
     * pops the two THIRD entries and stops at SECOND. With SECOND, all three are popped and it
     * returns once lastIndex drops below 0.
     */
    protected void popWeightsFromBackStack(BaseFragment.Weights weightToPop) {
        FragmentManager fm = getSupportFragmentManager();

        if(fm.getBackStackEntryCount() > 0) {
            int lastIndex = fm.getBackStackEntryCount() - 1;
            BaseFragment lastEntry = (BaseFragment)fm.findFragmentByTag(fm.getBackStackEntryAt(lastIndex).getName());

            while(lastEntry.getFragmentWeight().getPositionInBackStack() >= weightToPop.getPositionInBackStack()) {
                // popBackStack is queued rather than run at once, so the count is not re-read;
                // lastIndex is stepped down by hand to read the next entry below.
                fm.popBackStack();
                lastIndex--;
                if(lastIndex < 0) {
                    return;
                }
                lastEntry = (BaseFragment)fm.findFragmentByTag(fm.getBackStackEntryAt(lastIndex).getName());
            }
        }
    }

    /**
     * Matches only by tag, which is the class name, among the fragments the manager holds; null
     * slots in that list are skipped.
     */
    protected boolean alreadyAdded(Fragment fragment) {
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null && getFragmentTag(fragment).equals(f.getTag())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * FIRST weight is the base screen: with an empty back stack it replaces the primary container
     * without a back stack entry, so Back cannot undo it.
     */
    protected void showFirstWeightFragment(BaseFragment newFragment) {
        // No fragments on backstack at all
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(newFragment.replacementAnimations[0], newFragment.replacementAnimations[1],newFragment.replacementAnimations[2], newFragment.replacementAnimations[3]);
            ft.replace(R.id.fragment_container, newFragment, getFragmentTag(newFragment));
            ft.commit();
        } else {
            // Lower weight popUp here
            popWeightsFromBackStack(BaseFragment.Weights.FIRST);
        }
    }

    /**
     * Each second weight fragment is recorded on the back stack. When entries already exist,
     * SECOND and THIRD entries are popped first, so it sits directly over the base screen instead
     * of on another second one.
     */
    protected void showSecondWeightFragment(final BaseFragment newFragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are applied in the order enter, exit, pop enter, pop exit.
        ft.setCustomAnimations(newFragment.replacementAnimations[0], newFragment.replacementAnimations[1],newFragment.replacementAnimations[2], newFragment.replacementAnimations[3]);

        if(fm.getBackStackEntryCount() == 0) {
            ft.addToBackStack(getFragmentTag(newFragment));
        } else {
            popWeightsFromBackStack(BaseFragment.Weights.SECOND);
            ft.addToBackStack(getFragmentTag(newFragment));
        }

        ft.replace(R.id.fragment_container, newFragment, getFragmentTag(newFragment));
        ft.commit();
    }

    /**
     * Third weight fragments go into the secondary container and are always recorded on the back
     * stack. One flagged isRootThirdFragment first clears existing THIRD entries and starts a new
     * chain; others stack on the current chain.
     */
    protected void showThirdWeightFragment(BaseFragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(newFragment.replacementAnimations[0], newFragment.replacementAnimations[1],newFragment.replacementAnimations[2], newFragment.replacementAnimations[3]);
        ft.replace(R.id.fragment_container_secondary, newFragment, getFragmentTag(newFragment));

        getCurrentBaseFragment().getFragmentWeight();

        if(newFragment.isRootThirdFragment()) {
            // Lower weight popUp here
            popWeightsFromBackStack(BaseFragment.Weights.THIRD);
            ft.addToBackStack(getFragmentTag(newFragment));
        } else {
            ft.addToBackStack(getFragmentTag(newFragment));
        }

        ft.commit();
    }

    /**
     * Returns the fragment named by the top back stack entry, or, with an empty stack, whatever
     * sits in the primary container. Either lookup can give null, and the cast assumes a
     * BaseFragment.
     */
    protected BaseFragment getCurrentBaseFragment() {
        FragmentManager fm = getSupportFragmentManager();

        BaseFragment fragment;

        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            fragment = (BaseFragment)fm.findFragmentById(R.id.fragment_container);
        } else {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
            fragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(tag);
        }

        return fragment;
    }

    /**
     * Back and outside taps cannot close this dialog; only its two buttons dismiss it, and
     * confirming starts the support email first.
     */
    protected void showNetworkError() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_network_error);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCancelable(false);

        Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for fine location at runtime; when it is granted, the email waits for a fix, and when
     * it is refused, the email is sent without coordinates.
     */
    private void sendEmail() {
        final Consumer<Boolean> locationRequestConsumer = new Consumer<Boolean>(){
            @Override
            public void accept(@NonNull Boolean isLocationGranted) throws Exception {
                if(isLocationGranted) {
                    requestLocation();
                } else {
                    doSendEmail(null);
                }
            }
        };

        new RxPermissions(this)
                .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(locationRequestConsumer);
    }

    private Consumer<? super Location> onLocationReceived() {
        return new Consumer<Location>() {
            @Override
            public void accept(@NonNull Location location) throws Exception {
                // "fake_location" is the provider of requestLocation's placeholder, so it means no
                // real fix arrived and coordinates are left out.
                if(location.getProvider().equalsIgnoreCase("fake_location")) {
                    doSendEmail(null);
                } else {
                    doSendEmail(location);
                }
            }
        };
    }

    private void requestLocation() {
        RxLocation rxLocation = new RxLocation(this);

        // Listens for at most 5 seconds and keeps only the first update. If none arrives, the
        // empty stream emits the placeholder Location, so an email still starts without a fix.
        rxLocation.location().updates(mLocationRequest)
                .take(5, TimeUnit.SECONDS)
                .take(1)
                .defaultIfEmpty(new Location("fake_location"))
                .subscribe(onLocationReceived());
    }

    /**
     * Opens a mail app addressed to the support email with the configured subject. The body is two
     * blank lines, a dashed separator, then known values only; for example, msisdn 123 plus a fix
     * gives the lines "msisdn:123", "latitude:…" and "longitude:…" under the separator.
     */
    private void doSendEmail(@Nullable Location location) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        String email = getString(R.string.general_supportEmail);
        String msisdn = PrefsUtils.getCurrentMsisdn(this);

        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("\n\n--------");
        if (msisdn != null) {
            textBuilder.append("\n").append("msisdn:").append(msisdn);
        }

        if (location != null) {
            textBuilder.append("\n").append("latitude:").append(location.getLatitude());
            textBuilder.append("\n").append("longitude:").append(location.getLongitude());
        }

        intent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString());
        intent.setData(Uri.parse("mailto:" + email + "?subject=" + getString(R.string.general_supportEmailSubject)));
        startActivity(intent);
    }
}
