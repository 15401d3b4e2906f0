/*
 * Replaces one of Typeface's static default fonts with a font from the app's assets by writing the
 * static field through reflection. Views that ask for that default afterwards get the asset font.
 */
package ru.meltaria.nicyinformer.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypeFaceUtil {

    // puts the asset font in place of one of Typeface's defaults, e.g. "SERIF"
    public static void overrideFont(Context context, String defaultFontNameToOverride,
            String customFontFileNameInAssets) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                    customFontFileNameInAssets);
            Field field = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            Log.e("nicyinfolog", "Can not set custom font " + customFontFileNameInAssets
                    + " instead of " + defaultFontNameToOverride + ": " + e);
        }
    }
}
