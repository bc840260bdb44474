/*
 * Paints a card's focus effect onto its canvas. The effect is a gradient-stroked rounded border
 * whose opacity grows with the selection level, and while clicked also with the click level.
 * Around the view it adds a shadow drawable at full selection opacity. A click also scales the
 * view itself down and pulls the border inward. The border gradient is cached and rebuilt only
 * when the view's padded size changes, and the same Paint, Matrix and Rects are reused on every
 * call, so all views drawn through one instance share that state.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R;

/**
 * Provides methods to draw shadow border
 */
public class ShadowBorderHelper implements IBorderHelper {
    public static final int BORDER_COLOR = Color.argb(0, 255, 255, 255);
    /**
     * Because ceil(7.5) is 8, each margin evaluates to its first argument: 114, 63, 63 and 52.
     * These margins are used only for the clip rectangle on older platforms.
     */
    public static final int LEFT_MARGIN = Math.max(114, (int) Math.ceil(7.5));
    public static final int TOP_MARGIN = Math.max(63, (int) Math.ceil(7.5));
    public static final int BOTTOM_MARGIN = Math.max(63, (int) Math.ceil(7.5));
    public static final int RIGHT_MARGIN = Math.max(52, (int) Math.ceil(7.5));
    /**
     * This is the rotation in degrees applied to the border gradient around the view center. It is
     * static, so all instances share it.
     */
    public static float sDegree = 0;
    public final Paint mBorderPaint;
    public final Rect mShadowRect;
    public final Rect mBorderRect;
    public final Drawable mShadowDrawable;
    public LinearGradient mBorderShader;
    public float mStartingScale = 1.0f;
    public float mTargetScaleDown = 0.08f;
    /**
     * Since 0.08 times 7.5 is 0.6, this is the border's inward shift on each side at full click
     * level.
     */
    public float mBorderClickTranslation = mTargetScaleDown * 7.5f;
    public final Matrix mTransformationMatrix = new Matrix();
    /**
     * These hold the padded width and height of the last painted border; a change in either forces
     * a new gradient.
     */
    public float mLastWidth;
    public float mLastHeight;

    /**
     * Constructor
     * @param application Application used to load resources
     */
    public ShadowBorderHelper(Application application) {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowRect = new Rect();
        mBorderRect = new Rect();
        Resources resources = application.getResources();
        // The shadow drawable is loaded once and reused, with its alpha and bounds reset on every
        // draw.
        mShadowDrawable = resources.getDrawable(R.drawable.card_shadow, null);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(resources.getDimension(R.dimen.border_width));
    }

