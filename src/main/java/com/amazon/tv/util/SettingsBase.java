/*
 * Gives subclasses typed getters and setters over one SharedPreferences file whose name and mode
 * come from init, which has to run before any access. The file is opened lazily on first use and
 * cached, and every read and write locks on the SettingsBase class object, so all instances and
 * subclasses share a single lock. Until init supplies a context, getters return the caller's
 * default and setters do nothing; each write that does happen is applied and then reported through
 * the onValueChanged hook.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

/**
 * Simple wrapper that makes SharedPreferences a bit easier to manage. Takes care of persisting your settings
 * when modified, and provides direct member accessors to make updating and retrieving settings easier.
 *
 * To use, simply derive from this class - an example is provied below
 *
 * public class AtvSettings extends SettingsBase {
 *
 *   private static final String KEY1 = "Some Key";
 *   private static final int DEFAULT_VALUE = 100;
 *
 *   public int getTargetKey1() {
 *     return getInt(KEY1, DEFAULT_VALUE);
 *   }
 *
 *   public void setTargetKey1(final int value) {
 *     setInt(KEY1, value);
 *   }
 *
 *   // override the following method to add any additional steps to be taken when a key's value is updated (options
 *   // here include logging, analytics updates,etc)
 *   public void onValueChanged(final String name) {
 *     super.onValueChanged(name);
 *
 *     // add your logic here
 *   }
 * }
 */
public abstract class SettingsBase {
    private static final String TAG = SettingsBase.class.getSimpleName();

    /**
     * Null until init runs; getSharedPreferences treats null as not initialized.
     */
    private Context mContext;

    private String mName;

    private int mMode;

    /**
     * Opened once from mName and mMode and then reused, so calling init again after the first
     * access does not switch to another file.
     */
    private SharedPreferences mPrefs;

    public boolean getBoolean(final String key, final boolean defaultValue) {
        // Only this getter and getString log the missing initialization; the other getters fall
        // back to the default silently.
        if (getSharedPreferences() == null) {
            Log.e(TAG, "getBoolean: missing mPrefs; was init() never called?");
            return defaultValue;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getBoolean(key, defaultValue);
            }
        }
    }

    public float getFloat(final String key, final float defaultValue) {
        if (getSharedPreferences() == null) {
            return defaultValue;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getFloat(key, defaultValue);
            }
        }
    }

    public int getInt(final String key, final int defaultValue) {
        if (getSharedPreferences() == null) {
            return defaultValue;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getInt(key, defaultValue);
            }
        }
    }

    public long getLong(final String key, final long defaultValue) {
        if (getSharedPreferences() == null) {
            return defaultValue;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getLong(key, defaultValue);
            }
        }
    }

    /**
     * Opening happens under the class lock, so concurrent first calls end up sharing one cached
     * SharedPreferences reference.
     */
    public SharedPreferences getSharedPreferences() {
        synchronized (SettingsBase.class) {
            if (mContext == null) {
                Log.e(TAG, "no context was init() never called?");
                return null;
            }

            if (mPrefs == null) {
                mPrefs = mContext.getSharedPreferences(mName, mMode);
            }

            return mPrefs;
        }
    }

    public String getString(final String key, final String defaultValue) {
        if (getSharedPreferences() == null) {
            Log.e(TAG, "getString: missing mPrefs; was init() never called?");
            return defaultValue;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getString(key, defaultValue);
            }
        }
    }

    public Set<String> getStringSet(final String key, final Set<String> defaultValues) {
        if (getSharedPreferences() == null) {
            return defaultValues;
        } else {
            synchronized (SettingsBase.class) {
                return getSharedPreferences().getStringSet(key, defaultValues);
            }
        }
    }

    /**
     * Only stores the values; no file is opened here and no lock is taken.
     */
    public void init(final Context context, final String name, final int mode) {
        mContext = context;
        mName = name;
        mMode = mode;
    }

    /**
     * Does nothing by default; subclasses override it to react to a key that was just written. It
     * runs while the class lock is held, so an override that blocks holds up every other settings
     * access.
     */
    public void onValueChanged(final String name) {
    }

    public void setBoolean(final String key, final boolean value) {
        // Without preferences the write is dropped and onValueChanged is not called.
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this sees the new value.
            getSharedPreferences().edit().putBoolean(key, value).apply();
            onValueChanged(key);
        }
    }

    public void setFloat(final String key, final float value) {
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            getSharedPreferences().edit().putFloat(key, value).apply();
            onValueChanged(key);
        }
    }

    public void setInt(final String key, final int value) {
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            getSharedPreferences().edit().putInt(key, value).apply();
            onValueChanged(key);
        }
    }

    public void setLong(final String key, final long value) {
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            getSharedPreferences().edit().putLong(key, value).apply();
            onValueChanged(key);
        }
    }

    public void setString(final String key, final String value) {
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            getSharedPreferences().edit().putString(key, value).apply();
            onValueChanged(key);
        }
    }

    public void setStringSet(final String key, final Set<String> values) {
        if (getSharedPreferences() == null) {
            return;
        }
        synchronized (SettingsBase.class) {
            getSharedPreferences().edit().putStringSet(key, values).apply();
            onValueChanged(key);
        }
    }
}
