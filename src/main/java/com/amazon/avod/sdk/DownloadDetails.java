/*
 * Carries the metadata of one download and moves it between processes as an Android Bundle. Each
 * value sits under a short hex key taken from the nested Field enum. writeToParcel fills a fresh
 * Bundle through writeToBundle and writes it as one parcel entry; the Parcel constructor reads
 * that Bundle back and hands it to the Bundle constructor, which rebuilds every field. Reading and
 * writing must therefore use the same keys and value types. The static converters turn enum states
 * and locations into their names and back, and map an absent name to UNKNOWN.
 */
package com.amazon.avod.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadDetails implements Parcelable {
  public final String mAsin;
  public final String mDirectedId;
  public final String mDownloadedFilePath;
  public final DownloadLocation mDownloadLocation;
  public final DownloadState mDownloadState;
  public final double mPercentWatched;
  public final long mDownloadedFileSize;
  public final long mLastAccessedTime;
  public final String mOwningAppPackageName;
  public final boolean mIsUnlimited;
  /**
   * Holds the set passed to the constructor; writeToBundle copies it into a list, so it must not
   * be null when the object is written.
   */
  public final Set<String> mTitleAliases;
  public final String mImageUrl;
  public final String mTitle;
  public final boolean mIsPrime;
  public final int mDownloadProgress;
  public final int mErrorCode;
  
  /**
   * Stores each argument as given with no checks, so strings, the state and the location may be
   * null here.
   */
  public DownloadDetails(final String asin,
                         final String directedId,
                         final String owningAppPackageName,
                         final long downloadedFileSize,
                         final String downloadedFilePath,
                         final DownloadState downloadState,
                         final DownloadLocation downloadLocation,
                         final boolean isUnlimited,
                         Set<String> titleAliases,
                         final long lastAccessedTime,
                         final double percentWatched,
                         final String imageUrl,
                         final String title,
                         final boolean isPrime,
                         final int downloadProgress,
                         final int errorCode) {
    mAsin = asin;
    mDirectedId = directedId;
    mOwningAppPackageName = owningAppPackageName;
    mDownloadedFileSize = downloadedFileSize;
    mDownloadedFilePath = downloadedFilePath;
    mDownloadState = downloadState;
    mDownloadLocation = downloadLocation;
    mIsUnlimited = isUnlimited;
    mTitleAliases = titleAliases;

    mLastAccessedTime = lastAccessedTime;
    mPercentWatched = percentWatched;
    mImageUrl = imageUrl;
    mTitle = title;
    mIsPrime = isPrime;
    mDownloadProgress = downloadProgress;
    mErrorCode = errorCode;
  }
  
  /**
   * Absent keys fall back to Bundle defaults: null for strings, 0 for longs, ints and doubles,
   * false for booleans. Absent state or location strings become UNKNOWN.
   */
  @SuppressWarnings("unchecked")
  public DownloadDetails(final Bundle bundle) {
    // Argument order must match the field constructor's parameter order; two adjacent Strings or
    // longs in the wrong place would compile and silently swap values.
    this(bundle.getString(Field.ASIN.getBundleKey()),
         bundle.getString(Field.DIRECTED_ID.getBundleKey()),
         bundle.getString(Field.OWNING_APP_PACKAGE_NAME.getBundleKey()),
         bundle.getLong(Field.DOWNLOADED_FILE_SIZE.getBundleKey()),
         bundle.getString(Field.DOWNLOADED_FILE_PATH.getBundleKey()),
         downloadStateFromString(bundle.getString(Field.DOWNLOAD_STATE.getBundleKey())),
         downloadLocationFromString(bundle.getString(Field.DOWNLOAD_LOCATION.getBundleKey())),
         bundle.containsKey(Field.IS_UNLIMITED.getBundleKey())
             ? bundle.getBoolean(Field.IS_UNLIMITED.getBundleKey()) : false,
         // Without stored title IDs, the ASIN is the only known identifier
         bundle.containsKey(Field.TITLE_IDS.getBundleKey()) ?
             new HashSet<>(bundle.getStringArrayList(Field.TITLE_IDS.getBundleKey()))
             : new HashSet<>(Arrays.asList(bundle.getString(Field.ASIN.getBundleKey()))),
         bundle.getLong(Field.LAST_ACCESSED_TIME.getBundleKey()),
         bundle.getDouble(Field.PERCENT_WATCHED.getBundleKey()),
         bundle.getString(Field.IMAGE_URL.getBundleKey()),
         bundle.getString(Field.TITLE.getBundleKey()),
         bundle.getBoolean(Field.IS_PRIME.getBundleKey()),
         bundle.getInt(Field.DOWNLOAD_PROGRESS.getBundleKey()),
         bundle.getInt(Field.ERROR_CODE.getBundleKey()));
  }
  
  /**
   * Expects exactly the single Bundle that writeToParcel writes, with nothing before or after it.
   */
  private DownloadDetails(final Parcel in) {
    this(in.readBundle());
  }

  /**
   * Android looks up a static field with this exact name to rebuild instances from a Parcel, so it
   * must stay public, static and named CREATOR.
   */
  public static final Parcelable.Creator<DownloadDetails> CREATOR =
      new Parcelable.Creator<DownloadDetails>() {
        @Override
        public DownloadDetails createFromParcel(final Parcel in) {
          return new DownloadDetails(in);
        }

        @Override
        public DownloadDetails[] newArray(final int size) {
          return new DownloadDetails[size];
        }
      };

  /**
   * Zero means the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    final Bundle bundle = new Bundle();
    writeToBundle(bundle);
    dest.writeBundle(bundle);
  }
  
  /**
   * Writes every field, including IS_UNLIMITED and TITLE_IDS, so the containsKey fallbacks in the
   * Bundle constructor only matter for bundles built elsewhere. A null state is written as null
   * and read back as UNKNOWN, so null does not survive a round trip.
   */
  public void writeToBundle(final Bundle bundle) {
    bundle.putString(Field.ASIN.getBundleKey(), mAsin);
    bundle.putString(Field.DIRECTED_ID.getBundleKey(), mDirectedId);
    bundle.putString(Field.OWNING_APP_PACKAGE_NAME.getBundleKey(), mOwningAppPackageName);
    bundle.putLong(Field.DOWNLOADED_FILE_SIZE.getBundleKey(), mDownloadedFileSize);
    bundle.putString(Field.DOWNLOADED_FILE_PATH.getBundleKey(), mDownloadedFilePath);
    bundle.putString(Field.DOWNLOAD_STATE.getBundleKey(),
                     stringFromDownloadState(mDownloadState));
    bundle.putString(Field.DOWNLOAD_LOCATION.getBundleKey(),
                     stringFromDownloadLocation(mDownloadLocation));
    bundle.putBoolean(Field.IS_UNLIMITED.getBundleKey(), mIsUnlimited);
    bundle.putStringArrayList(Field.TITLE_IDS.getBundleKey(),
                              new ArrayList<>(mTitleAliases));
    bundle.putLong(Field.LAST_ACCESSED_TIME.getBundleKey(), mLastAccessedTime);
    bundle.putDouble(Field.PERCENT_WATCHED.getBundleKey(), mPercentWatched);
    bundle.putString(Field.IMAGE_URL.getBundleKey(), mImageUrl);
    bundle.putString(Field.TITLE.getBundleKey(), mTitle);
    bundle.putBoolean(Field.IS_PRIME.getBundleKey(), mIsPrime);
    bundle.putInt(Field.DOWNLOAD_PROGRESS.getBundleKey(), mDownloadProgress);
    bundle.putInt(Field.ERROR_CODE.getBundleKey(), mErrorCode);
  }

  /**
   * An unrecognised non-null name makes Enum.valueOf throw IllegalArgumentException; only null is
   * mapped to UNKNOWN.
   */
  public static DownloadLocation downloadLocationFromString(
      final String downloadLocationString) {
    return downloadLocationString == null ? DownloadLocation.UNKNOWN
        : DownloadLocation.valueOf(downloadLocationString);
  }

  public static DownloadState downloadStateFromString(
      final String downloadStateString) {
    return downloadStateString == null ? DownloadState.UNKNOWN
        : DownloadState.valueOf(downloadStateString);
  }
  
  /**
   * Uses name(), not mSdkState, so SD_CARD is stored as "SD_CARD" and valueOf can read it back;
   * writing "SDCARD" would make the reader throw.
   */
  public static String stringFromDownloadState(final DownloadState state) {
    return state == null ? null : state.name();
  }

  public static String stringFromDownloadLocation(
      final DownloadLocation downloadLocation) {
    return downloadLocation == null ? null : downloadLocation.name();
  }

  /**
   * All fields that can be held within a {@link DownloadDetails} object and their {@code Bundle}
   * key mapping
   */
  public enum Field {
    /**
     * Each key becomes its lowercase hex string: ASIN is "0", PERCENT_WATCHED (0xa) is "a",
     * ERROR_CODE (0xf) is "f". Both this class and DownloadDetailsFilter read and write under
     * these keys, so values must stay unique and must not change once bundles are exchanged.
     */
    ASIN(0x0),
    DIRECTED_ID(0x1),
    OWNING_APP_PACKAGE_NAME(0x2),
    DOWNLOADED_FILE_SIZE(0x3),
    DOWNLOADED_FILE_PATH(0x4),
    DOWNLOAD_STATE(0x5),
    DOWNLOAD_LOCATION(0x6),
    IS_UNLIMITED(0x7),
    TITLE_IDS(0x8),
    LAST_ACCESSED_TIME(0x9),
    PERCENT_WATCHED(0xa),
    IMAGE_URL(0xb),
    TITLE(0xc),
    IS_PRIME(0xd),
    DOWNLOAD_PROGRESS(0xe),
    ERROR_CODE(0xf);

    public final int mBundleKey;

    Field(final int bundleKey) {
      mBundleKey = bundleKey;
    }

    /**
     * @return The hexadecimal &lt;String&gt; key that this field maps to.
     */
    public String getBundleKey() {
      // No zero padding is added, so a value of 0x10 would yield "10".
      return Integer.toHexString(mBundleKey);
    }

    /**
     * Returns a list of {@link Field} that correspond to the list of enum names that it
     * receives
     *
     * @param fieldNames
     *            list of enum names to get the corresponding {@link Field} for.
     * @return The list of {@link Field} values that map to the given enum names.
     */
    public static List<Field> valuesOf(final List<String> fieldNames) {
      // Keeps the input order and any duplicates; a name that is not a constant makes
      // Field.valueOf throw IllegalArgumentException, and a null list throws NullPointerException
      // in the loop.
      final List<Field> fields = new ArrayList<>();
      for (final String name : fieldNames) {
        fields.add(Field.valueOf(name));
      }
      return fields;
    }
  }
}
