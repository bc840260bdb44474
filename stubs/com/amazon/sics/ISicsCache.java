/*
 * Stand-in for the device's image cache service (SICS): the cache, whose requests are grouped in
 * transactions.
 */
package com.amazon.sics;

import java.io.File;

public interface ISicsCache {
    ISicsImage get(IFileIdentifier id) throws SicsException;

    void startTransaction(String name) throws SicsException;

    void commitTransaction() throws SicsException;

    Config getConfig();

    interface Config {
        /** The folder downloaded images are kept in. */
        File getDlCacheDir();
    }
}
