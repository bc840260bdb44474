/*
 * Contract for preloading either a single item or a list page.
 */
package com.amazon.tv.util;

import java.util.List;

public interface ItemPreloader<T> {

    public void preloadItem(T item);

    public void preloadPage(List<T> items);
}
