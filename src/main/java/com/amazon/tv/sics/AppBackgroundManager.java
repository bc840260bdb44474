/*
 * Loads one app-wide background drawable and paints it onto window decor views. The first
 * registerResourceImages call starts the load. The drawable is read on a background executor into
 * a shared static. onPostExecute then runs on the main thread, applies it to every manager in the
 * waiting list and empties that list. This static state is shared by every instance.
 */
package com.amazon.tv.sics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Window;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;

import java.util.ArrayList;
import java.util.List;

public class AppBackgroundManager {
    static Drawable sAppBackgroundDrawable;
    private static boolean sEnabled = false;
    /**
     * Managers queued here are updated and then dropped when the load finishes.
     */
    private static final List<AppBackgroundManager> sManagersAwaitingAppBackgroundImageLoad = new ArrayList<>();
    private Window mWindow;

    // Loads the shared background drawable off the main thread, then applies it to waiting managers.
    static class BackgroundLoadTask extends AsyncTask {
        private final Context mContext;

        BackgroundLoadTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Resources resources = this.mContext.getResources();
            LauncherLibrarySettings.getInstance();
            AppBackgroundManager.sAppBackgroundDrawable = resources.getDrawable(LauncherLibrarySettings.getBackgroundResourceId());
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            int size = AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.size();
            for (int i = 0; i < size; i++) {
                AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.get(i).updateBackground();
            }
            AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.clear();
        }
    }

    public static void registerResourceImages(Context context) {
        // sEnabled stays true after the first call, so later calls never start a second load.
        if (!sEnabled) {
            sEnabled = true;
            AsyncTask asyncTask = new BackgroundLoadTask(context);
            asyncTask.executeOnExecutor(AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED), new Void[0]);
        }
    }

    protected final void setBackground(Drawable background) {
        if (this.mWindow != null) {
            this.mWindow.getDecorView().setBackground(background);
        }
    }

    protected void updateBackground() {
        // Until the load completes the drawable is null, so the window keeps its current
        // background.
        if (sAppBackgroundDrawable != null) {
            setBackground(sAppBackgroundDrawable);
        }
    }
}
