package com.amazon.tv;

/**
 * What LauncherLibrary.init sets up. Build it with {@link Builder}.
 */
public class LauncherLibraryInitPolicy {
    final boolean mWatchForUltraHDChanges;

    LauncherLibraryInitPolicy(Builder builder) {
        mWatchForUltraHDChanges = builder.mWatchForUltraHDChanges;
    }

    /**
     * The disable calls name parts that this library's init does not set up (anim values, text
     * delimiter, trim, window background), so they leave the policy as it is.
     */
    public static class Builder {
        boolean mWatchForUltraHDChanges;

        public Builder disableInitAnimValues() {
            return this;
        }

        public Builder disableInitTextDelimiter() {
            return this;
        }

        public Builder disableTrim() {
            return this;
        }

        public Builder disableLoadWindowBackground() {
            return this;
        }

        public Builder watchForUltraHDChanges() {
            mWatchForUltraHDChanges = true;
            return this;
        }

        public LauncherLibraryInitPolicy build() {
            return new LauncherLibraryInitPolicy(this);
        }
    }
}
