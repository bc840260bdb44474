package com.amazon.tv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * This class provides a number of static utility methods that aren't really related to the
 * current context, but work at a higher level and provide common functionality throughout the
 * app.
 */
public class Utils {

    /** The timeout for getting values from a future */
    public static final int FUTURE_TIMEOUT_MS = 5000;

    public static final String ACTION_PARENTAL_CONTROL_SHOPPING =
            "com.amazon.intent.action.PARENTAL_CONTROL_SHOPPING";
    public static final String ACTION_BLOCK_SHOP_APP =
            "com.amazon.intent.action.PARENTAL_CONTROL_BLOCK_SHOP_APP";

    private static final String TAG = Utils.class.getSimpleName();

    /** The format of a date string when we print out the episode air dates */
    private static final String EPISODE_AIR_DATE_FORMAT = "MMMM d, yyyy";

    /** The month value first part of the SimpleDateFormat+DateUtils substitution character */
    private static final String MONTH_YEAR_FORMAT_MONTH = "MM";
    /** The year value first part of the SimpleDateFormat+DateUtils substitution character */
    private static final String MONTH_YEAR_FORMAT_YEAR = "yyyy";
    /** The day substitution character to be used in SimpleDateFormat+DateUtils */
    private static final char SIMPLE_DATE_FORMAT_CHAR_DAY = 'd';
    /** The month substitution character to be used in SimpleDateFormat+DateUtils */
    private static final char SIMPLE_DATE_FORMAT_CHAR_MONTH = 'M';
    /** The year substitution character to be used in SimpleDateFormat+DateUtils */
    private static final char SIMPLE_DATE_FORMAT_CHAR_YEAR = 'y';

    private static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");

    /** Names of the Cursor field types, indexed by the value of Cursor.getType() */
    private static final String[] sTypeToString = {
        "NULL", "INTEGER", "FLOAT", "STRING", "BLOB"
    };
    /** Number of elements in @code{sTypeToString} array, for use in array loops */
    private static final int CURSOR_TYPES_COUNT = 5;

    /**
     * Constrains a value to be between a lower and an upper limit.
     *
     * @param value  integer to clamp
     * @param lowerBound  inclusive lower bound
     * @param upperBound  inclusive upper bound
     * @return The clamped value within the lower and upper bounds.
     */
    public static int clamp(int value, int lowerBound, int upperBound) {
        if (value < lowerBound) {
            return lowerBound;
        } else if (value > upperBound) {
            return upperBound;
        } else {
            return value;
        }
    }

    /**
     * Constrains a colour or alpha component to 0..255.
     */
    public static int clamp(int value) {
        return clamp(value, 0, 255);
    }

