package pic.reminder.android.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

public class TypefaceUtil {

    /**
     * Puts the asset font in the place of a default face, e.g. "SERIF", so every text whose theme
     * asks for that family shows the asset font. From Lollipop the faces are looked up by lower
     * case family name in the system font map; before that the static Typeface field is replaced.
     */
    @SuppressWarnings("unchecked")
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                Map<String, Typeface> fontMap = (Map<String, Typeface>) staticField.get(null);
                fontMap.put(defaultFontNameToOverride.toLowerCase(Locale.US), customFontTypeface);
            } else {
                Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
                defaultFontTypefaceField.setAccessible(true);
                defaultFontTypefaceField.set(null, customFontTypeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
