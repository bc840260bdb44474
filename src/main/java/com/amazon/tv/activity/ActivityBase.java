package com.amazon.tv.activity;

import android.app.Activity;

import com.amazon.tv.util.IDataLoadedListener;

/**
 * Base class for activities that receive data-loaded callbacks.
 */
public abstract class ActivityBase extends Activity implements IDataLoadedListener {
}
