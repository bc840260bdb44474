/*
 * Draws drop shadows beneath a cover, cross-fading between a selected and an unselected shadow by
 * mSelectedAmount and scaling both by mAlpha. The first instance built decodes the three
 * nine-patch images once, on a background executor, and draw later fetches them from the shared
 * futures. mUse2dListShadows picks which pair of images is used. Whether each half draws at all
 * depends on settings flags read once when the class loads.
 */
package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ShadowDecoration extends ViewDecoration {
    private static final String TAG = ShadowDecoration.class.getSimpleName();
    /**
     * Shared by all instances and set by the first constructor, which must run on the main thread.
     */
    private static Future<NinePatchDrawable> sFocusedShadowFuture;
    private static float sFocusedShadowWidth;

    private static Future<NinePatchDrawable> sDefaultShadowFuture;
    private static float sDefaultShadowWidth;
    private static float sDefaultShadowHeight;

    private static Future<NinePatchDrawable> sDefaultHomeShadowFuture;
    private static float sDefaultHomeShadowWidth;
    private static float sDefaultHomeShadowHeight;


    private static final boolean sDraw1DSelected;
    private static final boolean sDraw1DUnselected;
    private static final boolean sDraw2D;
    /**
     * Selects the 2D pairing (default shadow when selected, home shadow when not) instead of the
     * 1D pairing (focused shadow when selected, default shadow when not).
     */
    public boolean mUse2dListShadows = false;
    /**
     * Selection blend from 0 to 1, scaled to 0..255 by getSelectedAlpha.
     */
    public float mSelectedAmount = 0.0f;
    public int mAlpha = 0xFF;
    /**
     * Scratch rectangle reused by draw to grow the cover bounds by a shadow's size without
     * touching the caller's rectangle.
     */
    private final Rect mBounds = new Rect();

    public ShadowDecoration(Context context) {
        if(sFocusedShadowFuture == null) {
            // The null check on the future is only free of races if every first construction
            // happens on one thread, hence the main-thread requirement.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new RuntimeException("Preloading must be triggered from the main thread to prevent race conditions.");
            } else {
                final Resources resources = context.getResources();
                ExecutorService executor = AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED);

                sFocusedShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                    @Override
                    public NinePatchDrawable call() throws Exception {
                        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_browse_focused);
                        return new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    }
                });

                sDefaultShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                    @Override
                    public NinePatchDrawable call() throws Exception {
                        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_browse);
                        return new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    }
                });

                sDefaultHomeShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                    @Override
                    public NinePatchDrawable call() throws Exception {
                        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_home);
                        return new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    }
                });
            }
        }

        // Every constructor re-reads these dimensions, so the values from the last context used
        // are kept.
        Resources res = context.getResources();
        sFocusedShadowWidth = res.getDimension(R.dimen.cover_focused_drop_shadow_width);

        sDefaultShadowWidth = res.getDimension(R.dimen.cover_default_drop_shadow_width);
        sDefaultShadowHeight = res.getDimension(R.dimen.cover_default_drop_shadow_height);

        sDefaultHomeShadowWidth = res.getDimension(R.dimen.cover_default_home_drop_shadow_width);
        sDefaultHomeShadowHeight = res.getDimension(R.dimen.cover_default_home_drop_shadow_height);
    }

    public final int getSelectedAlpha() {
        // Truncates, so 0.5 gives 127.
        return (int) (mSelectedAmount*255);
    }

    static {
        sDraw1DSelected = LauncherLibrarySettings.getInstance().getDrawSelectedShadowDecorations1D();
        sDraw1DUnselected = LauncherLibrarySettings.getInstance().getDrawShadowDecorations();
        sDraw2D = LauncherLibrarySettings.getInstance().getDrawShadowDecorations();
    }

    @Override
    public final void draw(Canvas canvas, Rect bounds) {
        if(bounds == null) { return; }
        mBounds.set(bounds);
        // An mAlpha of 0 or less draws nothing.
        if(mAlpha < 1.0f) {
            return;
        }

        // Worked example: mAlpha 255 and mSelectedAmount 0.5 give alphaMult 1.0 and selectedAlpha
        // 127, so the selected shadow draws at 127 and the unselected one at 128. At 0 only the
        // unselected shadow draws, and at 255 only the selected one.
        float alphaMult = (float) this.mAlpha / 255.0f;
        int selectedAlpha = getSelectedAlpha();

        NinePatchDrawable defaultShadow = Utils.getFromFuture(sDefaultShadowFuture);
        if(mUse2dListShadows) {
            if(sDraw2D && selectedAlpha >= 1.0f) {
                // Each shadow extends right and down past the cover by its own dimension, so
                // mBounds must be restored before the next shadow grows it.
                mBounds.right += sDefaultShadowWidth;
                mBounds.bottom += sDefaultShadowHeight;
                defaultShadow.setBounds(mBounds);
                defaultShadow.setAlpha((int) (alphaMult*selectedAlpha));
                defaultShadow.draw(canvas);
                mBounds.set(bounds);
            }
            if(sDraw2D && selectedAlpha <= 254) {
                mBounds.right += sDefaultHomeShadowWidth;
                mBounds.bottom += sDefaultHomeShadowHeight;
                NinePatchDrawable defaultHomeShadow = Utils.getFromFuture(sDefaultHomeShadowFuture);
                defaultHomeShadow.setBounds(mBounds);
                defaultHomeShadow.setAlpha((int) (alphaMult*(255-selectedAlpha)));
                defaultHomeShadow.draw(canvas);
            }
        } else {
            if(sDraw1DSelected && selectedAlpha >= 1.0f) {
                NinePatchDrawable focusedShadow = Utils.getFromFuture(sFocusedShadowFuture);
                // The focused shadow takes the canvas clip bounds instead of the cover bounds, so
                // mBounds stays untouched and needs no reset before the unselected shadow.
                canvas.getClipBounds(focusedShadow.getBounds());
                focusedShadow.setAlpha((int) (alphaMult*selectedAlpha));
                focusedShadow.draw(canvas);
            }
            if(sDraw1DUnselected && selectedAlpha <= 254) {
                mBounds.right += sDefaultShadowWidth;
                mBounds.bottom += sDefaultShadowHeight;
                defaultShadow.setBounds(mBounds);
                defaultShadow.setAlpha((int) (alphaMult*(255-selectedAlpha)));
                defaultShadow.draw(canvas);
            }
        }
    }
}