    /**
     * Closes the given @code{Closeable} if it isn't null. If an @code{IOException} is
     * thrown, it logs an error but does not throw the exception.
     *
     * @param closeable  stream to close.  Can be null.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException is logged and swallowed, while other exceptions propagate.
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing stream!", e);
            }
        }
    }

    /**
     * Inflates a @code{Drawable} resource found inside an external application, given
     * that application's package name and a Resource id.  A @code{Context} is required
     * to construct the external @code{Resources} object mentioned above.
     *
     * @param context  Context to use to obtain the external Resources
     * @param packageName  the package name (AKA path) of the external Resources
     * @param drawableId  Resource Id of the image to fetch
     * @return Drawable inflated from the given Resource
     */
    public static Drawable drawableFromResource(Context context, String packageName, int drawableId) {
        // Null is returned, after logging, for a null context, an unknown package or a missing
        // resource id.
        PackageManager pm = context == null ? null : context.getPackageManager();
        if (pm != null) {
            try {
                Resources otherResources = pm.getResourcesForApplication(packageName);
                return otherResources.getDrawable(drawableId);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Couldn't retrieve Resource from package '" + packageName + "'");
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "Couldn't retrieve Resource id " + drawableId);
            }
        } else {
            Log.w(TAG, "No PackageManager. Context=" + context);
        }
        return null;
    }

    /**
     * Returns the cover image url of the given item, or null if the item is null or has no
     * (or an empty) image url.
     */
    public static String getCoverImageUrl(CoverItemProvider item) {
        String imageUrl = item == null ? null : item.getImageUrl();
        // An empty url is normalized to null, so callers need only one check.
        return imageUrl == null || imageUrl.isEmpty() ? null : imageUrl;
    }

    /**
     * DCP has been deprecated and we recommend not to use this method anymore.
     * @param context A context.
     * @throws UnsupportedOperationException always.
     */
    @Deprecated()
    public static List<String> getDisabledAppsForCurrentPfmAndCountry(Context context) {
        throw new UnsupportedOperationException("No longer support " +
                "Utils.getDisabledAppsForCurrentPfmAndCountry because DCP has been deprecated");
    }

    /**
     * This function takes in a list of locales: e.g. [ "en-US", "de", "fr-CA" ].
     * Since we are only interested in the language that these locales represent and _not_ the
     * country.
     * This function generates a list of languages: e.g. [ "English", "German", "French" ]
     *
     * If any of the locales represent the same language (ignoring country), those duplicates
     * will be filtered out.
     *
     * @return the list of display languages.
     */
    public static List<String> getDisplayLanguages(List<String> locales) {
        List<String> languages;

        languages = new ArrayList<String>();
        for (int idx = 0; idx < locales.size(); idx++) {
            String languageCode = locales.get(idx);

            if (languageCode.contains("-")) {
                int dashPos = languageCode.indexOf("-");
                // Only the part before the first dash is kept, so "fr-CA" becomes "fr".
                languageCode = languageCode.substring(0, dashPos);
            }

            Locale langLocale = new Locale(languageCode);
            String languageCodeDisplayName = langLocale.getDisplayLanguage();

            // getDisplayLanguage returns the code itself when it knows no name for it, and such
            // entries are dropped. Duplicates are detected by display name, in the default locale,
            // keeping first-occurrence order. For example, ["en-US", "en-GB", "de"] gives
            // [English, German] in an English locale.
            if (!languageCodeDisplayName.equalsIgnoreCase(languageCode)) {
                if (!languages.contains(languageCodeDisplayName)) {
                    languages.add(languageCodeDisplayName);
                }
            }
        }

        return languages;
    }

    /** Copies the human readable length of the video into the given {@code StringBuilder}
     *
     * @param sb Buffer to store the duration string in convenient hours:min format
     * @param duration Duration in minutes to convert
     * @param context A context
     */
    public static boolean getDurationString(StringBuilder sb, int duration, Context context) {
        // Minutes are converted to seconds and seconds are never shown. For example, 90 becomes
        // 5400 seconds and prints as 1 hour 30 minutes.
        return getDurationString(sb, duration * 60, context, false);
    }

    /** Copies the human readable length of the video into the given {@code StringBuilder}
     *
     * @param sb Buffer to store the duration string in convenient hours:min:secs format
     * @param duration Duration in seconds to convert
     * @param context A context
     * @return true if the duration string was appended or already exists in the StringBuilder
     */
    public static boolean getDurationString(StringBuilder sb, int duration,
            Context context, boolean includeSeconds) {
        if (duration > 0) {
            // Example: 3725 seconds gives totalMinutes 62, hours 1, min 2 and sec 5. Minutes are
            // shown whenever hours are, even at 0. Separators are added whenever sb is non-empty,
            // including text it held before the call. For 1 to 59 seconds without includeSeconds
            // nothing is appended, yet true is returned. A duration of 0 or less appends nothing
            // and returns false.
            int totalMinutes = duration / 60;
            int hours = totalMinutes / 60;
            int min = totalMinutes % 60;
            if (hours > 0) {
                sb.append(hours);
                sb.append(context.getString(R.string.runtime_value_hour_short));
            }
            if (min > 0 || hours > 0) {
                if (sb.length() > 0) {
                    sb.append(context.getString(R.string.runtime_value_whitespace));
                }
                sb.append(min);
                sb.append(context.getString(R.string.runtime_value_min_short));
            }
            if (includeSeconds) {
                int sec = duration % 60;
                if (sb.length() > 0) {
                    sb.append(context.getString(R.string.runtime_value_whitespace));
                }
                sb.append(sec);
                sb.append(context.getString(R.string.runtime_value_sec_short));
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches the value of the given @code{Future}. If the @code{Future} throws an exception of
     * any kind, @code{null} will be returned.
     *
     * @param future the @code{Future} to look up
     * @return the value of the @code{Future}, or @code{null} if there was an error.
     */
    public static <T> T getFromFuture(Future<T> future) {
        try {
            // Waits at most FUTURE_TIMEOUT_MS (5000 ms). A future whose value is null looks the
            // same as a failure, and a timed-out future is not cancelled here.
            return future.get(FUTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            UnhandledException.onException(TAG, e);
            return null;
        }
    }

    /**
     * Returns the identifier of the item's cover image in the size that params ask for, or null
     * when the item has no image or no image manager is set up.
     */
    public static IFileIdentifier getFileIdentifier(CoverItemProvider item, ImageManager.UrlParams params) {
        ImageManager imageManager = ImageManager.getInstance();
        return imageManager == null ? null : imageManager.getImageId(getCoverImageUrl(item), params);
    }

    /**
     * Helper method to inflate a {@link ViewStub} if necessary, and return the corresponding
     * View. When the reference is null, inflate and return an instance of the view.
     * Otherwise, just return the reference passed.
     *
     * @param viewStub If view is null, viewStub is inflated into a View.
     * @param view if null, this method will inflate viewStub
     * @return view parameter or the inflated view represented by viewStub param
     */
    public static View getInflatedStub(ViewStub viewStub, View view) {
        View retVal = view;
        // Callers must pass back the view returned earlier, because a second inflate of the same
        // stub fails.
        if (retVal == null && viewStub != null) {
            retVal = viewStub.inflate();
        }
        return retVal;
    }

    /**
     * Return a localized date string for the given date using android.text.format.DateFormat.
     *
     * @param date a date value that will be formatted
     * @return a localized string representation of the given date
     */
    public static String  getLocalDateString(Date date) {
        // The skeleton only names the fields; getBestDateTimePattern orders and punctuates them
        // for the default locale.
        String bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), EPISODE_AIR_DATE_FORMAT);
        return DateFormat.format(bestPattern,date).toString();
    }

    /**
     * Passing a {@code String}, this returns another @code{String} consisting only
     * of any digits (0-9) from the original.
     */
    public static String getOnlyDigits(String input) {
        // Every run of non-digits is removed, so "(555) 123-4567" becomes "5551234567". Input with
        // no digits gives "", and null gives null.
        return (input != null) ? ANY_BUT_DIGITS.matcher(input).replaceAll("") : null;
    }

    /**
     * Extracts a custom size suffix from a filepath.
     *
     * @param filepath the filepath to parse
     * @return the custom size suffix -- the last period to the end of the file
     *
     * @see #getSuffix(String, int)
     */
    public static String getSuffix(String filepath) {
        return getSuffix(filepath, Integer.MAX_VALUE);
    }

    /**
     * Extracts a custom size suffix from a filepath.
     *
     * @param filepath the filepath to parse
     * @param max max characters in suffix
     * @return the custom size suffix -- the last period to the end of the file
     * OR the last period to the end after the last / OR empty String if nothing found
     */
    public static String getSuffix(String filepath, int max) {
        int folders = filepath.lastIndexOf('/');
        int offset = filepath.lastIndexOf('.');
        // Returns "" when there is no dot, no slash, or the last dot comes before the last slash.
        // A bare name such as "b.jpg" therefore gives "". Taking the minimum before adding offset
        // keeps a max of Integer.MAX_VALUE from overflowing. Example: "a/b.jpeg" has offset 3 and
        // length 8; with max 3 the end is min(5, 3) + 3 = 6, giving ".jp", so the dot counts
        // toward max.
        return (offset == -1 || folders == -1 || folders >= offset) ? "" :
                filepath.substring(offset, Math.min(filepath.length() - offset, max) + offset);
    }

    /**  Returns {@code true} if the user's preferred marketplace is a European marketplace. */
    public static boolean isEUMarketPlace() {
        boolean found = false;
        // Reads the location without defaults. When no PFM has been accepted yet, this is null and
        // the method returns false. UserLocationManager.init must have run first.
        String pfm = UserLocationManager.getInstance().getUserLocation().getPreferredMarketplace();

        for (String market : AmazonMarketplace.EUROPE) {
            if (market.equalsIgnoreCase(pfm)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Log tag length cannot be more than 23 characters and Log.isLoggable will throw an exception
     * if this is the case. Use this method instead if you only want to check if a tag is loggable
     * so that you can avoid throwing an exception.
     */
    public static boolean isSafeLoggable(final String fullTag, final int level) {
        final String safeTag;
        // Tags of 23 characters or more are cut to their first 23; at exactly 23 the cut changes
        // nothing. This is the same limit as safeTag.
        if (fullTag.length() >= 23) {
            safeTag = fullTag.substring(0, 23);
        } else {
            safeTag = fullTag;
        }

        return Log.isLoggable(safeTag, level);
    }

    /**
     * This method checks to see if the current OS image is a user build or other build.
     * @return true if build.type = user false if not
     */
    public static boolean isUserBuild() {
        // Compares with the exact build type string, so any other type, such as eng or userdebug,
        // gives false.
        return Build.TYPE.equals("user");
    }

    /**
     * Checks if the view is within the bounds of the current screen.
     * @param view
     * @return true if the view is within screen bounds
     */
    public static boolean isViewWithinScreenBounds(View view) {
        int[] viewCoords = new int[]{-1, -1};
        view.getLocationOnScreen(viewCoords);
        int viewLeftX = viewCoords[0];
        int viewRightX = viewCoords[0] + view.getWidth();
        int viewTopY = viewCoords[1];
        int viewBottomY = viewCoords[1] + view.getHeight();

        Context context = view.getContext();
        if (context == null) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        // True for any overlap, even partial, and a view touching a screen edge counts as within.
        // On-screen coordinates are compared with the default display size.
        return !(  viewRightX  < 0 ||
                viewLeftX   > screenSize.x ||
                viewBottomY < 0 ||
                viewTopY    > screenSize.y);
    }

    public static Collection<File> listFiles(
            File directory,
            IOFileFilter fileFilter,
            IOFileFilter dirFilter) {
        Collection<File> fileCollection = null;
        try {
            // On IllegalArgumentException an empty list is returned, so callers cannot tell an
            // error from an empty result.
            fileCollection = FileUtils.listFiles(directory, fileFilter, dirFilter);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Encounter Exception while listing files for directory " + e);
            // In case of exception return empty list
            fileCollection = new ArrayList<File>();
        }

        return fileCollection;
    }

    /**
     * Dump the whole Cursor to the logcat.
     *
     * @param priority the Log priority (e.g. Log.DEBUG)
     * @param tag logcat tag
     * @param c the Cursor to log.  It is assumed that the cursor is already properly positioned.
     * @see #sTypeToString
     */
    public static void logCursor(int priority, String tag, Cursor c) {
        final int columnCount = c.getColumnCount();
        Log.println(priority, tag, "Cursor at position " + c.getPosition() + " (" + columnCount + " columns)");
        Log.println(priority, tag, "BEGIN");
        for (int i = 0; i < columnCount; i++) {
            int type = c.getType(i);
            // Cursor.getType returns FIELD_TYPE_NULL through FIELD_TYPE_BLOB, 0 to 4, which index
            // sTypeToString directly in that order.
            Log.println(priority, tag, "-- " + c.getColumnName(i) + ": ("
                    + sTypeToString[c.getType(i)] + ") " +
                    (type == Cursor.FIELD_TYPE_NULL ? "null" : c.getString(i)));
        }
        Log.println(priority, tag, "END");
    }

    /**
     * Creates a month/year String representation of two integers. e.g.
     *   {@code monthYearString(3, 1999)} returns 03/99}.
     *
     *  <p><b>NOTE:</b> it does limited formating; if you pass an invalid month or year,
     *     it will create the resulting String any ways
     */
    public static String monthYearString(int month, int year) {
        // Month 3 with year 1999 gives shortYear 99 and "03/99". Year 2005 gives shortYear 5,
        // padded to "05".
        final int shortYear = year % 100;
        return ((month < 10 ? "0" : "") + month)   // month number
                + "/"
                + (((shortYear < 10) ? "0" : "") + shortYear);   // last two digits of year
    }

    /**
     * Divides the given @code{List} into sub-lists of some fixed partitionSize. The last
     * partition will be shorter if the given @code{List} has an uneven number of elements.
     *
     * <p>Keep in mind that this returns a List of Lists, which themselves are views to the
     *   elements of the original list.</p>
     *
     * <p>If either parameters are invalid (inList is @code{null} or partitionSize is <= 0),
     *   @code{null} is returned.</p>
     *
     *   <p>Note that if inList is empty, you will get an empty list back.</p>
     * @param inList the list to chunk up into partitions
     * @param partitionSize size of each list (except, of course, the last one, which may contain
     *     less elements)
     * @return the original list divided into lists of size @code{partitionSize},
     *     or @code{null} if an invalid parameter is provided.
     */
    public static <T> List<List<T>> partitionList(List<T> inList, int partitionSize) {
        final List<List<T>> ret;
        if (inList != null && partitionSize > 0) {
            final int size = inList.size();
            final int partitions = size / partitionSize;
            final int remainder = size % partitionSize;

            // Example: 7 elements with partitionSize 3 give partitions 2 and remainder 1, so the
            // sublists are [0,3), [3,6) and [6,7). They are views of inList, so structurally
            // modifying inList afterwards invalidates them.
            ret = new ArrayList<List<T>>(partitions + (remainder > 0 ? 1 : 0));
            for (int partition = 0; partition < partitions; partition++) {
                final int start = partition * partitionSize;
                ret.add(inList.subList(start, start + partitionSize));
            }
            if (remainder > 0) {
                final int start = size - remainder;
                ret.add(inList.subList(start, start + remainder));
            }
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Indicates whether the specified tag is of a proper length or we have to trim it.
     *
     * @param tag the tag to check for trimming
     * @return tag if the tag is of proper length, otherwise a trimmed tag if the tag would have
     *      exceeded 23 chars
     */
    public static String safeTag(String tag) {
        if (tag.length() > 23) {
            return tag.substring(0, 23);
        } else {
            return tag;
        }
    }

    /**
     * Writes rows of data out to a CSV file.
     * @param context      Context used to open the file
     * @param filename     Filename to save into
     * @param columnHeads  CSV column headers for the table
     * @param rowsData     Items to write, one row each
     * @param dataProvider Converts an item into its row values; null rows are skipped
     */
    public static <RowDataType> void saveCsvFile(Context context,
            String filename, String [] columnHeads,
            Iterable<RowDataType> rowsData, RowDataProvider<RowDataType> dataProvider)
                throws IOException {

        PrintStream out = null;
        FileOutputStream fos = null;

        try {
            // Mode 0 is Context.MODE_PRIVATE: the file lives in the app's private directory, and
            // an existing file of that name is replaced.
            fos = context.openFileOutput(filename, 0);
            out = new PrintStream(fos);

            StringBuffer builder = new StringBuffer();
            writeCsvData(builder, columnHeads);
            out.println(builder);
            // The header row is always written, even when rowsData is empty.
            for (RowDataType rowData : rowsData) {
                String[] row = dataProvider.getRowData(rowData);
                if (row != null) {
                    builder = new StringBuffer();
                    writeCsvData(builder, row);
                    out.println(builder);
                }
            }

            out.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Helper method for setting loading text. The text is built from the loading_with_title
     * string, with the title shown in a bold italic typeface.
     *
     * @param tv TextView to insert loading text string into.
     * @param title English title to insert into loading text string.
     */
    public static void setLoadingText(TextView tv, String title) {
        Context context = tv.getContext();
        String text = context.getString(R.string.loading_with_title, title);
        int start = title != null ? text.lastIndexOf(title) : -1;

        // With a null title, or one the formatted text doesn't contain, the text is set without
        // any span. Otherwise the span covers the last occurrence of title.
        if (start != -1) {

            SpannableString ss = new SpannableString(text);
            final CustomTypefaceSpan span =
                    CustomTypefaceSpan.getTypefaceSpan(FontUtils.FontType.HelveticaNeueBoldItalic);

            ss.setSpan(span, start, start + title.length(),
                    (Spannable.SPAN_INCLUSIVE_INCLUSIVE));
            tv.setText(ss, TextView.BufferType.SPANNABLE);
        } else {
            tv.setText(text);
        }
    }

    /**
     * Sets the visibility of a view that may still be a ViewStub. This method will inflate the
     * ViewStub if and when necessary, and will always set visibility on an existing view.
     *
     * <p>If the view does not exist yet and is to be GONE, it is not inflated at all.
     *
     * <p>Make sure you keep the result of this function! If you inflate the viewStub then you must
     * grab a reference to the view that it returned! It is very tricky to go back and get this
     * view later!
     *
     * @param viewStub stub to possibly inflate
     * @param stubbedOutView this will already exist, or be null, same as getInflatedStub()
     * @param visibility new visibility to apply to view
     * @return the inflated view
     */
    public static View setStubVisibility(ViewStub viewStub,
            View stubbedOutView, int visibility) {
        if (stubbedOutView != null) {
            // we can set it now
            stubbedOutView.setVisibility(visibility);
            return stubbedOutView;
        } else {
            // A ViewStub can be inflated only once, since it removes itself from the hierarchy,
            // which is why the returned view must be kept. A GONE request with no view yet returns
            // null and leaves the stub uninflated, so a later call can still inflate it.
            if (visibility == View.GONE) {
                // no need to inflate it
                return null;
            } else if (viewStub != null) {
                // inflate and make visible
                stubbedOutView = viewStub.inflate();
                stubbedOutView.setVisibility(visibility);
                return stubbedOutView;
            }

            return null;
        }
    }

    /**
     * Helper method to properly wait on a {@link CountDownLatch}.
     */
    public static void waitForLatch(CountDownLatch latch, int milliseconds) {
        try {
            // A timeout is turned into an IllegalStateException. The catch below passes it, like
            // an interruption, to UnhandledException.onException instead of throwing it from here.
            if (latch.await((long) milliseconds, TimeUnit.MILLISECONDS) == false) {
                throw new IllegalStateException("timed out waiting for latch to count down");
            }
        } catch (Exception e) {
            UnhandledException.onException(TAG, e);
        }
    }

    /**
     * Helper method for {@code saveCsvFile} that appends a set of comma-separated values to
     * a {@code StringBuffer}.
     * <p/>
     * Values containing ' " ', ',', '\r' or '\n' will be converted into quoted strings
     */
    public static void writeCsvData(StringBuffer builder, String [] values) {
        boolean first = true;
        for (String value : values) {
            if (first) {
                first = false;
            } else {
                // The separator includes a space, so every field after the first starts with a
                // blank.
                builder.append(", ");
            }

            // Convert values into quotes strings as needed
            boolean shouldQuote = (value.indexOf('\"') >= 0) ||
                    (value.indexOf(',') >= 0) ||
                    (value.indexOf('\r') >= 0) ||
                    (value.indexOf('\n') >= 0);
            if (shouldQuote) {
                builder.append("\"");
                // Embedded quotes are doubled, and CR and LF become the two-character escapes \r
                // and \n, so each record stays on one line. Example: a"b,c becomes "a""b,c".
                builder.append(value
                        .replace("\"", "\"\"")
                        .replace("\r", "\\r")
                        .replace("\n", "\\n"));
                builder.append("\"");
            } else {
                builder.append(value);
            }
        }
    }

    /**
     * Returning null from getRowData makes saveCsvFile skip that item.
     */
    public interface RowDataProvider<T> {
        String[] getRowData(T rowItem);
    }
}
