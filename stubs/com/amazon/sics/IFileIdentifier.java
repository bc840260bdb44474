/*
 * Stand-in for the device's image cache service (SICS): the identifier of one image file.
 */
package com.amazon.sics;

public interface IFileIdentifier {
    /** The image's source: a local path, a resource path or a URL. */
    String getFilename();

    /** Where the cache keeps the downloaded file. */
    String getDlFilename();
}
