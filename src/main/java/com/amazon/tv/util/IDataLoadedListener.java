/*
 * Callback that is invoked once the primary data has been loaded.
 */
package com.amazon.tv.util;

public interface IDataLoadedListener {
    void primaryDataLoaded();
}
