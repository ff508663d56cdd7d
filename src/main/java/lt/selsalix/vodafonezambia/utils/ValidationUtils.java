/*
 * Checks form input and reports the first problem through Toaster. checkValid swaps each
 * ValidationObject's EditText between a valid and an invalid background. The checkNotEmpty
 * overloads test EditTexts or plain strings for emptiness. Each check returns true only when every
 * field passes, and true for an empty set of fields.
 */
package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.ValidationObject;

public class ValidationUtils {
    public static boolean checkValid(Context context, int validBackgroundResId,
                                     int invalidBackgroundResId, ValidationObject... fields) {
        return checkValid(context, validBackgroundResId, invalidBackgroundResId, Arrays.asList(fields));
    }

    public static boolean checkValid(Context context, int validBackgroundResId,
                                     int invalidBackgroundResId, List<ValidationObject> fields) {
        boolean validOverall = true;
        for (ValidationObject field : fields) {
            // Every field is reset to the valid background first, which clears marks left by an
            // earlier check. Only the first invalid field gets the invalid background and a toast.
            // Example: with fields valid, invalid, invalid, only the second is marked, one toast
            // appears, and the result is false.
            field.et.setBackground(context.getResources().getDrawable(validBackgroundResId));
            if (!field.isValid() && validOverall) {
                field.et.setBackground(context.getResources().getDrawable(invalidBackgroundResId));
                Toaster.showError(context, field.message(context));
                validOverall = false;
            }
        }
        return validOverall;
    }

    public static boolean checkNotEmpty(Context context, @NonNull EditText... fields) {
        return checkNotEmpty(R.string.error_fill_fields, context, fields);
    }

    public static boolean checkNotEmpty(@StringRes int stringResId, Context context,
                                        EditText... fields) {
        boolean allFilled = true;
        for (EditText field : fields) {
            // Stops at the first empty field so that only one toast appears. Text made only of
            // spaces counts as filled.
            if (field.getText().toString().length() == 0) {
                Toaster.showError(context, stringResId);
                allFilled = false;
                break;
            }
        }
        return allFilled;
    }

    public static boolean checkNotEmpty(Context context, String... fields) {
        return checkNotEmpty(R.string.error_fill_fields, context, fields);
    }

    public static boolean checkNotEmpty(@StringRes int stringResId, Context context,
                                        String... fields) {
        boolean allFilled = true;
        for (String field : fields) {
            // A null string counts as empty, just like "".
            if (field == null || field.length() == 0) {
                Toaster.showError(context, stringResId);
                allFilled = false;
                break;
            }
        }
        return allFilled;
    }
}
