package com.amazon.tv.util;

import android.util.Log;

public final class ImageURLHelper {

    private static final String TAG = "ImageURLHelper";

    private static final String PNG_FORMAT = "FMPNG_";
    private static final String DOT_UNDERSCORE = "._";
    private static final String FORMAT_SPECIFIER_PATTERN = "_FM";

    private static ImageURLHelper sInstance;

    private static int sDefaultMaxWidth;
    private static int sDefaultMaxHeight;
    private static String sDefaultDimensionInstruction;
    private static String sDefaultDimensionInstructionWithTransparency;

    /**
     * Private constructor as this class is a singleton
     */
    private ImageURLHelper() {
        //prevent instantiation
    }

    /**
     * Builds an MSA dimension instruction for the given maximum width and height. Both must be
     * within 0 - 2048.
     *
     * @return a new string containing the dimension instructions
     */
    public static String getDimensionInstruction(
            final int maxWidth,
            final int maxHeight,
            final boolean hasTransparency) {
        // Both bounds are inclusive: 0 and 2048 pass, while -1 or 2049 throws.
        if ((maxWidth > 2048) || (maxWidth < 0) || (maxHeight > 2048) || (maxHeight < 0)) {
            throw new RuntimeException("Invalid image dimensions supplied for url.");
        }

        final String maxWidthString = Integer.toString(maxWidth);
        final String maxHeightString = Integer.toString(maxHeight);
        String pop;

        if (hasTransparency) {
            pop = "SY"; //letterbox scaling
        } else {
            pop = "UY"; //popout scaling
        }

        // Efficient String.
        // Adding 2 for "SX", 1 for closing underscore
        final StringBuilder dimensionInstruction = new StringBuilder(
                2 +
                        maxWidthString.length() +
                        1 +
                        pop.length() +
                        maxHeightString.length() +
                        1);

        // For example, 1280 by 720 without transparency gives "SX1280_UY720_". That is 13 chars,
        // exactly the preset capacity.
        dimensionInstruction.append("SX")
                .append(maxWidthString)
                .append("_")
                .append(pop)
                .append(maxHeightString)
                .append("_");

        return dimensionInstruction.toString();
    }

    /**
     * Use MSA image processing string builder to define a standard dimension and crop instruction
     * that will always output a fixed size asset, and insert it into the given url.
     *
     * @return the url with a fixed crop dimension instruction for the requested width and height
     */
    public static String getFixedDimensionInstruction(
            final String msaUrl,
            final int width,
            final int height) {
        final String maxWidthString = Integer.toString(width);
        // The canvas is double size. For example, 100 by 50 yields
        // "UX200_CR0,0,200,100_SR100,50_".
        final String maxDoubleWidthString = Integer.toString(width * 2);
        final String maxHeightString = Integer.toString(height);
        final String maxDoubleHeightString = Integer.toString(height * 2);

        StringBuilder dimensionBuilder = new StringBuilder(
                maxDoubleWidthString.length() * 2 + 2 + 3 + 2 + 2 + 4 +
                maxDoubleHeightString.length() + 2 +
                maxWidthString.length() + maxHeightString.length());

        // canvas dimensions in double res
        dimensionBuilder.append("UX").append(maxDoubleWidthString).append("_")

                // exact crop dimensions, start at 0,0 and go to canvas dims
                .append("CR").append(0).append(",").append(0).append(",")
                .append(maxDoubleWidthString).append(",").append(maxDoubleHeightString).append("_")

                // specified width and height
                .append("SR").append(maxWidthString).append(",").append(maxHeightString).append("_");

        return insertProcessingInstruction(msaUrl, dimensionBuilder.toString());
    }

    /**
     * @return the ImageURLHelper singleton instance, or null if not initialized
     */
    public static ImageURLHelper getInstance() {
        // Returns null until initialize() has run, so callers must check.
        if (sInstance == null) {
            Log.e(TAG, "Image Downloader not initalized! Returning null!");
        }
        return sInstance;
    }

    /**
     * Initializes the Image URL helper to target the provided width and height Must be called once
     * before using any get methods
     *
     * @param defaultMaxWidth -- standard assumed width of incoming URLs max width; helps calculate resize ratios
     * @param defaultMaxHeight -- standard assumed height of incoming URLs; helps calculate resize ratios
     */
    public static void initialize(final int defaultMaxWidth, final int defaultMaxHeight) {
        // Only the first call takes effect; later calls keep the first defaults and log an error.
        // Defaults outside 0 - 2048 throw from getDimensionInstruction.
        if (sInstance == null) {
            sInstance = new ImageURLHelper();

            sDefaultMaxWidth = defaultMaxWidth;
            sDefaultMaxHeight = defaultMaxHeight;

            sDefaultDimensionInstruction =
                    getDimensionInstruction(defaultMaxWidth, defaultMaxHeight, false);
            sDefaultDimensionInstructionWithTransparency =
                    getDimensionInstruction(defaultMaxWidth, defaultMaxHeight, true);
        } else {
            Log.e(TAG, "ImageURLHelper already initalized!");
        }
    }

