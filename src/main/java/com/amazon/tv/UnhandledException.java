package com.amazon.tv;

import android.util.Log;

import com.amazon.tv.util.Utils;

/**
 * Unhandled exceptions should be sent here so they can be handled. They can be loudly logged or allowed to crash the
 * app. The policy is to log unhandled exceptions on user builds and to crash otherwise.
 */
public class UnhandledException
{
    public static final String TAG = "UnhandledException";
    /**
     * Policies for processing unhandled exceptions.
     */
    public enum Policy
    {
        /**
         * Allow the exception to crash the app.
         */
        CRASH,
        /**
         * Loudly log the exception.
         */
        LOG,
        /**
         * Continue whatever the app would normally do in this situation. I.e., do nothing while the app continues.
         */
        CONTINUE
    }

    public static UnhandledException sInstance;
    public final Policy mPolicy;

    public UnhandledException()
    {
        init();

        // The policy is fixed at construction: LOG on user builds, CRASH otherwise. CONTINUE is
        // never chosen here.
        mPolicy = Utils.isUserBuild() ? Policy.LOG : Policy.CRASH;
    }

    /** Call this in exception handlers so the check isn't needed inline. */
    public static void onException(String TAG, Throwable ex)
    {
        // An empty message makes the logged text just "Unhandled exception ".
        onException(TAG, ex, "");
    }

    /** Call this in exception handlers so the check isn't needed inline. */
    public static void onException(String TAG, Throwable ex, String message)
    {
        // The singleton is created lazily on the first reported exception, which fixes the policy
        // for the rest of the process.
        if (sInstance == null)
        {
            sInstance = new UnhandledException();
        }

        switch (sInstance.mPolicy)
        {

            case LOG:
                Log.wtf(TAG, "Unhandled exception " + message, ex);
                break;
            case CRASH:
                // RuntimeExceptions are rethrown unchanged so their type and stack survive.
                // Checked exceptions are wrapped.
                if (ex instanceof RuntimeException)
                {
                    throw (RuntimeException) ex;
                }
                throw new RuntimeException(ex);
            case CONTINUE:
                break;
        }
    }

    /** initialize the singleton, verify that we have not had multiple singletons created */
    public final void init()
    {
        // A second construction throws, so new UnhandledException() succeeds only once per
        // process. After the first exception has been reported, that is always the case.
        if (sInstance != null)
        {
            // making sure that the singleton policy is in use
            final IllegalStateException exception = new IllegalStateException(
                    "More than one UnhandledException singleton defined");
            Log.e(TAG, "More than one UnhandledException singleton defined", exception);
            throw exception;
        }

        sInstance = this;
    }
}
