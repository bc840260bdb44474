package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.amazon.tv.config.DeviceInfoBase;

import java.util.Map;

/**
 * Enum for general replacing of variable text within UI elements.
 *
 * ${pairingTimeout} is replaced with this. Must be type safe,
 * no creative variable mapping.
 *
 */
public enum TextDelimiter {

    /** Replaces ${pairingTimeout} with the device's pairing timeout.
     * Value is set upon initialization.*/
    PAIRING_TIMEOUT("pairingTimeout"),
    /** Replaces ${productName} with the product's name.
     * Value is set upon initialization.*/
    PRODUCT_NAME("productName");

    /**
     * A single shared map keyed by delimiter name, such as "productName", holding the replacement
     * text.
     */
    private static final Map<String, CharSequence> DELIMITER_LIST = new ArrayMap<>(TextDelimiter.values().length);
    private static Context sApp;
    private final String mDelimiter;

    TextDelimiter(final String delimiterName) {
        mDelimiter = delimiterName;
    }

    /**
     * Returns the index of the first '}' at or after index, or -1 if there is none.
     */
    private static int findDelimiterEnd(int index, final SpannableStringBuilder buff) {
        for (; index < buff.length(); index++) {
            if (buff.charAt(index) == '}') {
                return index;
            }
        }
        return -1;
    }

    /**
     * Do all the move-along stuff about preparing the delimiters to be set up and usable
     * upon application start. Additional delimiters must also be added here in their
     * associated initialization methods if they belong to a broader class. Individual classes
     * can have their own initialization methods as well to avoid cluttering up this routine.
     * @param context is the current context used
     */
    public static void init(final Context context) {
        // The application context is kept so it outlives the caller. performReplacements(int)
        // depends on it, so init must run first.
        sApp = context.getApplicationContext();

        initProductNameDelimitedText(context.getResources());
        initPairingTimeoutDelimitedText();
    }

    private static void initPairingTimeoutDelimitedText() {
        // The timeout is stored as its decimal string.
        final int pairingTimeout = DeviceInfoBase.getInstance().getPairingTimeout();
        PAIRING_TIMEOUT.setDelimiterReplacementValue(String.valueOf(pairingTimeout));
    }

    private static void initProductNameDelimitedText(final Resources resources) {
        final int productNameStringId = ProductUtils.getProductNameResId();
        PRODUCT_NAME.setDelimiterReplacementValue(resources.getText(productNameStringId));
    }

    /**
     * Requires index < buff.length(). A '$' as the final character is never treated as a start.
     */
    private static boolean isDelimiterStart(final int index, final SpannableStringBuilder buff) {
        if (buff.charAt(index) == '$') {
            final int curlyIndex = index + 1;
            if (curlyIndex < buff.length()) {
                return buff.charAt(curlyIndex) == '{';
            }
        }
        return false;
    }

    /**
     * Convenience method to avoid duplication of code.
     * @param resourceId Provide the text resource id to be retrieved and filled in.
     * @return text representing the resource with any delimiters substituted
     */
    public static CharSequence performReplacements(final int resourceId) {
        // Throws if init has not been called, because sApp is still null.
        return performReplacements(sApp.getText(resourceId));
    }

    /**
     * Process the provided text string, replacing the delimiters if found.
     * This will determine if we have a start of a delimiter string, traversing the string
     * either until we find an end delimiter or we overflow the array. In the overflow case,
     * no delimiter is found and the text is left as it is.
     * @param resourceText text to be filled in
     * @return text with any delimiters filled in
     */
    public static CharSequence performReplacements(final CharSequence resourceText) {
        if (TextUtils.isEmpty(resourceText)) {
            return resourceText;
        }

        final SpannableStringBuilder buff = new SpannableStringBuilder(resourceText);
        // length is tracked separately because buff changes size as replacements are made.
        int length = resourceText.length();
        for (int i = 0; i < length; i++) {
            if (isDelimiterStart(i, buff)) {
                final int startOfReplacementText = i + 2;
                final int endDelimiterIdx = findDelimiterEnd(startOfReplacementText, buff);
                // An unclosed "${" is left as it is.
                if (endDelimiterIdx != -1) {
                    final int size = endDelimiterIdx - startOfReplacementText;
                    final char[] delimiter = new char[size];
                    buff.getChars(startOfReplacementText, endDelimiterIdx, delimiter, 0);

                    final String key = new String(delimiter);
                    final CharSequence value = DELIMITER_LIST.get(key);
                    // An unknown name leaves the "${name}" text unchanged.
                    if (value != null) {
                        buff.replace(i, endDelimiterIdx + 1, value);
                        // Moves the index past the inserted text, so replacement values are not
                        // scanned for further delimiters.
                        i += value.length() - 1;
                        // The removed token is size + 3 characters long. Replacing
                        // "${productName}" (11 + 3 = 14) with a 7-character value shortens the
                        // text by 7.
                        length = length + (value.length() - (size + 3));
                    }
                }
            }
        }
        return buff;
    }

    /**
     * @return the string representation of this delimiter.
     */
    public String getDelimiter() {
        return mDelimiter;
    }

    /**
     * Set the value to be delimited with
     *  replacementText will be ${X} within the string
     *  This function can be called again to update the value.
     * @param replacementText text to delimit with
     */
    public void setDelimiterReplacementValue(final CharSequence replacementText) {
        // Overwrites any earlier value for this delimiter.
        DELIMITER_LIST.put(mDelimiter, replacementText);
    }
}
