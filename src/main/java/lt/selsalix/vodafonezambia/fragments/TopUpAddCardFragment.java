/*
 * Collects a payment card's number, CVV, expiry, holder and billing address, and registers the
 * card in two network steps. onCreateView wires the number formatter, the auto-advance watchers,
 * the CVV help dialog and the length checks. One second after each resume, card types and
 * countries load into spinners, and picking US or CA fetches a state list and shows the postal
 * code. onSaveClick validates the fields and builds a tokenize request; when the token arrives,
 * registerCard sends it with the last four digits and the type id, then closes the fragment. The
 * three adapters are shared state: null until their list arrives, and read at save time.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.CardStatesRequest;
import lt.selsalix.vodafonezambia.models.CreditCardCodeName;
import lt.selsalix.vodafonezambia.models.CreditCardType;
import lt.selsalix.vodafonezambia.models.RegisterCardBody;
import lt.selsalix.vodafonezambia.models.TokenizeBody;
import lt.selsalix.vodafonezambia.models.TokenizeRequest;
import lt.selsalix.vodafonezambia.models.ValidationObject;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.FourDigitCardFormatWatcher;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * super.onCreateView must return a root whose views are already bound, since the bound fields are
 * used right after it returns.
 */
public class TopUpAddCardFragment extends BaseFragment
{

    @Bind(R.id.add_card_address_container)
    protected View addressContainer;

    @Bind(R.id.add_card_address_title)
    protected TextView addressTitle;

    @Bind(R.id.add_card_address_2)
    protected EditText cardAddress2;

    @Bind(R.id.add_card_address_1)
    protected EditText cardAddress1;


    /**
     * Fields marked Nullable may be absent from the layout and then stay null after binding.
     */
    @Nullable
    @Bind(R.id.add_card_email)
    protected EditText cardEmail;

    @Nullable
    @Bind(R.id.add_card_name)
    protected EditText cardName;

    @Nullable
    @Bind(R.id.add_card_surname)
    protected EditText cardSurname;

    @Bind(R.id.add_card_city)
    protected EditText cardCity;

    @Bind(R.id.add_card_number)
    protected EditText cardNumber;

    @Bind(R.id.add_card_valid_month)
    protected EditText cardValidMonth;

    @Bind(R.id.add_card_valid_year)
    protected EditText cardValidYear;

    @Bind(R.id.add_card_cvv)
    protected EditText cardCVV;

    @Bind(R.id.add_card_spinner)
    protected Spinner cardTypeSpinner;

    @Bind(R.id.add_card_country_spinner)
    protected Spinner cardCountrySpinner;

    /**
     * Shown only while the selected country is US or CA; handleCountryCodeChange sets its
     * visibility.
     */
    @Nullable
    @Bind(R.id.add_card_state_spinner_container)
    protected View stateSpinnerContainer;

    @Nullable
    @Bind(R.id.add_card_state_spinner)
    protected Spinner stateSpinner;

    /**
     * Its visibility decides at save time whether a postal code is read and required.
     */
    @Nullable
    @Bind(R.id.add_card_postal_code_container)
    protected View postalCodeContainer;

    @Nullable
    @Bind(R.id.add_card_postal_code)
    protected EditText cardPostalCode;

    @Nullable
    @Bind(R.id.add_card_state_spinner_title)
    protected TextView stateSpinnerTitle;

    @Bind(R.id.add_card_cvv_label)
    protected TextView cardCVVLabel;

    @Bind(R.id.add_card_save)
    protected LoadingButton save;

    @Bind(R.id.add_card_scroll)
    protected ScrollView scrollView;

    /**
     * Each adapter is created only when its list response arrives; until then it is null, and save
     * sends the matching value as null.
     */
    private ArrayAdapter<CreditCardType> typeAdapter;
    private ArrayAdapter<CreditCardCodeName> countryAdapter;
    private ArrayAdapter<CreditCardCodeName> stateAdapter;

    /**
     * Built in setupValidationObjects and passed whole to ValidationUtils.checkValid on save.
     */
    List<ValidationObject> validationObjects;

    private View rootView;

