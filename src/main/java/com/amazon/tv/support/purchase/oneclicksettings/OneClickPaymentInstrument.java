/*
 * Immutable, serializable record of one payment instrument; every field is final and set once in
 * the constructor. Only the expiration date is allowed to be null, and the options fragment's
 * adapter shows no expiration text when it is null or empty.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class OneClickPaymentInstrument implements Serializable {
  public final String mInstrumentId;
  public final String mAddressId;
  public final String mDescription;
  public final String mExpirationDate;
  public final String mName;
  public final String mType;

  /**
   * The nullness annotations document intent but are not checked here, so
   * hasAllMandatoryProperties is the runtime check for missing values.
   */
  public OneClickPaymentInstrument(
      @NonNull final String instrumentId,
      @NonNull final String addressId,
      @NonNull final String description,
      @Nullable final String expirationDate,
      @NonNull final String name,
      @NonNull final String type) {
    mInstrumentId = instrumentId;
    mAddressId = addressId;
    mDescription = description;
    mExpirationDate = expirationDate;
    mName = name;
    mType = type;
  }

  public String getAddressId() {
    return mAddressId;
  }

  public String getDescription() {
    return mDescription;
  }

  @Nullable
  public String getExpirationDate() {
    return mExpirationDate;
  }

  public String getInstrumentId() {
    return mInstrumentId;
  }

  public String getName() {
    return mName;
  }

  /**
   * Returns true if all mandatory fields (e.g. instrumentId, addressId) are not null or empty
   * Returns false otherwise.
   * @return true if object has mandatory fields.
   */
  public boolean hasAllMandatoryProperties() {
    // The expiration date is left out of the check. StringUtils.isEmpty is true for null or "", so
    // a name of "" makes this false, while a name of " " counts as present.
    return !StringUtils.isEmpty(mInstrumentId)
        && !StringUtils.isEmpty(mAddressId)
        && !StringUtils.isEmpty(mDescription)
        && !StringUtils.isEmpty(mName)
        && !StringUtils.isEmpty(mType);
  }
}
