/*
 * Bundles an application Context, an AivPurchasingFactory and an AmazonProfileManager into final
 * fields set once in the constructor. The fields are package-private, so code in the purchase
 * package reads them directly.
 */
package com.amazon.tv.support.purchase;

import android.content.Context;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.tv.support.common.AivPurchasingFactory;

/**
 * A factory for generating instances of AVODPurchaseHandler.
 */
public final class AVODPurchaseHandlerFactory {

    final Context mContext;

    final AivPurchasingFactory mAivPurchasingFactory;

    final AmazonProfileManager mAmazonProfileManager;

    public AVODPurchaseHandlerFactory(Context context, AivPurchasingFactory aivPurchasingFactory,
        AmazonProfileManager amazonProfileManager) {
        mContext = context;
        mAivPurchasingFactory = aivPurchasingFactory;
        mAmazonProfileManager = amazonProfileManager;
    }
}
