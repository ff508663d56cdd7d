package lt.selsalix.vodafonezambia.models;

import android.content.Context;
import android.widget.EditText;

import lt.selsalix.vodafonezambia.R;

/**
 * A form field that is valid when its text (as shown, separators included) has exactly the
 * required length.
 */
public class ValidationObject {
    public EditText et;
    private String label;
    private int requiredLength;

    public ValidationObject(EditText field, String label, int requiredLength) {
        this.et = field;
        this.label = label;
        this.requiredLength = requiredLength;
    }

    public boolean isValid() {
        return et.getText().toString().length() == requiredLength;
    }

    public String message(Context context) {
        return context.getString(R.string.validation_field_invalid, label);
    }
}
