/*
 * Writes bitmap resources out as image files under the "static_assets" folder of the app's cache
 * directory so they can be used by file path. A caller first registers a path with a resource id,
 * then calls load. The first load of a registered image starts a CopyResourceImageTask on the
 * long-lived executor, and loads arriving while it runs only add their callback to the pending set
 * for that path. When the task finishes, onPostExecute marks the image ready and calls each
 * pending callback, and later loads call back at once.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

public class ResourceImageLoader {
    private static final String TAG = ResourceImageLoader.class.getSimpleName();

    private static ResourceImageLoader sInstance;
    private final Context mContext;
    private final String mResourceImageDir;
    private final Executor mExecutor;

    public static class ResourceImageData {
        public int resourceId;
        /**
         * Set only by onPostExecute of a copy task; register always stores a fresh entry with
         * false.
         */
        public boolean ready = false;

        public ResourceImageData(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    private final Map<String, ResourceImageData> mRegisteredImages = new HashMap();
    /**
     * Callbacks waiting on a copy; an entry exists only from the first load of a path until its
     * task's onPostExecute removes it.
     */
    private final Map<String, Set<Callback>> mRequests = new HashMap();

    /**
     * Created lazily on the first call and bound to the application context rather than the
     * caller's context.
     */
    public static ResourceImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceImageLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    private ResourceImageLoader(Context context) {
        mContext = context;
        mResourceImageDir = new File(mContext.getCacheDir(), "static_assets").getPath();
        mExecutor = AsyncTaskManager.getExecutor(TaskType.LONG_LIVED);
    }

    private String getResourceImageDir() {
        return mResourceImageDir;
    }

    public enum State {
        UNREGISTERED, REGISTERED, READY
    }

    public State getImageState(String imagePath) {
        ResourceImageData image = mRegisteredImages.get(imagePath);
        if (image == null) {
            return State.UNREGISTERED;
        } else if (image.ready) {
            return State.READY;
        } else {
            return State.REGISTERED;
        }
    }

    public String getPath(String name) {
        return getPath(name, "");
    }

    /**
     * The suffix is appended without a separator, so getPath("logo", ".png") gives the
     * static_assets path ending in "logo.png".
     */
    public String getPath(String name, String suffix) {
        return mResourceImageDir + File.separator + name + suffix;
    }

    /**
     * Prefix test against the directory path, so any path built by getPath matches.
     */
    public boolean isResourceImage(String path) {
        return path.startsWith(mResourceImageDir);
    }

    /**
     * An unregistered path throws, a registered one waits for the copy, and a ready one calls back
     * synchronously on the caller's thread. The pending set is a HashSet, so the same callback
     * added twice is notified once.
     */
    public void load(String imagePath, Callback callback) {
        State state = getImageState(imagePath);
        if (state == State.UNREGISTERED) {
            throw new RuntimeException("Bad request to ResourceImageLoader.load()");
        } else if (state == State.REGISTERED) {
            Set<Callback> requests = mRequests.get(imagePath);
            if (requests != null) {
                requests.add(callback);
            } else {
                requests = new HashSet();
                requests.add(callback);
                mRequests.put(imagePath, requests);
                // Only the request that creates the pending set starts a task, so one copy runs
                // per path at a time.
                new CopyResourceImageTask(imagePath, mRegisteredImages.get(imagePath).resourceId).executeOnExecutor(mExecutor);
            }
        } else {
            callback.onResourceImageLoaded(imagePath);
        }
    }

    /**
     * A new path, or the same id again, stores a fresh entry that is not ready, so the next load
     * runs the task again, and that task returns early if the file exists. A different id for a
     * registered path is logged and ignored.
     */
    public void register(String imagePath, int resourceId) {
        ResourceImageData resourceImageData = mRegisteredImages.get(imagePath);
        if (resourceImageData == null || resourceImageData.resourceId == resourceId) {
            mRegisteredImages.put(imagePath, new ResourceImageData(resourceId));
        } else {
            Log.e(TAG, "Invalid ResourceImageLoader.register() call.");
        }
    }

    public class CopyResourceImageTask extends AsyncTask<Void, Void, Void> {
        private final String mPath;
        private final int mResourceId;

        public CopyResourceImageTask(String path, int resourceId) {
            mPath = path;
            mResourceId = resourceId;
        }

        private String getFileSuffix(String path) {
            // Takes the text after the last dot of the whole path: "a/b.jpeg" gives "jpeg", and a
            // path with no dot gives "".
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex == -1) {
                return "";
            } else {
                return path.substring(dotIndex+1);
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // An existing file is reused without decoding, and onPostExecute still marks the image
            // ready.
            File file = new File(mPath);
            if (file.isFile()) {
                return null;
            }

            File dir = new File(getResourceImageDir());
            // Only the last directory level is created; if that fails, opening the stream throws
            // FileNotFoundException, an IOException handled below.
            dir.mkdir();

            Resources res = mContext.getResources();
            boolean success = false;
            BufferedOutputStream bos = null;
            try {
                // decodeResource yields null for a resource it cannot decode, which leaves success
                // false.
                Bitmap bitmap = BitmapFactory.decodeResource(res, mResourceId);
                if (bitmap != null) {
                    bos = new BufferedOutputStream(new FileOutputStream(mPath));
                    String fileSuffix = getFileSuffix(mPath);
                    Bitmap.CompressFormat compressFormat;
                    if (fileSuffix.equals("jpg") || fileSuffix.equals("jpeg")) {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    } else {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }
                    // For PNG the quality value has no effect, and success needs compress to
                    // return true and the buffered data to be flushed.
                    if (bitmap.compress(compressFormat, 100, bos)) {
                        bos.flush();
                        success = true;
                    }
                }

            } catch (IOException e) {
                Log.e(TAG, "Caught Exception copying resource image", e);
            } finally {
                IOUtils.closeQuietly(bos);
                // Any failure, including a null bitmap or a false compress, deletes the possibly
                // partial file so that a later run does not take it as finished at the isFile
                // check.
                if (!success) {
                    Log.e(TAG, "Failed to copy resource image.  Deleting");
                    file = new File(mPath);
                    file.delete();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground; the pending set is removed before
            // notifying, so an entry exists only while a copy runs.
            ResourceImageData resourceImageData = mRegisteredImages.get(mPath);
            resourceImageData.ready = true;
            Set<Callback> requests = mRequests.remove(mPath);
            for (Callback callback : requests) {
                callback.onResourceImageLoaded(mPath);
            }
        }
    }

    /**
     * Receives the same file path that was passed to load.
     */
    public static interface Callback {
        public void onResourceImageLoaded(String path);
    }
}
