/*
 * Implements the SDK's ConnectionListener while keeping a reference to the
 * AVODPurchaseHandlerFactory it was built for.
 */
package com.amazon.tv.support.purchase;

import com.amazon.avod.sdk.ConnectionListener;

final class FactoryConnectionListener implements ConnectionListener {

    final AVODPurchaseHandlerFactory factory;

    FactoryConnectionListener(AVODPurchaseHandlerFactory factory) {

        this.factory = factory;
    }
}
