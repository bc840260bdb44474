/*
 * Describes a query over download metadata: which Field entries to test, plus the values to
 * compare them against. It travels between processes as a Bundle, using DownloadDetails.Field hex
 * keys for the values and the enum names of the chosen fields under a separate
 * "FIELD_NAMES_TO_TEST" list. writeToParcel and the Parcel constructor wrap one Bundle, just as
 * DownloadDetails does. equals and hashCode cover the same fourteen fields, so filters that
 * survive a round trip still compare equal and can be used as hash keys.
 */
package com.amazon.avod.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.sdk.DownloadDetails.Field;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DownloadDetailsFilter implements Parcelable {
  /**
   * A private copy of the caller's collection, so later changes to that collection do not reach
   * the filter; duplicate fields collapse.
   */
  public final Set<Field> mFieldsToTest = new HashSet<>();
  
  public final String mAsin;
  public final String mDirectedId;
  public final String mOwningAppPackageName;
  public final long mDownloadedFileSize;
  public final String mDownloadedFilePath;
  public final DownloadState mDownloadState;
  public final DownloadLocation mDownloadLocation;
  public final long mLastAccessedTime;
  public final double mPercentWatched;
  /**
   * The ASIN, when non-null, plus all aliases in one set.
   */
  public final Set<String> mTitleIdentifiers = new HashSet<>();
  public final String mImageUrl;
  public final String mTitle;
  public final boolean mIsPrime;

  /**
   * fieldsToTest and titleAliases must not be null, because addAll dereferences both.
   */
  public DownloadDetailsFilter(final Collection<Field> fieldsToTest,
                          final String asin,
                          final String directedId,
                          final String owningAppPackageName,
                          final long downloadedFileSize,
                          final String downloadedFilePath,
                          final DownloadState downloadState,
                          final DownloadLocation downloadLocation,
                          final Collection<String> titleAliases,
                          final long lastAccessedTime,
                          final double percentWatched,
                          final String imageUrl,
                          final String title,
                          final boolean isPrime) {
    mFieldsToTest.addAll(fieldsToTest);
    mAsin = asin;
    mDirectedId = directedId;
    mOwningAppPackageName = owningAppPackageName;
    mDownloadedFileSize = downloadedFileSize;
    mDownloadedFilePath = downloadedFilePath;
    mDownloadState = downloadState;
    mDownloadLocation = downloadLocation;
    mLastAccessedTime = lastAccessedTime;
    mPercentWatched = percentWatched;
    // A null ASIN is left out, so the identifier set holds only the aliases.
    if (asin != null) {
      mTitleIdentifiers.add(asin);
    }
    mTitleIdentifiers.addAll(titleAliases);
    mImageUrl = imageUrl;
    mTitle = title;
    mIsPrime = isPrime;
  }

  /**
   * The bundle must contain "FIELD_NAMES_TO_TEST"; otherwise valuesOf gets null and throws. A
   * missing TITLE_IDS list yields an empty raw HashSet, which is why unchecked warnings are
   * suppressed. Example: a filter with ASIN "X" and aliases {"Y"} writes TITLE_IDS as ["X","Y"].
   * On reading, the constructor adds "X" again and the set absorbs the duplicate, leaving
   * {"X","Y"}.
   */
  @SuppressWarnings("unchecked")
  public DownloadDetailsFilter(final Bundle in) {
    this(Field.valuesOf(in.getStringArrayList("FIELD_NAMES_TO_TEST")),
         in.getString(Field.ASIN.getBundleKey()),
         in.getString(Field.DIRECTED_ID.getBundleKey()),
         in.getString(Field.OWNING_APP_PACKAGE_NAME.getBundleKey()),
         in.getLong(DownloadDetails.Field.DOWNLOADED_FILE_SIZE.getBundleKey()),
         in.getString(Field.DOWNLOADED_FILE_PATH.getBundleKey()),
         downloadStateFromString(in.getString(DownloadDetails.Field.DOWNLOAD_STATE.getBundleKey())),
         downloadLocationFromString(
             in.getString(DownloadDetails.Field.DOWNLOAD_LOCATION.getBundleKey())),
         in.containsKey(Field.TITLE_IDS.getBundleKey()) ?
             in.getStringArrayList(Field.TITLE_IDS.getBundleKey())
             : new HashSet(),
         in.getLong(Field.LAST_ACCESSED_TIME.getBundleKey()),
         in.getDouble(Field.PERCENT_WATCHED.getBundleKey()),
         in.getString(Field.IMAGE_URL.getBundleKey()),
         in.getString(Field.TITLE.getBundleKey()),
         in.getBoolean(Field.IS_PRIME.getBundleKey()));
  }
  
  /**
   * Unlike DownloadDetails, an absent name stays null rather than becoming UNKNOWN, so a null
   * state survives a round trip and equals still holds.
   */
  public static DownloadState downloadStateFromString(
      final String downloadStateString) {
    return downloadStateString == null ? null
        : DownloadState.valueOf(downloadStateString);
  }

  public static DownloadLocation downloadLocationFromString(
      final String downloadLocationString) {
    return downloadLocationString == null ? null
        : DownloadLocation.valueOf(downloadLocationString);
  }
  
  /**
   * Uses name() so the matching fromString methods can parse the value back with valueOf.
   */
  public static String stringFromDownloadState(final DownloadState state) {
    return state == null ? null : state.name();
  }

  public static String stringFromDownloadLocation(
      final DownloadLocation downloadLocation) {
    return downloadLocation == null ? null : downloadLocation.name();
  }

  /**
   * Reads the single Bundle written by writeToParcel.
   */
  private DownloadDetailsFilter(final Parcel in) {
    this(in.readBundle());
  }
  
  /**
   * Must keep this exact public static name for Android to unmarshal the class.
   */
  public static final Parcelable.Creator<DownloadDetailsFilter> CREATOR =
      new Parcelable.Creator<DownloadDetailsFilter>() {
            @Override
            public DownloadDetailsFilter createFromParcel(final Parcel in) {
              return new DownloadDetailsFilter(in);
            }
    
            @Override
            public DownloadDetailsFilter[] newArray(final int size) {
              return new DownloadDetailsFilter[size];
            }
          };

  /**
   * Zero means the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Primitive fields are boxed into the overload below, so longs and booleans compare by value.
   * The two sets compare by contents, ignoring order.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DownloadDetailsFilter)) {
      return false;
    }
    
    final DownloadDetailsFilter other = (DownloadDetailsFilter) o;

    // A boxed double uses Double.equals, so two NaN values match, while 0.0 and -0.0 do not.
    return (equals(mFieldsToTest, other.mFieldsToTest))
        && (equals(mAsin, other.mAsin))
        && (equals(mDirectedId, other.mDirectedId))
        && (equals(mOwningAppPackageName, other.mOwningAppPackageName))
        && (equals(mDownloadedFileSize, other.mDownloadedFileSize))
        && (equals(mDownloadedFilePath, other.mDownloadedFilePath))
        && (equals(mDownloadState, other.mDownloadState))
        && (equals(mDownloadLocation, other.mDownloadLocation))
        && (equals(mTitleIdentifiers, other.mTitleIdentifiers))
        && (equals(mLastAccessedTime, other.mLastAccessedTime))
        && (equals(mPercentWatched, other.mPercentWatched))
        && (equals(mImageUrl, other.mImageUrl))
        && (equals(mTitle, other.mTitle))
        && (equals(mIsPrime, other.mIsPrime));
  }

  // Null-safe equality: two nulls are equal
  public final boolean equals(final Object obj1, final Object obj2) {
    // When exactly one argument is null the result is false, whichever side it is on.
    return (obj1 == null && obj2 == null) || ((obj1 != null) && obj1.equals(obj2));
  }

  /**
   * Hashes the same fields that equals compares, after the same boxing, so equal filters always
   * produce equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(mFieldsToTest,
                            mAsin,
                            mDirectedId,
                            mOwningAppPackageName,
                            mDownloadedFileSize,
                            mDownloadedFilePath,
                            mDownloadState,
                            mDownloadLocation,
                            mTitleIdentifiers,
                            mLastAccessedTime,
                            mPercentWatched,
                            mImageUrl,
                            mTitle,
                            mIsPrime);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Puts everything in one Bundle so the Parcel constructor can rebuild the filter through the
    // Bundle constructor.
    final Bundle bundle = new Bundle();
    writeToBundle(bundle);
    dest.writeBundle(bundle);
  }

  public void writeToBundle(final Bundle bundle) {
    // Names follow HashSet iteration order, which is unspecified; the reader turns them back into
    // a set, so order does not matter.
    final ArrayList<String> fieldNames = new ArrayList<>();
    for (final Field field : mFieldsToTest) {
      fieldNames.add(field.name());
    }
    bundle.putStringArrayList("FIELD_NAMES_TO_TEST", fieldNames);
    bundle.putString(Field.ASIN.getBundleKey(), mAsin);
    bundle.putString(Field.DIRECTED_ID.getBundleKey(), mDirectedId);
    bundle.putString(Field.OWNING_APP_PACKAGE_NAME.getBundleKey(), mOwningAppPackageName);
    bundle.putLong(Field.DOWNLOADED_FILE_SIZE.getBundleKey(), mDownloadedFileSize);
    bundle.putString(Field.DOWNLOADED_FILE_PATH.getBundleKey(), mDownloadedFilePath);
    bundle.putString(Field.DOWNLOAD_STATE.getBundleKey(),
                     stringFromDownloadState(mDownloadState));
    bundle.putString(Field.DOWNLOAD_LOCATION.getBundleKey(),
                     stringFromDownloadLocation(mDownloadLocation));
    // Because mTitleIdentifiers already contains the ASIN, the written list includes it as well.
    bundle.putStringArrayList(Field.TITLE_IDS.getBundleKey(),
                              new ArrayList<>(mTitleIdentifiers));
    bundle.putLong(Field.LAST_ACCESSED_TIME.getBundleKey(), mLastAccessedTime);
    bundle.putDouble(Field.PERCENT_WATCHED.getBundleKey(), mPercentWatched);
    bundle.putString(Field.IMAGE_URL.getBundleKey(), mImageUrl);
    bundle.putString(Field.TITLE.getBundleKey(), mTitle);
    bundle.putBoolean(Field.IS_PRIME.getBundleKey(), mIsPrime);
  }
}
