/*
 * Maps each supported language code to its display name, and gives the code stored when no
 * language is chosen.
 */
package lt.selsalix.vodafonezambia;

import java.util.HashMap;

public class LanguageConfig {
    public static final HashMap<String, String> languages = new HashMap<>();
    public static final String defaultLocale = "en";

    static {
        languages.put("en", "English");
        languages.put("fr", "Français");
    }
}
