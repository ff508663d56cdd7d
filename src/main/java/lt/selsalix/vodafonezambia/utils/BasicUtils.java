/*
 * Collects stateless helpers used across screens: dp/px conversion, distance text between two
 * coordinates, single-selection handling for groups of views, wiring the keyboard's done action to
 * a button, and formatting of prices, balances, validity, countdowns and usage figures. Every
 * method is static and keeps nothing between calls. Text comes from string resources such as
 * format_value_unit, so wording follows the app's language. The balance formatters read the
 * current flavor and BuildConfig values to choose decimals and data units, so their output differs
 * between builds.
 */
package lt.selsalix.vodafonezambia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Offer;

public class BasicUtils {

	public static int dp2px(Resources resource, int dp) {
		// The int cast truncates: 10 dp at density 2.625 gives 26.25 and returns 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
	}

	public static float px2dp(Resources resource, float px) {
		// The inverse of dp2px with no rounding: 26 px at density 2.625 gives about 9.9 dp.
		return px / resource.getDisplayMetrics().density;
	}

	public static String getDistance(Context context, Location myLocation, double lat, double longitude) {
		String distanceText;
		
		if (myLocation != null) {
			float[] distance = new float[1];

			// distanceBetween writes the result in meters into distance[0].
			Location.distanceBetween(lat, longitude, myLocation.getLatitude(),
					myLocation.getLongitude(), distance);

			// Above 1000 m the value is shown in kilometers, so 1534 m becomes 1.53 km, while
			// exactly 1000 m stays 1000.00 meters; the decimal separator follows the default
			// locale.
			if (distance[0] > 1000) {
				distanceText = context.getString(R.string.format_value_unit, String.format("%.2f", distance[0] / 1000), context.getString(R.string.general_kilometers));
			} else {
				distanceText = context.getString(R.string.format_value_unit, String.format("%.2f", distance[0]), context.getString(R.string.general_meters));
			}
		} else {
			// With no current location the distance cannot be computed, so a fixed
			// unknown-distance text is returned.
			distanceText = context.getResources().getString(R.string.store_finder_unknown_distance);
		}

		return distanceText;
	}

	/**
	 * Returns the id of the first selected view in list order, or -1 if none is selected or the
	 * list is empty.
	 */
	public static int selectedButtonId(List<ViewGroup> buttons) {
		for (int i = 0; i < buttons.size(); i++) {

			if (buttons.get(i).isSelected()) {
				return buttons.get(i).getId();
			}

		}
		return -1;
	}

