package com.amazon.tv.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class FontUtils {

    private static final String TAG = "FontUtils";

    /**
     * Map between marketplaces and their associated locales.
     */
    private static final HashMap<String, Locale> sPfmToLocaleMap = new HashMap<String, Locale>();
    static {
        // Looked up with the preferred marketplace string. A key not listed here falls back to the
        // user's default locale.
        sPfmToLocaleMap.put("A1PA6795UKMFR9", Locale.GERMAN);
        sPfmToLocaleMap.put("A13V1IB3VIYZZH", Locale.FRENCH);
        sPfmToLocaleMap.put("A1VC38T7YXB528", Locale.JAPANESE);
        sPfmToLocaleMap.put("A1F83G8C2ARO7P", Locale.UK);
        sPfmToLocaleMap.put("ATVPDKIKX0DER", Locale.US);
    }

    /**
     * Valid font values.
     */
    public enum FontType {
        /**
         * Callers pass ordinals as font indices, so reordering or inserting constants changes
         * which typeface a stored index selects. Several constants share one typeface.
         */
        HelveticaNeue(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),
        HelveticaNeueMedium(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),
        HelveticaNeueBold(Typeface.create("helvetica_lt_75_bold", Typeface.NORMAL)),
        HelveticaNeueLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),
        HelveticaNeueUltraLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),
        HelveticaNeueLightItalic(Typeface.create("helvetica_lt_56_italic", Typeface.ITALIC)),
        HelveticaNeueBoldItalic(Typeface.create("helvetica_lt_76_bold_italic", Typeface.BOLD_ITALIC));

        private final Typeface mTypeface;

        FontType(Typeface typeface) {
            mTypeface = typeface;
        }

        static private FontType[] sFontTypes = null;

        /**
         * values() returns a fresh array on every call, so the array is built once and reused.
         */
        static private synchronized FontType[] getFontTypes() {
            if (sFontTypes == null) {
                sFontTypes = FontType.values();
            }

            return sFontTypes;
        }

        public Typeface getTypeface() {
            return mTypeface;
        }
    }

    /**
     * @param fontIndex The index of the font type desired.
     * @return A typeface at the requested index
     */
    public static Typeface getTypeface(final int fontIndex) {
        FontType fontType = null;

        // A negative or too-large index leaves fontType null and gets the HelveticaNeue default
        // below.
        if ((fontIndex >= 0) && (fontIndex < FontType.getFontTypes().length)) {
            fontType = FontType.getFontTypes()[fontIndex];
        }

        Typeface typeface;

        if (fontType == null) {
            // Use the HelveticaMedium font as a safe default.
            Log.w(TAG, "Using default font. Valid font not supplied.");
            if (Utils.isSafeLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Specified font " + fontIndex + " not in FontUtils.FontType");
            }
            typeface = FontType.HelveticaNeue.getTypeface();
        } else {
            typeface = fontType.getTypeface();
        }

        return typeface;
    }

    /**
     * @param textView The textview to set the font of
     * @param fontIndex The index of the font type desired.
     */
    public static void setFont(final TextView textView, final int fontIndex) {
        final Typeface typeface = FontUtils.getTypeface(fontIndex);
        setFont(textView, typeface);
    }

    /**
     * Set the font onto the TextView
     *
     * @param textView The textview to set the font of
     * @param typeface The Typeface to set on the textview
     */
    public static void setFont(final TextView textView, final Typeface typeface) {
        // A null typeface leaves the view unchanged.
        if (typeface != null) {
            textView.setTypeface(typeface);
            // Adds subpixel text while keeping the paint flags already set.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Set the font onto the TextView
     *
     * @param textView The textview to set the font of
     * @param fontName Name of the font to set on the fontable. If null, we set to Helvetica Neue
     *                 Medium.
     */
    @Deprecated
    public static void setFont(final TextView textView, final String fontName) {
        if (fontName != null) {
            // valueOf throws IllegalArgumentException for a name that is not a FontType constant.
            setFont(textView, FontType.valueOf(fontName).ordinal());
        } else {
            Log.w(TAG, "Fontable without font");
            setFont(textView, FontType.HelveticaNeue.getTypeface());
        }
    }

    /**
     * Set the text view's locale
     *
     * @param textView The textview to set the locale of
     * @param basedOnPfm true if we should base the locale on the user's PFM
     */
    public static void setTextViewLocale(final TextView textView, boolean basedOnPfm) {
        if (basedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(textView);
        } else {
            FontUtils.setTextViewLocaleToUserDefault(textView);
        }
    }

    /**
     * Set the text view's locale based on the user's PFM
     *
     * @param textView The textview to set the locale of
     */
    public static void setTextViewLocaleBasedOnPfm(final TextView textView) {
        final String pfm = UserLocationManager.getPreferredMarketplace();

        // A null marketplace also misses the map and takes the fallback branch.
        final Locale locale = sPfmToLocaleMap.get(pfm);
        if (locale != null) {
            textView.setTextLocale(locale);
        } else {
            Locale defaultLocale = setTextViewLocaleToUserDefault(textView);
            Log.w(TAG, "setTextViewLocaleBasedOnPfm() - Unsupported PFM " + pfm +
                          ". Falling back to user's default locale: " + defaultLocale);
        }
    }

    /**
     * Set the text view's locale to the user's current locale
     *
     * @param textView The textview to set the locale of
     */
    public static Locale setTextViewLocaleToUserDefault(final TextView textView) {
        // The applied locale is returned so callers can log it.
        Locale defaultLocale = Locale.getDefault();

        textView.setTextLocale(defaultLocale);

        return defaultLocale;
    }
}
