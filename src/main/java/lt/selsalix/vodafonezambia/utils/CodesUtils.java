package lt.selsalix.vodafonezambia.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Country calling codes offered in the login screen's spinner. The first is the app's own
 * country, the text of R.string.country_code.
 */
public class CodesUtils {
    public static List<String> getAreaCodes() {
        return new ArrayList<>(Arrays.asList("+260", "+233", "+256", "+237"));
    }
}
