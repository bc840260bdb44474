/*
 * Stand-in for the device's image cache service (SICS): makes image file identifiers. Two
 * identifiers are equal when name, download name and version are.
 */
package com.amazon.sics;

import java.io.File;
import java.util.Objects;

public final class FileIdentifiers {
    private FileIdentifiers() {
    }

    /** A local file, versioned by its modification time; null when there is no such file. */
    public static IFileIdentifier valueOf(String path) {
        File file = new File(path);
        return file.isFile() ? valueOf(path, path, file.lastModified()) : null;
    }

    public static IFileIdentifier valueOf(String filename, long version) {
        return valueOf(filename, filename, version);
    }

    public static IFileIdentifier valueOf(String filename, String dlFilename, long version) {
        return new Identifier(filename, dlFilename, version);
    }

    private static final class Identifier implements IFileIdentifier {
        private final String mFilename;
        private final String mDlFilename;
        private final long mVersion;

        Identifier(String filename, String dlFilename, long version) {
            mFilename = filename;
            mDlFilename = dlFilename;
            mVersion = version;
        }

        @Override
        public String getFilename() {
            return mFilename;
        }

        @Override
        public String getDlFilename() {
            return mDlFilename;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Identifier)) {
                return false;
            }
            Identifier other = (Identifier) o;
            return mVersion == other.mVersion && Objects.equals(mFilename, other.mFilename)
                    && Objects.equals(mDlFilename, other.mDlFilename);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mFilename, mDlFilename, mVersion);
        }

        @Override
        public String toString() {
            return mFilename;
        }
    }
}