    /**
     * Processes a MSA URL to be of the standard size
     */
    public static String insertDimensions(final String msaUrl) {
        return insertDimensions(msaUrl, sDefaultMaxWidth, sDefaultMaxHeight);
    }

    /**
     * Processes a MSA URL to be of the provided size
     */
    public static String insertDimensions(
            final String msaUrl,
            final int maxWidth,
            final int maxHeight) {
        String result = msaUrl;
        String imageProcessingInstruction;

        /*
         * Determine if we need to add the PNG format token.
         * If the URL already contains a format specifier, we don't add it ourselves.
         */
        final boolean hasTransparency = msaUrl.contains(".png");
        // msaUrl must not be null. The PNG token is added only to ".png" URLs without "_FM". It
        // goes in first, so the size follows it: "abc.png" becomes "abc._FMPNG_SX1280_SY720_.png".
        final boolean canReverseEngineerUrl = hasTransparency && !msaUrl.contains(FORMAT_SPECIFIER_PATTERN);

        if (canReverseEngineerUrl) {
            // Need to provide additional instructions to encode transparency in scaled image which
            // was not provided already.
            result = insertProcessingInstruction(result, PNG_FORMAT);
        }

        // The cached default strings exist only after initialize(). Before that, the defaults are
        // 0 and both strings are null.
        if ((maxWidth == sDefaultMaxWidth) && (maxHeight == sDefaultMaxHeight)) {
            //return an appropriately sized image
            imageProcessingInstruction = hasTransparency
                    ? sDefaultDimensionInstructionWithTransparency
                    : sDefaultDimensionInstruction;
        } else {
            imageProcessingInstruction = getDimensionInstruction(
                    maxWidth,
                    maxHeight,
                    hasTransparency);
        }

        // Add the instructions to the url
        result = insertProcessingInstruction(result, imageProcessingInstruction);

        return result;
    }

    public static String insertDimensionsForHeight(
            final String msaUrl,
            final int maxHeight) {
        // Width stays at the initialized default.
        return insertDimensions(msaUrl, sDefaultMaxWidth, maxHeight);
    }

    /**
     * Processes a MSA URL to return an image processed to the given dimensions
     */
    public static String insertProcessingInstruction(
            final String url,
            final String instruction) {
        // An empty instruction returns the url unchanged.
        if (instruction.isEmpty()) {
            // This should never happen.
            Log.wtf(TAG, "The MSA instruction is empty for this image: " + url);

            return url;
        }

        String result = url;

        // Find the Amazon Host
        final int hostStart = url.indexOf("://");
        // The host ends at the first '/' after "://". If there is no such slash, this is -1 and
        // the URL is returned unchanged.
        final int startOfString = url.indexOf('/', hostStart + 3);
        final int amazonIndex = url.indexOf("amazon.com");
        final int imdbIndex = url.indexOf("imdb.com");

        // Only very specific images are to get processed according to their specifications
        if (((amazonIndex > -1) && (amazonIndex < startOfString)) ||
                ((imdbIndex > -1) && (imdbIndex < startOfString))) {
            // Only a listed domain inside the host part qualifies. One that appears only in the
            // path does not.
            final char underscore = '_';
            final int lastSlash = url.lastIndexOf('/');
            final int lastDot = url.lastIndexOf(".");

            // A URL whose last path segment has no dot is returned unchanged.
            if (lastDot > lastSlash) {
                final StringBuilder stringBuilder =
                        new StringBuilder(url.length() + instruction.length() + 2);

                // Append the string from url[0 - lastDot]
                stringBuilder.append(url, 0, lastDot);

                // ensure a ._ sequence
                if (!url.contains(DOT_UNDERSCORE)) {
                    // For example, ".../abc.jpg" gets "._" here and ends as
                    // ".../abc._SX1280_UY720_.jpg". If "._" already appears anywhere, as in
                    // "abc._SL500_.jpg", the new instruction follows the existing ones:
                    // "abc._SL500_SX1280_UY720_.jpg".
                    stringBuilder.append(DOT_UNDERSCORE);
                }

                // Keeps instructions separated when existing ones before the dot do not end in
                // '_'.
                if (stringBuilder.charAt(stringBuilder.length() - 1) != underscore) {
                    //if there isn't a sure underscore at the end append one. This is very rarely
                    // needed
                    stringBuilder.append(underscore);
                }

                stringBuilder.append(instruction);

                // Append the rest of the string from url[lastDot - url.length]
                stringBuilder.append(url, lastDot, url.length());

                result = stringBuilder.toString();
            }
        }

        return result;
    }
}