    /**
     * The forward pair slides in from the right and out to the left; the reverse pair mirrors it.
     */
    public TopUpAddCardFragment()
    {
        this.replacementAnimations = new int[]{
                R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    }

    @Override
    public String getTrackScreenName()
    {
        return TrackerUtils.FRAGMENT_TOPUP_ADD_CARD;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // This build's flavor resolves to ZAMBIA, so the GHANA branch never runs here. valueOf
        // throws IllegalArgumentException if Flavors has no constant of that name.
        switch(Flavors.current())
        {
            case GHANA:
                // Both the back and the close button only remove this fragment.
                rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeFragment();
                    }
                });
                rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeFragment();
                    }
                });
                break;
        }


        // Added before the auto-advance watcher in addTextWatchers, so Android calls it first on
        // each change; save later strips spaces from the number.
        cardNumber.addTextChangedListener(new FourDigitCardFormatWatcher());

        // Html.fromHtml lets markup in the string resource render in the title.
        addressTitle.setText(Html.fromHtml(getString(R.string.topup_card_address_title)));
        addressContainer.setVisibility(View.VISIBLE);


        // These run after binding because they read the bound fields and register listeners on
        // them.
        setupValidationObjects();
        addTextWatchers();
        setCVVSpan();

        return rootView;
    }

    /**
     * Only the number and the CVV get length checks, and their lengths come from the same integer
     * resources the auto-advance watchers compare against.
     */
    private void setupValidationObjects()
    {
        validationObjects = new ArrayList<>();
        validationObjects
                .add(new ValidationObject(cardNumber, getString(R.string.topup_card_number), getResources().getInteger(
                        R.integer.card_number_edit_length)));
        validationObjects.add(new ValidationObject(cardCVV, getString(R.string.topup_card_cvv), getResources().getInteger(
                R.integer.cvv_edit_length)));
    }

    /**
     * Moves focus forward as each field fills, in the chain number, CVV, month, year, name, and
     * clamps the month when its field loses focus.
     */
    private void addTextWatchers()
    {
        cardValidMonth.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs only when focus leaves the month field, so a half-typed value is not
                // rewritten while the user types.
                if(!hasFocus)
                {
                    // An empty field is skipped before parsing; a value such as "15" becomes "12".
                    if(cardValidMonth.getText().length() > 0 && Integer.parseInt(cardValidMonth.getText().toString()) > 12)
                    {
                        cardValidMonth.setText("12");
                    }
                }
            }
        });

        cardValidYear.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reaching the year length resource moves focus to the holder's name.
                if(s.length() == getResources().getInteger(R.integer.year_edit_length))
                    cardName.requestFocus();
            }
        });
        cardValidMonth.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reaching the month length resource moves focus to the year.
                if(s.length() == getResources().getInteger(R.integer.month_edit_length))
                    cardValidYear.requestFocus();
            }
        });
        cardNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reaching the card number length resource moves focus to the CVV.
                if(s.length() == getResources().getInteger(R.integer.card_number_edit_length))
                    cardCVV.requestFocus();
            }
        });
        cardCVV.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reaching the CVV length resource moves focus to the month, which comes after the
                // CVV in this chain.
                if(s.length() == getResources().getInteger(R.integer.cvv_edit_length))
                    cardValidMonth.requestFocus();
            }
        });
    }

    private void fixExipireYear()
    {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        if(cardValidYear.getText().length() > 0 && Integer.parseInt(cardValidYear.getText().toString()) > currentYear + 4)
            cardValidYear.setText(String.valueOf(currentYear + 4));

        if(cardValidYear.getText().length() > 0 && Integer.parseInt(cardValidYear.getText().toString()) < currentYear)
            cardValidYear.setText(String.valueOf(currentYear));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // One second after a resume, each list loads unless its spinner already has it, so a
        // return keeps the user's picks. Until a list's response arrives, its adapter is null.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // new Handler() uses the calling thread's looper, so this runs on the main thread
                // where the spinners may be touched.
                if(cardTypeSpinner.getAdapter() == null)
                    loadCardTypes();
                if(cardCountrySpinner.getAdapter() == null)
                    loadCountries();
            }
        }, 1000);

    }

    /**
     * Underlines the CVV label and makes it open a dialog explaining the CVV.
     */
    private void setCVVSpan()
    {
        String spanText = getString(R.string.topup_card_cvv);
        SpannableStringBuilder sb = new SpannableStringBuilder(spanText);

        // Underline the whole CVV label
        UnderlineSpan uss = new UnderlineSpan();

        // SPAN_INCLUSIVE_INCLUSIVE over 0 to length covers every character of the label.
        sb.setSpan(uss, 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        cardCVVLabel.setText(sb);

        // The dialog has one neutral OK button that only dismisses it.
        cardCVVLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage(getString(R.string.topup_card_cvv_label_hint));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.general_ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * On failure nothing is set, so the adapter stays null and the next onResume requests the list
     * again.
     */
    private void loadCardTypes()
    {
        Api.services.cardTypes(new MyCallback<BaseModel<List<CreditCardType>>>()
        {
            @Override
            public void success(final BaseModel<List<CreditCardType>> data, final Response response)
            {
                // isAdded guards against a response that arrives after the fragment has left its
                // activity, when getActivity returns null.
                if(isAdded())
                {
                    // The same row layout serves all three spinners; ArrayAdapter shows each item
                    // through its toString.
                    typeAdapter = new ArrayAdapter<CreditCardType>(getActivity(), R.layout.item_card_type, data.getData());
                    cardTypeSpinner.setAdapter(typeAdapter);
                }
            }

            @Override
            public void failure(final RetrofitError error)
            {
            }
        });

    }

    /**
     * Loads the country list, then reacts to each country pick through handleCountryCodeChange.
     */
    private void loadCountries()
    {
        Api.services.cardCountries(new MyCallback<BaseModel<List<CreditCardCodeName>>>()
        {
            @Override
            public void success(final BaseModel<List<CreditCardCodeName>> data, final Response response)
            {
                if(isAdded())
                {
                    countryAdapter = new ArrayAdapter<CreditCardCodeName>(getActivity(), R.layout.item_card_type, data.getData());
                    cardCountrySpinner.setAdapter(countryAdapter);
                    // Spinner also reports its first selection once laid out, so the initially
                    // shown country goes through handleCountryCodeChange too.
                    cardCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
                        {
                            // The position comes from this spinner, so it indexes the same adapter
                            // the spinner shows.
                            CreditCardCodeName country = countryAdapter.getItem(position);
                            handleCountryCodeChange(country);
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent)
                        {

                        }
                    });
                }
            }

            @Override
            public void failure(final RetrofitError error)
            {
            }
        });
    }

    /**
     * Only US and CA, matched case-insensitively, get a state list and a postal code field.
     * stateAdapter is cleared first, so that save sends a null state for any other code, and not
     * the last country's state while the new list loads.
     */
    private void handleCountryCodeChange(final CreditCardCodeName country)
    {
        final String code = country.getCode();
        stateAdapter = null;
        // For example "GB" hides the state and postal code sections, while "Us" or "CA" starts a
        // state request.
        if(code.equalsIgnoreCase("us") == false &&
                code.equalsIgnoreCase("ca") == false)
        {
            stateSpinnerContainer.setVisibility(View.GONE);
            postalCodeContainer.setVisibility(View.GONE);
        }
        else
            Api.services.cardStates(new CardStatesRequest(code), new MyCallback<BaseModel<List<CreditCardCodeName>>>()
            {
                @Override
                public void success(final BaseModel<List<CreditCardCodeName>> data, final Response response)
                {
                    // MyCallback's own success handling runs before the checks below.
                    super.success(data, response);
                    // The response can arrive after the user has left the screen, or has picked
                    // another country, whose list then stays.
                    if(!isAdded() || cardCountrySpinner.getSelectedItem() != country)
                        return;
                    // Both sections become visible only once the state list for the still-selected
                    // country is here.
                    stateSpinnerContainer.setVisibility(View.VISIBLE);
                    postalCodeContainer.setVisibility(View.VISIBLE);
                    stateAdapter = new ArrayAdapter<CreditCardCodeName>(getActivity(), R.layout.item_card_type, data.getData());
                    stateSpinner.setAdapter(stateAdapter);
                    String stateTitle;
                    // Only US and CA reach this request, so every code other than us is CA here.
                    if(code.equalsIgnoreCase("us"))
                        stateTitle = getString(R.string.topup_card_states_us);
                    else
                        stateTitle = getString(R.string.topup_card_states_ca);
                    stateSpinnerTitle.setText(stateTitle);
                }
            });
    }

    /**
     * Runs the checks in order and stops at the first that fails: non-empty card and holder
     * fields, then the number and CVV lengths, then the address line and city.
     */
    @OnClick(R.id.add_card_save)
    public void onSaveClick()
    {

        if(ValidationUtils
                .checkNotEmpty(getActivity(), cardNumber, cardCVV, cardValidMonth, cardValidYear, cardName, cardSurname, cardEmail)
                && ValidationUtils
                .checkValid(getContext(), R.drawable.reactangle_stroke_white, R.drawable.reactangle_stroke_red, validationObjects)
                && ValidationUtils.checkNotEmpty(getActivity(), cardAddress1, cardCity)
            )
        {
            // A list that failed to load leaves its adapter null, and its value is sent as null.
            final CreditCardCodeName countryItem = countryAdapter == null ? null : countryAdapter.getItem(cardCountrySpinner.getSelectedItemPosition());
            final CreditCardType cardTypeItem = typeAdapter == null ? null : typeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
            final CreditCardCodeName stateItem = stateAdapter == null ? null : stateAdapter.getItem(stateSpinner.getSelectedItemPosition());
            // Stays null unless the postal code section is visible, which is only after a US or CA
            // state list has loaded.
            String postalCode = null;

            if(postalCodeContainer.getVisibility() == View.VISIBLE)
            {
                postalCode = cardPostalCode.getText().toString();
                // The text is read before the check, but an empty postal code ends the save here.
                if(!ValidationUtils.checkNotEmpty(getActivity(), cardPostalCode))
                    return;
            }



            final String addressCity = cardCity.getText().toString();
            final String addressCountry = countryItem == null ? null : countryItem.getCode();
            final String addressLine1 = cardAddress1.getText().toString();
            final String addressState = stateItem == null ? null : stateItem.getCode();
            final String email = cardEmail.getText().toString();
            final String forename = cardName.getText().toString();
            final String surname = cardSurname.getText().toString();
            final String cardType = cardTypeItem == null ? null : cardTypeItem.getId();
            final String cvv = cardCVV.getText().toString();
            // Spaces are removed, so "1234 5678" becomes "12345678".
            final String number = cardNumber.getText().toString().replace(" ", "");


            int cardYear;
            int cardMonth;
            try
            {
                // The year field holds two digits and 2000 is added, so "30" gives 2030; the month
                // drops by one because Calendar months count from 0, so "03" gives 2.
                cardYear = Integer.parseInt(cardValidYear.getText().toString()) + 2000;
                cardMonth = Integer.parseInt(cardValidMonth.getText().toString()) - 1;
            }
            catch(NumberFormatException e)
            {
                // On unparsable input the exception is reported to Crashlytics and both values
                // fall back to 0.
                Crashlytics.logException(e);
                e.printStackTrace();
                cardMonth = 0;
                cardYear = 0;
            }
            Calendar cal = Calendar.getInstance();
            // The first of the month, so today's day of the month (say 31) cannot roll a short
            // month over into the next one.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.YEAR, cardYear);
            cal.set(Calendar.MONTH, cardMonth);

            // Formats as two-digit month and four-digit year, so month 2 of 2030 becomes
            // "03-2030".
            SimpleDateFormat format = new SimpleDateFormat("MM-yyyy");
            String validUnti = format.format(cal.getTime());

            final TokenizeRequest body = new TokenizeRequest(addressCity, addressCountry, addressLine1, addressState, email, forename,
                    surname, postalCode, cardType, cvv, number, validUnti);

            // Only a validated request reaches the network; registration follows once the token
            // arrives.
            getTokenization(body);
        }
    }

    /**
     * The save button is handed to the callback, and on success the returned token goes on to
     * registerCard.
     */
    private void getTokenization(final TokenizeRequest body)
    {
        Api.services.tokenize(body, new MyCallback<BaseModel<TokenizeBody>>(save)
        {
            @Override
            public void success(final BaseModel<TokenizeBody> tokenizeBodyBaseModel, final Response response)
            {
                super.success(tokenizeBodyBaseModel, response);
                // Of the request, only the stripped number and the card type id are passed on; the
                // token comes from the response data.
                registerCard(tokenizeBodyBaseModel.getData().getToken(), body.getNumber(), body.getCardType());
            }
        });
    }

    /**
     * Needs a number of at least four characters, since last4 is its final four, for example
     * "12345678" gives "5678".
     */
    private void registerCard(final String token, final String cardNumber, final String cardType)
    {
        RegisterCardBody body = new RegisterCardBody();
        String last4 = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
        body.setDigits(last4);
        body.setToken(token);
        body.setTypeId(cardType);
        // The save button is handed to this callback too.
        Api.services.registerCard(body, new MyCallback<BaseModel>(save)
        {
            @Override
            public void success(final BaseModel baseModel, final Response response)
            {
                // Unlike the other callbacks this success does not call super.success; it logs the
                // tracking event, stops the button's loading state and closes the fragment.
                TrackerUtils.eventTopupAddCard(getContext());
                save.setLoading(false);
                removeFragment();
            }
        });
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_topup_add_card;
    }

    @Override
    public Weights getFragmentWeight()
    {
        return Weights.THIRD;
    }
}