    /**
     * Draw border on the view
     * @param selectionLevel Selection level of item
     * @param clickLevel Click level of item
     * @param view View to draw
     * @param canvas Canvas to draw on
     */
    @Override
    public void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas) {
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        // Full selection gives a border alpha of round(38.25) = 38 and a shadow alpha of 255.
        // Below roughly 0.013 selection the border alpha rounds to 0, which skips the border
        // unless clicked.
        int alpha = Math.round(38.25f * selectionLevel);
        int shadowAlpha = Math.round(255.0f * selectionLevel);
        Resources resources = view.getResources();
        float halfBorderWidth = resources.getDimension(R.dimen.border_width) / 2;

        float verticalTranslation = 0;
        float horizontalTranslation = 0;

        // Add click level effect
        if (clickLevel != 0) {
            // At click level 1 the scale is 0.92, both translations are 0.6, and alpha gains
            // round(216.75) = 217. Full selection plus full click therefore gives 38 + 217 = 255.
            float scale = mStartingScale - clickLevel * mTargetScaleDown;
            verticalTranslation = clickLevel * mBorderClickTranslation;
            horizontalTranslation = clickLevel * mBorderClickTranslation;
            alpha += Math.round(216.75f * clickLevel);
            // The view itself is scaled, not just the border, so the whole card shrinks while
            // pressed.
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        // The paint takes the computed alpha, which also decides below whether the border is
        // drawn.
        mBorderPaint.setAlpha(alpha);

        /* Only do the clip region hack on older Android versions. */
        if (Build.VERSION.SDK_INT < 26) {
            // Below API level 26 the clip is replaced by a rectangle widened by the fixed margins.
            // This keeps the border and shadow that fall outside the view from being clipped away.
            if (shadowAlpha >= 1 || alpha >= 1) {
                mBorderRect.set(-LEFT_MARGIN, -TOP_MARGIN, RIGHT_MARGIN + width, height + BOTTOM_MARGIN);
                canvas.clipRect(mBorderRect, Region.Op.REPLACE);
            }
        }

        if (alpha >= 1) {
            int startColor = resources.getColor(R.color.border_start_color);
            int[] colors = new int[]{startColor, resources.getColor(R.color.border_end_color), startColor};
            // The matrix is rebuilt on each draw: a rotation about the center, then a scale of
            // (radius + translation) / radius that stretches the gradient by the click shift. For
            // example, width 200, half border 2 and shift 0.6 give 202.6 / 202.
            mTransformationMatrix.setRotate(sDegree, width / 2, height / 2);
            // These are the right and bottom edges of the stroke, half a border width past the
            // view.
            float viewRadiusX = width + halfBorderWidth;
            float viewRadiusY = height + halfBorderWidth;
            mTransformationMatrix.postScale((viewRadiusX + horizontalTranslation) / viewRadiusX, (viewRadiusY + verticalTranslation) / viewRadiusY);

            // The diagonal gradient runs from bottom-right to top-left through the three colors.
            // It is rebuilt only on the first draw or on a size change, so a cached gradient keeps
            // the endpoints from the draw that created it.
            if (mBorderShader == null || viewRadiusX != mLastWidth || viewRadiusY != mLastHeight) {
                mBorderShader = new LinearGradient(viewRadiusX - horizontalTranslation, viewRadiusY - verticalTranslation, -halfBorderWidth + horizontalTranslation, -halfBorderWidth + verticalTranslation, colors, null,
                        Shader.TileMode.CLAMP);
            }

            mLastWidth = viewRadiusX;
            mLastHeight = viewRadiusY;

            // The local matrix is set on the cached shader every draw, so the current rotation and
            // click stretch always apply.
            mBorderShader.setLocalMatrix(mTransformationMatrix);
            mBorderPaint.setShader(mBorderShader);
            float radius = resources.getDimension(R.dimen.image_border_corner_radius);
            // The rectangle moves inward by the click translation on every side, matching the
            // view's scale-down.
            canvas.drawRoundRect(-halfBorderWidth + horizontalTranslation, -halfBorderWidth + verticalTranslation, viewRadiusX - horizontalTranslation, viewRadiusY - verticalTranslation, radius, radius, mBorderPaint);
        }

        if (shadowAlpha >= 1) {
            int shadowLeftOffset, shadowRightOffset, shadowTopOffset, shadowBottomOffset;

            // FrameLayout views, including BorderedFrameLayout, take the frame shadow offsets; any
            // other view takes the plain offsets.
            if (view instanceof FrameLayout) {
                shadowLeftOffset = (int) (resources.getDimension(R.dimen.frame_shadow_left_offset));
                shadowRightOffset = (int) (resources.getDimension(R.dimen.frame_shadow_right_offset));
                shadowTopOffset = (int) (resources.getDimension(R.dimen.frame_shadow_top_offset));
                shadowBottomOffset = (int) (resources.getDimension(R.dimen.frame_shadow_bottom_offset));
            } else {
                shadowLeftOffset = (int) (resources.getDimension(R.dimen.shadow_left_offset));
                shadowRightOffset = (int) (resources.getDimension(R.dimen.shadow_right_offset));
                shadowTopOffset = (int) (resources.getDimension(R.dimen.shadow_top_offset));
                shadowBottomOffset = (int) (resources.getDimension(R.dimen.shadow_bottom_offset));
            }

            // The offsets are truncated to whole pixels and push the shadow bounds out past each
            // edge of the view.
            mShadowRect.set(-shadowLeftOffset, -shadowTopOffset, width + shadowRightOffset, height + shadowBottomOffset);
            mShadowDrawable.setAlpha(shadowAlpha);
            mShadowDrawable.setBounds(mShadowRect);
            mShadowDrawable.draw(canvas);
        }
    }
}
