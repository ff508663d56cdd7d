package lt.selsalix.vodafonezambia.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a card number in fours, "1234567812345678" becoming "1234 5678 1234 5678". Spaces are
 * the only separators, so removing them gives back the typed number.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {
    private static final char SEPARATOR = ' ';

    // Replacing the text calls afterTextChanged again; this stops that second pass.
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;

        String digits = s.toString().replace(String.valueOf(SEPARATOR), "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(digits.charAt(i));
        }

        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted.toString());
        }

        formatting = false;
    }
}
