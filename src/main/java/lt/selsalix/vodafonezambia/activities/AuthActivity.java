/*
 * Runs the sign-in screen, where a phone number and code are entered, along with its logo
 * animation. After the first layout pass it sets the start positions of the logos and the form.
 * With a saved token and a current profile it requests the profile: success plays the logo
 * animation and then opens MainActivity, and failure or no saved login slides the form up after a
 * delay. A successful login stores one Profile per returned number and makes the first one
 * current. It then starts the same logo animation, whose final end action opens MainActivity with
 * the manual-login flag, and starts GCM registration. A sticky CheckForUpdates posted in onCreate
 * is handled on a background thread and can post NewVersionAvailable, which shows the update
 * dialog on the main thread.
 */
package lt.selsalix.vodafonezambia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseEventActivity;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.GCM.RegistrationIntentService;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.CheckForUpdates;
import lt.selsalix.vodafonezambia.event.ErrorEvent;
import lt.selsalix.vodafonezambia.event.NewVersionAvailable;
import lt.selsalix.vodafonezambia.models.AuthResponseBody;
import lt.selsalix.vodafonezambia.models.AuthorizationBody;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.ErrorCodes;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CodesUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.LanguageUtils;
import lt.selsalix.vodafonezambia.utils.Logger;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.views.MyEditText;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthActivity extends BaseEventActivity {

    /**
     * Intent extra key; loadMainActivity stores manualLogin under it, true after OnLoginClick and
     * false on the saved-token path.
     */
    public static final String MANUAL_LOGIN = "manual_login";
    /**
     * Milliseconds; startAuthAnimations waits half of it, 1000 ms, before sliding the form up.
     */
    private static final int DELAY = 2000;

    @Bind(R.id.auth_login) protected LoadingButton login;

    @Bind(R.id.auth_title) protected TextView title;
    @Bind(R.id.auth_description) protected TextView description;
    @Bind(R.id.auth_resend_1) protected TextView resend;

    @Bind(R.id.auth_layout_container) protected View layoutContainer;

    @Bind(R.id.auth_code_edit) protected MyEditText codeEdit;
    @Bind(R.id.auth_phone_edit) protected MyEditText phoneEdit;

    @Bind(R.id.auth_country_spinner) protected Spinner spinner;
    @Bind(R.id.auth_country_spinner_divider) protected View divider;
    @Bind(R.id.auth_language_spinner) protected Spinner languageSpinner;

    @Bind(R.id.auth_logo) protected View logo;
    @Bind(R.id.auth_logo_light) protected View logoLight;

    private ArrayAdapter<String> adapter;
    /**
     * Cubic bezier with control points (1, 0) and (0.6, 0.1): the motion starts very slowly and
     * speeds up near the end. It drives the 1500 ms move of both logo views into the corner.
     */
    private Interpolator logoInterpolator = PathInterpolatorCompat.create(1f, 0f, 0.6f, 0.1f);
    /**
     * Set in OnLoginClick and passed to MainActivity; it stays false when the saved token leads
     * straight to MainActivity.
     */
    private boolean manualLogin = false;

    @Override @SuppressLint("SetTextI18n")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Only UGANDA changes the phone field's input type here; the other flavors keep the type
        // from the layout.
        switch (Flavors.current()) {
            case UGANDA:
                phoneEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case GHANA:
                break;
            case ZAMBIA:
                break;
            default:
                break;
        }
        // Numeric keyboard for the code, with the typed digits masked like a password.
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The items are the area codes from CodesUtils; GHANA uses its own item layout, and every
        // other flavor uses the platform's simple list item.
        adapter = new ArrayAdapter<>(this,
                Flavors.current().equals(Flavors.GHANA) ? R.layout.item_spinner : android.R.layout.simple_list_item_1,
                CodesUtils.getAreaCodes());

        spinner.setAdapter(adapter);
        // Preselects the entry whose text equals the country_code string resource; getPosition
        // matches by equals.
        spinner.setSelection(adapter.getPosition(getString(R.string.country_code)));

        showHidePhoneCountrySpinner();
        BasicUtils.buttonClickOnDone(codeEdit, login);
        // Fills the texts once now; the runnable passed to LanguageUtils below runs refreshViews
        // again, so the texts are re-read from resources.
        refreshViews();

        LanguageUtils.setupSpinner(this, languageSpinner, new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });

        // The positions depend on measured sizes (getTop, getWidth, getHeight), which are zero
        // before layout, so setup waits for the first global layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that the setup, the profile request and the animations run
                // once, not on every later layout pass.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                setInitialTranslations();

                // The automatic path needs both a stored access token and a current Profile; if
                // either is missing, the login form is shown.
                if (PrefsUtils.getAccessToken(AuthActivity.this) != null && Profile.getCurrent(AuthActivity.this) != null) {
                    // Already logged in!
                    logo.setAlpha(0f);

                    // The logo is hidden while the request runs. Success skips the form and goes
                    // straight to the corner animation and MainActivity; any failure shows the
                    // form instead.
                    Api.services.profile(new MyCallback<BaseModel<Profile>>() {
                        @Override
                        public void success(BaseModel<Profile> baseModel, Response response) {
                            // The reply can arrive after the activity finishes or is unbound
                            // (recreated on a configuration change), which leaves logo null.
                            // Views are not touched then.
                            if (isFinishing() || logo == null) return;
                            logo.setAlpha(1f);

                            // true places both logos to the left at once instead of animating the
                            // move.
                            animateLogoLeft(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (isFinishing() || logo == null) return;
                            logo.setAlpha(1f);

                            startAuthAnimations();
                        }
                    });
                } else {
                    startAuthAnimations();
                }
            }
        });

        // A sticky post also reaches subscribers that register after it; onEvent(CheckForUpdates)
        // removes it when finished.
        EventBus.getDefault().postSticky(new CheckForUpdates());
    }

    /**
     * logoLight fades in over 250 ms from a 90° rotation. Then logo and logoLight move together to
     * the corner offsets over 1500 ms while scaling from the doubled start size, and logoLight
     * turns a further 270°, ending at 360°.
     */
    private void animateLogoRotationAndCorner() {
        // End actions can fire after finish or unbind, so this method and its end action both
        // return early then.
        if (isFinishing() || logo == null) return;
        logoLight.setRotation(90f);
        logoLight.animate().alpha(1f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || logo == null) return;
                // The corner offsets are read from rootView when the fade ends; both views get the
                // same X and Y so they land together.
                float logoCornerYTranslation = CustomAnimationUtils.getVodafoneLogoCornerTranslation(rootView, true);
                float logoCornerXTranslation = CustomAnimationUtils.getVodafoneLogoCornerTranslation(rootView, false);

                logo.animate()
                        .translationX(logoCornerXTranslation)
                        .translationY(logoCornerYTranslation)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(1500)
                        .setInterpolator(logoInterpolator)
                        .start();

                // Only this animation's end action opens MainActivity; it shares duration and
                // interpolator with the logo animation, so both finish at the same moment.
                logoLight.animate()
                        .rotationBy(270f)
                        .translationX(logoCornerXTranslation)
                        .translationY(logoCornerYTranslation)
                        .scaleX(CustomAnimationUtils.LOGO_ROMBUS_SCALE_X)
                        .scaleY(1f)
                        .setDuration(1500)
                        .setInterpolator(logoInterpolator)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                loadMainActivity();
                            }
                        }).start();
            }
        }).start();
    }

    /**
     * Makes the form visible, focuses the phone field, and animates the form from the offscreen
     * offset set in setInitialTranslations back to translation 0 over 500 ms.
     */
    private void animateContainerUp() {
        if (isFinishing() || layoutContainer == null) return;
        layoutContainer.setVisibility(View.VISIBLE);
        phoneEdit.requestFocus();
        layoutContainer.animate().translationY(0f).setDuration(500).start();
    }

    /**
     * Called after a successful login; the logo chain that ends in MainActivity and
     * CustomAnimationUtils.animateDown on the form start at the same time.
     */
    private void animateContainerDown() {
        animateLogoLeft(false);
        CustomAnimationUtils.animateDown(this, layoutContainer, 0, null);
    }

    /**
     * Both logo views shift left by getAmountOfScreen(this, 0.3f, false). With alreadyLoggedIn
     * they jump there at once; otherwise a 500 ms animation moves them and its end action starts
     * the corner animation.
     */
    private void animateLogoLeft(boolean alreadyLoggedIn) {
        if (alreadyLoggedIn) {
            logo.setTranslationX(CustomAnimationUtils.getAmountOfScreen(this, 0.3f, false) * -1);
            logoLight.setTranslationX(CustomAnimationUtils.getAmountOfScreen(this, 0.3f, false) * -1);
            animateLogoRotationAndCorner();
        } else {
            // translationXBy is relative to the views' current X translation, which
            // setInitialTranslations does not change.
            logoLight.animate().translationXBy(CustomAnimationUtils.getAmountOfScreen(this, 0.3f, false) * -1)
                    .setDuration(500).start();

            // Only logo's end action continues the sequence; both moves last 500 ms so the two
            // views stay aligned.
            logo.animate().translationXBy(CustomAnimationUtils.getAmountOfScreen(this, 0.3f, false) * -1)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animateLogoRotationAndCorner();
                        }
                    }).start();
        }
    }

    private void setInitialTranslations() {
        // The pivot is at the horizontal centre and 97% of the height, so logoLight rotates and
        // scales about a point near its bottom edge.
        logoLight.setPivotX(logoLight.getWidth() * 0.5f);
        logoLight.setPivotY(logoLight.getHeight() * 0.97f);

        // Both logos start at double scale; the corner animation brings them back to scale 1
        // (logoLight to LOGO_ROMBUS_SCALE_X wide).
        logo.setScaleX(2f);
        logo.setScaleY(2f);

        logoLight.setScaleX(CustomAnimationUtils.LOGO_ROMBUS_SCALE_X * 2f);
        logoLight.setScaleY(2f);

        // Hidden until the 250 ms fade in animateLogoRotationAndCorner.
        logoLight.setAlpha(0f);

        float topGap = CustomAnimationUtils.getAmountOfScreen(rootView, 1f, true);
        // Example: with logoLight height 100, topGap 1000, layoutContainer top 600 and logo height
        // 200, the result is -3 - 1000 + 600 + 200 = -203.
        logoLight.setTranslationY(-(logoLight.getHeight() * 0.03f) - topGap
                + layoutContainer.getTop() + logo.getHeight());
        // With the same numbers, -1000 + 600 + 200 / 2 = -300; logo.getHeight() / 2 is integer
        // division, so an odd height rounds down.
        logo.setTranslationY(-topGap + layoutContainer.getTop() + logo.getHeight() / 2);
        // The form is pushed down by getAmountOfScreen(this, 2f, true), out of view, until
        // animateContainerUp returns it to 0.
        layoutContainer.setTranslationY(CustomAnimationUtils.getAmountOfScreen(this, 2f, true));
    }

    private void showHidePhoneCountrySpinner() {
        // The country spinner and its divider are shown for every flavor; only the phone text
        // alignment depends on the flavor.
        spinner.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        switch (Flavors.current()) {
            case GHANA:
                break;
            default:
                phoneEdit.setGravity(Gravity.START);
                break;
        }
    }

    private String buildAppropriatePhoneNumber() {
        // The selected area code with every '+' removed, followed by the typed text as is: '+12'
        // and '3456' give '123456'. A spinner item must be selected, or getSelectedItem returns
        // null.
        return spinner.getSelectedItem().toString().replace("+", "") + phoneEdit.getText().toString();
    }

    private void refreshViews() {
        title.setText(getString(R.string.auth_login));
        // Every text is read again from resources, so a language change shows up; the description
        // string is parsed as HTML.
        description.setText(Html.fromHtml(getString(R.string.auth_phone_description_1)));
        phoneEdit.setHint(getString(R.string.auth_phone_hint));
        codeEdit.setHint(getString(R.string.auth_code_hint));
        resend.setText(getString(R.string.auth_code_description_2));
        login.setText(getString(R.string.auth_login_button));
    }


    /**
     * The posted runnable is never cancelled. animateContainerUp checks isFinishing and the unbound
     * views for that reason.
     */
    public void startAuthAnimations() {
        // new Handler() uses the calling thread's looper, so this must be called on a thread that
        // has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateContainerUp();
            }
        }, DELAY / 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only when the activity is first created.
        TrackerUtils.trackActivityScreen(this, TrackerUtils.AUTH_ACTIVITY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @OnClick(R.id.auth_resend_layout)
    public void OnResendClick() {
        // When the phone text is empty, checkNotEmpty returns false and no code request is sent.
        if (!ValidationUtils.checkNotEmpty(R.string.error_enter_vodafone_number, this, phoneEdit.getText().toString()))
            return;

        // Only success is overridden, so failures get MyCallback's default handling; success
        // confirms the resend with a toast and a tracking event.
        Api.services.sendCode(buildAppropriatePhoneNumber(), "", new MyCallback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                Toaster.showInfo(AuthActivity.this, R.string.auth_sms_resent);
                TrackerUtils.eventResendCode(AuthActivity.this);
            }
        });
    }

    @OnClick(R.id.auth_tutorial_layout)
    public void onTutorialClick() {
        // Clears the tutorial-seen flag and replaces this screen with TutorialActivity; calling
        // finish first does not stop the following startActivity.
        PrefsUtils.setTutorialSeen(this, false);
        finish();
        startActivity(new Intent(this, TutorialActivity.class));
    }

    @OnClick(R.id.auth_login)
    public void OnLoginClick() {
        // Set before validation, so even an attempt that fails validation or the request marks the
        // next MainActivity start as manual.
        manualLogin = true;
        // Focus leaves the code field and the keyboard closes before validation, so both happen
        // even when validation fails.
        codeEdit.clearFocus();
        hideKeyboard();
        if (!ValidationUtils.checkNotEmpty(this, phoneEdit.getText().toString(), codeEdit.getText().toString()))
            return;

        AuthorizationBody body = new AuthorizationBody(buildAppropriatePhoneNumber(), codeEdit.getText().toString());
        // MyCallback is given the login button; the failure path below turns its loading state
        // off.
        Api.services.authorize(body, new MyCallback<BaseModel<AuthResponseBody>>(login) {
            @Override
            public void success(BaseModel<AuthResponseBody> responseBody, Response response) {
                // An instance unbound by a configuration change touches nothing; the login is
                // tried again on the new one.
                if (isFinishing() || login == null) return;

                // The test-account flag from the response is stored before the profiles are saved.
                PrefsUtils.setTestAccount(AuthActivity.this, responseBody.getData().isTestAccount());

                // One Profile per returned number, all sharing the response's access token; the
                // first becomes current. For example, numbers [A, B] store A and B and make A
                // current. An empty list stores nothing and sets no current profile.
                for (int i = 0; i < responseBody.getData().getMsisdns().size(); i++) {
                    Profile newProfile = new Profile();
                    newProfile.setToken(responseBody.getData().getAccessToken());
                    Logger.e(this, responseBody.getData().getMsisdns().get(i));
                    newProfile.setPhoneNumber(responseBody.getData().getMsisdns().get(i));

                    Profile.updateOrInsert(newProfile);

                    if (i == 0) {
                        Profile.setCurrent(AuthActivity.this, newProfile);
                    }
                }

                TrackerUtils.eventLogin(AuthActivity.this);

                // Starts the animation chain that ends in MainActivity; registerGcm runs right
                // away without waiting for it.
                animateContainerDown();

                registerGcm();
            }

            @Override
            public void failure(RetrofitError error) {
                // super.failure runs before the instance check, so MyCallback's own failure
                // handling happens even for a finished or unbound activity.
                super.failure(error);
                if (isFinishing() || login == null) return;
                login.setLoading(false);
            }
        });
    }

    private void showRemindPasswordDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_forgot_email);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.setCancelable(true);

        final EditText dialogEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        dialogEdit.setText(R.string.country_code);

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
                if (!dialogEdit.getText().toString().isEmpty()) {
                    String number = dialogEdit.getText().toString();
                    if (number.startsWith("+")) {
                        number = number.substring(1);
                    }
                    Api.services.remindPassword(number, "", new MyCallback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            super.success(baseModel, response);
                            dialog.dismiss();
                            Toaster.showInfo(AuthActivity.this, R.string.password_reset_success);
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    private void hideKeyboard() {
        // Only hide when some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Background thread because Jsoup makes a blocking network call. Any exception is logged and
     * swallowed, including a missing element from first(). The sticky event is removed afterwards,
     * whatever the outcome. The store page's address is the system property selfcare.storePage
     * when set, so runs and tests point it at this machine.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CheckForUpdates event) {
        try {
            String curVersion = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0).versionName;
            // The version is the own text of the first element matching
            // div[itemprop=softwareVersion] on the store page, fetched with a 30-second timeout.
            String newVersion = Jsoup.connect(System.getProperty("selfcare.storePage", "https://play.google.com/store/apps/details?id=") + getPackageName() + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("div[itemprop=softwareVersion]")
                    .first()
                    .ownText();

            // This is a case-insensitive text comparison, not a version ordering: any difference,
            // older or newer, posts NewVersionAvailable.
            if (!curVersion.equalsIgnoreCase(newVersion)) {
                EventBus.getDefault().postSticky(new NewVersionAvailable(newVersion));
            }
        } catch (Exception e) {
            Logger.e(this, e);
            e.printStackTrace();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewVersionAvailable event) {
        // No dialog when the reported version equals this build's version name.
        if (!event.getNewVersion().equals(BuildConfig.VERSION_NAME)) {
            // Not cancelable, so Back and outside taps leave it open; only the two buttons close
            // it.
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.update_title));
            dialog.setMessage(getString(R.string.update_message, getString(R.string.app_name), event.getNewVersion()));
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.update_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    final String appPackageName = BuildConfig.APPLICATION_ID;
                    try {
                        // The market: scheme needs an installed store app; without one,
                        // ActivityNotFoundException leads to the store web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // getButton returns the buttons only after the dialog is shown, which is why they are
            // coloured in the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AuthActivity.this, R.color.colorBrand));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AuthActivity.this, R.color.colorBrand));
                }
            });
            dialog.show();
        }
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Carries manualLogin so MainActivity can tell a form login from a saved-token login.
        intent.putExtra(MANUAL_LOGIN, manualLogin);
        startActivity(intent);
        // Called right after startActivity so the fade applies to this transition; finish then
        // removes the login screen from the back stack.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void registerGcm() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // GCM registration runs in RegistrationIntentService as a started service, apart from this
        // activity's lifetime.
        startService(intent);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. ErrorCodes.UNIQUE
     * shows the base network error, and any other code shows the event's message as an error
     * toast.
     */
    @Subscribe
    public void onEvent(ErrorEvent event) {
        if (event.getErrorCode() == ErrorCodes.UNIQUE) {
            showNetworkError();
        } else {
            Toaster.showError(this, event.getMessage());
        }
    }
}
