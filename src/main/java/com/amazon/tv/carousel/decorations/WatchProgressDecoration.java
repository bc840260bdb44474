/*
 * Draws a watch-progress bar: an empty nine-patch across the given rectangle, then a fill
 * nine-patch covering the mProgress fraction of its width. Both images are decoded lazily into
 * statics shared by all instances. freeBitmapsAndDrawables can drop them, and they are reloaded on
 * the next draw. Releasing an instance hands it to a shared pool that is created on the first
 * release.
 */
package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FinitePool;

public final class WatchProgressDecoration extends ViewDecoration {
    private static NinePatchDrawable sBarNinePatch;
    private static NinePatchDrawable sFillNinePatch;
    private static FinitePool<WatchProgressDecoration> sPool;
    private final Context mContext;
    private boolean mIsVisible;
    private float mProgress = 0.0f;

    public WatchProgressDecoration(Context context) {
        this.mContext = context;
        ensureBitmapsAndDrawables(this.mContext);
    }

    @Override
    public final void draw(Canvas canvas, Rect rect) {
        if(rect != null && this.mIsVisible) {
            // Reloads the images if freeBitmapsAndDrawables dropped them after construction.
            ensureBitmapsAndDrawables(this.mContext);
            sBarNinePatch.setBounds(rect);
            sBarNinePatch.draw(canvas);
            // For a rect from 10 to 210 and progress 0.4, the fill ends at 10 + 80 = 90; progress
            // above 1 is clamped to the right edge.
            float progWidth = this.mProgress * ((float) (rect.right - rect.left));
            int right = rect.left + ((int) progWidth);
            if(right > rect.right) {
                right = rect.right;
            }
            // This edits the caller's rectangle; ViewDecorator restores its bounds after each
            // decoration.
            rect.right = right;
            sFillNinePatch.setBounds(rect);
            sFillNinePatch.draw(canvas);
        }
    }

    private static void ensureBitmapsAndDrawables(Context context) {
        if(sBarNinePatch == null) {
            Resources res = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.content_related_progress_bar_empty);
            byte[] ninePatchChunk = bitmap.getNinePatchChunk();
            sBarNinePatch = new NinePatchDrawable(res, bitmap, ninePatchChunk, new Rect(), null);
            bitmap = BitmapFactory.decodeResource(res, R.drawable.content_related_progress_bar_fill);
            ninePatchChunk = bitmap.getNinePatchChunk();
            sFillNinePatch = new NinePatchDrawable(res, bitmap, ninePatchChunk, new Rect(), null);
        }
    }

    public static void freeBitmapsAndDrawables() {
        sBarNinePatch = null;
        sFillNinePatch = null;
    }

    @Override
    public final void release() {
        super.release();
        final Context context = this.mContext;
        if(sPool == null) {
            // The pool's factory captures the context of whichever instance is released first and
            // builds new instances with that context's application context.
            sPool = new FinitePool<>(new FinitePool.Factory() {
                @Override
                public final Object create() {
                    return new WatchProgressDecoration(context.getApplicationContext());
                }
            });
        }
        sPool.release(this);
    }
}