	public static void simulateViewGroupCheck(View view, List<ViewGroup> buttons) {

		for (View button : buttons) {
			// Matching is by id, so every view sharing the clicked view's id ends up selected and
			// all the others are deselected.
			if (button.getId() == view.getId()) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}

		}

	}

	public static void simulateViewCheck(View view, List<View> buttons) {

		for (View button : buttons) {
			if (button.getId() == view.getId()) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}

		}

	}

	public static void simulateButtonCheck(Button button, List<Button> buttons) {

		for (Button b : buttons) {
			// Compared by reference, so only this exact Button instance is selected, even if
			// another shares its id.
			if (b == button) {
				b.setSelected(true);
			} else {
				b.setSelected(false);
			}

		}

	}

	public static void buttonClickOnDone(EditText control, final View button) {
		control.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// && binds tighter than ||, so the click fires when the button exists and either
				// Enter was pressed or the keyboard sent its done action.
				if (button != null && (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
					button.performClick();
				}

				// Returning false leaves the action unconsumed, so the system's default handling
				// of it still runs.
				return false;
			}
		});

	}

	public static String formatValidity(Context context, long validity, boolean shortVersion) {
		String response;

		// Only values above 1 are shown as days, so 7 gives 7 with the day unit; 1, 0 or anything
		// lower shows 24 hours.
		if (validity > 1) {
			response = context.getString(R.string.format_value_unit, validity, shortVersion ? context.getString(R.string.general_short_days) : context.getString(R.string.general_long_days));
		} else {
			response = context.getString(R.string.format_value_unit, 24, shortVersion ? context.getString(R.string.general_short_hours) : context.getString(R.string.general_long_hours));
		}

		return response;

	}

	public static List<Offer> getOffersByCategory(List<Offer> offers, Categories... category) {
		List<Offer> newOffers = new ArrayList<Offer>();

		if (offers != null) {
			for (Offer offer : offers) {

				// The break stops at the first matching category, so an offer in several requested
				// categories is added once; null offers are skipped, and a null list or no
				// categories give an empty list.
				for (int i = 0; i < category.length; i++) {
					if (offer != null && offer.getCategory() == category[i]) {
						newOffers.add(offer);
						break;
					}

				}

			}
		}

		return newOffers;
	}

	/**
	 * Hours are not wrapped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
	 */
	public static String secondsToHMS(int seconds) {
		long h = TimeUnit.SECONDS.toHours(seconds);
		long m = TimeUnit.SECONDS.toMinutes(seconds) - h * 60;
		long s = seconds - h * 3600 - m * 60;
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	public static String timeLeft(Context context, long expireDate) {
		Date endingDate = new Date(expireDate);
		Date currentDate = new Date();
		// Milliseconds from now to the expiry; the conversions below truncate toward zero.
		long diff = endingDate.getTime() - currentDate.getTime();
		long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

		long diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);

		String timeLeft;

		// More than 24 whole hours shows days, so 50 hours left gives 2 days, while exactly 24
		// hours still shows 24 hours.
		if (diffHours > 24) {
			timeLeft = context.getString(R.string.format_value_unit, diffDays, context.getString(R.string.general_long_days));
		} else {
			timeLeft = context.getString(R.string.format_value_unit, diffHours, context.getString(R.string.general_long_hours));
		}

		return timeLeft;
	}

	/**
	 * hideDecimals true gives whole units ("ZMW 50"); false gives two decimals ("ZMW 321.50"), as
	 * every balance is shown.
	 */
	public static String formatPrice(float priceFloat, boolean hideDecimals, Context context) {
		String priceFormat;
		String currencyFormat;
		Locale locale = Locale.getDefault();

		// NumberFormat uses the device locale, so grouping and decimal separators vary; setting
		// both bounds fixes the exact number of fraction digits.
		NumberFormat f = NumberFormat.getInstance(locale);
		f.setMaximumFractionDigits(hideDecimals ? 0 : 2);
		f.setMinimumFractionDigits(hideDecimals ? 0 : 2);
		priceFormat = f.format(priceFloat);

		currencyFormat = context.getString(R.string.currency);

		return context.getString(R.string.format_price, currencyFormat, priceFormat);
	}

	public static String formatBalance(float balanceFloat, Categories balanceType, Context context) {
		boolean isBalanceNegative = false;

		// The sign is removed first so the GB threshold compares magnitude: -2048 becomes 2048,
		// converts to 2, and is restored as -2 below.
		if (balanceFloat < 0) {
			isBalanceNegative = true;
			balanceFloat *= -1;
		}

		String balanceUnit;
		String balanceText;
		String format;

		// The GHANA flavor always shows whole numbers; other builds give DATA two decimals and
		// every other type none.
		switch (Flavors.current()) {
		case GHANA:
			format = "%.0f";
			break;

		default:
			if (balanceType == Categories.DATA) {
				format = "%.2f";
			} else {
				format = "%.0f";
			}

			break;
		}

		switch (balanceType) {
		case VOICE:
			// Minute and SMS units get a leading space; data units are appended directly to the
			// number.
			balanceUnit = " " + context.getString(R.string.general_mins);
			break;
		case SMS:
			balanceUnit = " " + context.getString(R.string.general_sms);
			break;
		case DATA:
			// Data here is taken as megabytes: 1536 becomes 1.5 and is shown as 1.50 with the GB
			// unit.
			if (balanceFloat >= 1024) {
				balanceUnit = context.getString(R.string.general_gb);
				balanceFloat = balanceFloat / 1024;

			} else {
				balanceUnit = context.getString(R.string.general_mb);

			}
			break;

		default:
			balanceUnit = "";
			break;
		}

		if (isBalanceNegative) {
			balanceFloat *= -1;
		}

		balanceText = String.format(format, balanceFloat);

		balanceText += balanceUnit;
		return balanceText;
	}

	/**
	 * Works like formatBalance but puts no space before units, does no sign handling, and takes
	 * the data unit from BuildConfig.USAGE_HISTORY_UNIT, so a negative value always stays in the
	 * smallest unit.
	 */
	public static String formatUsageHistory(float balanceFloat, Categories balanceType, Context context) {
		String balanceUnit;
		String balanceText;
		String format;

		switch (Flavors.current()) {
		case GHANA:
			format = "%.0f";
			break;

		default:
			if (balanceType == Categories.DATA) {
				format = "%.2f";
			} else {
				format = "%.0f";
			}

			break;
		}

		switch (balanceType) {
		case VOICE:
			balanceUnit = context.getString(R.string.general_mins);
			break;
		case SMS:
			balanceUnit = context.getString(R.string.general_sms);
			break;
		case DATA:
			switch (BuildConfig.USAGE_HISTORY_UNIT) {
			case BYTES:
				// Byte counts step through GB, MB, KB and B by powers of 1024, so 5242880 becomes
				// 5.00 with the MB unit; 1024 * 1024 * 1024 still fits in an int.
				if (balanceFloat >= 1024 * 1024 * 1024) {
					balanceUnit = context.getString(R.string.general_gb);
					balanceFloat = balanceFloat / 1073741824;
				} else if (balanceFloat >= 1024 * 1024) {
					balanceUnit = context.getString(R.string.general_mb);
					balanceFloat = balanceFloat / 1048576;

				} else if (balanceFloat >= 1024) {
					balanceUnit = context.getString(R.string.general_kb);
					balanceFloat = balanceFloat / 1024;

				} else {
					balanceUnit = context.getString(R.string.general_b);

				}
				break;
			case MEGABYTES:

				if (balanceFloat >= 1024) {
					balanceUnit = context.getString(R.string.general_gb);
					balanceFloat = balanceFloat / 1024;

				} else {
					balanceUnit = context.getString(R.string.general_mb);

				}
				break;
			default:
				// Any other configured unit prints the number with no unit.
				balanceUnit = "";
				break;
			}
			break;

		default:
			balanceUnit = "";
			break;
		}

		balanceText = String.format(format, balanceFloat);

		balanceText += balanceUnit;
		return balanceText;
	}

	/**
	 * Uses the same units as formatBalance, but DATA always gets two decimals whatever the flavor,
	 * there is no sign handling, and the unit goes on a second line.
	 */
	public static String formatBalanceMultiLine(float balanceFloat, Categories balanceType, Context context) {
		String balanceText;

		String format;

		if (balanceType == Categories.DATA) {
			format = "%.2f";
		} else {
			format = "%.0f";
		}

		String balanceUnit;

		switch (balanceType) {
		case VOICE:
			balanceUnit = context.getString(R.string.general_mins);
			break;
		case SMS:
			balanceUnit = context.getString(R.string.general_sms);
			break;
		case DATA:
			if (balanceFloat >= 1024) {
				balanceUnit = context.getString(R.string.general_gb);
				balanceFloat = balanceFloat / 1024;

			} else {
				balanceUnit = context.getString(R.string.general_mb);

			}
			break;

		default:
			balanceUnit = "";
			break;
		}

		balanceText = String.format(format, balanceFloat);

		balanceText += "\n";

		balanceText += balanceUnit;
		return balanceText;
	}

	public static <T> void truncateList(List<T> list, int size) {

		if (list.size() > size) {
			// Clearing the subList view removes the tail from the list itself; the list must allow
			// removal, and a size at or above its length changes nothing.
			list.subList(size, list.size()).clear();
		}
	}

	public static String replaceNumberSuffix(Context context, String number) {
		String newNumber = number;
		// The check is on the start of the number; when it matches, only the first character is
		// dropped and the country_code string put in its place, then every plus sign and space is
		// removed.
		if (BuildConfig.SUFFIX_TO_REPLACE_ON_TRANSFER != null && newNumber.startsWith(BuildConfig.SUFFIX_TO_REPLACE_ON_TRANSFER)) {
			newNumber = context.getString(R.string.country_code) + newNumber.substring(1);
		}

		// remove plus sign
		newNumber = newNumber.replace("+", "");

		// remove spaces
		newNumber = newNumber.replace(" ", "");
		return newNumber;
	}

	public static void hideKeyboard(Activity activity) {

		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

}
