package lt.selsalix.vodafonezambia.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults ("SERIF", "MONOSPACE", ...) with a font from the
 * assets, so views using that family get the app's font.
 */
public class TypefaceUtils {
    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetPath) {
        Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, customTypeface);
        } catch (NoSuchFieldException e) {
            // The default font stays.
            Logger.e("TypefaceUtils", e);
        } catch (IllegalAccessException e) {
            Logger.e("TypefaceUtils", e);
        }
    }
}
