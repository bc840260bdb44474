package com.amazon.tv.jarvisuilibrary;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Class containing utility methods.
 */
public abstract class ViewUtil {
    /**
     * Clips the view to a rounded rectangle using the image corner radius.
     * @param context context used to resolve the corner radius
     * @param view    view whose corners are rounded
     */
    public static void roundViewCorner(final Context context, final View view) {
        // The radius is resolved on every getOutline call, so a configuration change in the
        // dimension takes effect the next time the outline is rebuilt.
        view.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(final View view,
                                           final Outline outline) {
                        final float radius =
                                context.getResources()
                                    .getDimension(R.dimen.image_corner_radius);
                        // Covers the view's current full size. A resize is only reflected once the
                        // outline is recomputed.
                        outline.setRoundRect(
                            0,
                            0,
                            view.getWidth(),
                            view.getHeight(),
                            radius);
                    }
                });
        // Without this the outline only shapes the shadow, and the content is drawn with square
        // corners.
        view.setClipToOutline(true);
    }
}
