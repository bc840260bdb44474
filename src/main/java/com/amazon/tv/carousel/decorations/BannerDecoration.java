package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;

import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FinitePool;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.Utils;

/**
 * This class is used to draw banner card decorations on top of the Cover image
 */
public final class BannerDecoration extends ViewDecoration {

    // Default sizes, overwritten by resources
    private static float sBannerHeightDefault = -1f; // Height of banner before scaling
    private static float sLeftPadding = 0; // Padding from the left side of the banner for text and icon
    private static float sTopPaddingDefault = 0; // Padding from the top of the banner for the title
    private static float sTitleDefaultHeight = 0; // Title text size before scaling
    private static float sSubtitleDefaultHeight = 0; // Subtitle text size before scaling
    private static float sFocusedHomeRowHeight = 0; // Used to dynamically size the title and subtitle
    private static float sTitleTextBottomPositionPaddingDefault = 0; // Top padding of the single lined title
    private static float sTextPaddingDefault = 0; // Padding between the title and subtitle
    private static int sTitleColor; // Color of the title text
    private static int sHighlightedTitleColor; // Color of the title text when in a selected state
    private static int sTitleShadowColor; // Color of the title shadow
    private static float sSubtitleShadowSize; // Size of the subtitle shadow

    private static FinitePool<BannerDecoration> sPool;

    private static FinitePool<BannerDecoration> getPool(Context context) {
        if (sPool == null) {
            // Instances are built with the application context rather than the first caller's
            // context. Later callers' contexts are ignored once the pool exists.
            final Context applicationContext = context.getApplicationContext();
            sPool = new FinitePool<>(new FinitePool.Factory() {
                @Override
                public BannerDecoration create() {
                    return new BannerDecoration(applicationContext);
                }
            });
        }
        return sPool;
    }

    public static BannerDecoration acquire(Context context) {
        return getPool(context).acquire();
    }

    private static NinePatchDrawable sNinePatchDrawable; // Image that is drawn in the banner
    private static Bitmap sDefaultPlayButton; // Play button that is drawn in the banner
    private static Paint sPlayButtonPaint;

    private final Context mContext; // Store a reference to the context for cleanup purposes on release()

    private Bitmap mCustomButton; // Custom button that replaces the default play button

    private AnimationDrawable mIconAnimationDrawable; // If the banner icon is animated, store the drawable here

    private float mBannerHeight = -1; // Height of banner
    private float mTopPadding = 0; // Padding from the top of the banner

    private float mSubtitleCharacterHeight = 0; // Stores the height of subtitle letters
    private float mTitlePosition = 0; // The baseline position of the title within the banner
    private float mSubtitlePosition = 0; // The baseline position of the subtitle within the banner

    private float mTitleBottomPosition = 0; // Second position where title is baseline within banner
    private float mTitleCenteredPosition = 0; // Coordinates for centered title text Y position
    private float mSubtitleCenteredPosition = 0; // Coordinates for centered subtitle text Y position

    private float mDetailsTitlePosition = 0;
    private float mDetailsSubtitlePosition = 0;

    public String mTitleText = null; // Title representing the banner
    private String mSelectedTitleText = null; // Title shown when the banner is selected
    public String mSubtitleText = null; // Subtitle representing the banner
    private String mSelectedSubtitleText = null; // Subtitle shown when the banner is selected
    public boolean mShowIcon = false; // Should the banner icon be enabled or not
    private boolean mSelectedShowIcon = false; // Should the banner icon be enabled when selected
    private int mBannerIconHeightPx = 62; // Used to change the height of the banner icon
    private int mBannerIconWidthPx = 62; // Used to change the width of the banner icon

    private boolean mTitleSelectedHighlight = false; // Whether to highlight the title to indicate a selected state
    private boolean mShowIconAnimation = false; // Is the banner using an animated value
    private boolean mIsSelectedDefined = false;
    public int mButtonPaintAlpha = 255; // Alpha applied to the play button paint
    public boolean mUseDetailsLayout = false;
    private boolean mFadeOutSelected = false;
    private float mTextRightPadding = 0;
    private float mSelectAmount = 0;

    /**
     * State to keep track of whether the subtitle is currently shown, hidden, showing, or hiding from the user
     */
    static final class AnimationState {
        public static final int HIDING_SUBTITLE = 1;
        public static final int SHOWING_SUBTITLE = 2;
        public static final int SUBTITLE_HIDDEN = 3;
        public static final int SUBTITLE_SHOWN = 4;

        protected AnimationState() {}
    }

    // Current animation state for the title and subtitle text
    private int mAnimationState = AnimationState.SUBTITLE_SHOWN;

    // Evaluator to move and update the Y coordinate position of the title
    private Animation mTitleMoveAnimation = null;

    // Evaluator to fade the alpha value of the subtitle
    private Animation mSubtitleFadeAnimation = null;

    // Label to store the end position of the title text
    private float mTitleEndPosition;

    // A flag to update the animations the next time draw() is called
    private boolean mInitializeSubtitleAnimations;

    // Current Y position of the title, -1 when not yet positioned
    private float mTitleCurrentPosition = -1f;

    // Text scale used for the last position computation
    private float mPreviousTextScale = 1.0f;

    private float mButtonLeftPadding = 0;
    private float mButtonTopPadding = 0;
    private float mBannerHeightModifier = 0;
    private float mTopPaddingModifier = 0;
    private float mLeftPaddingModifier = 0;
    private float mSubtitleLeftPaddingModifier = 0;
    private boolean mForceTextScaleAndPositionRecompute = false;

    private Bitmap getButton() {
        return mCustomButton != null ? mCustomButton : sDefaultPlayButton;
    }

    /**
     * Stop the animation on this icon
     */
    public void stopAnimatingIcon() {
        mShowIconAnimation = false;
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.stop();
            // Detaches the callback so the stopped drawable no longer refers back to it.
            mIconAnimationDrawable.setCallback(null);
        }
    }

    private boolean isSelected() {
        // An amount of exactly 0.5 still counts as unselected.
        return mSelectAmount > .5f;
    }

    private boolean getCurrentShowIcon() {
        // The selected variants apply only when mIsSelectedDefined is set. Otherwise the
        // unselected values are used whatever the selection.
        return mIsSelectedDefined && isSelected() ? mSelectedShowIcon : mShowIcon;
    }

    private boolean getCurrentTitleHighlighted() {
        return mIsSelectedDefined && isSelected() && mTitleSelectedHighlight;
    }

    // Text paint object for the title
    private TextPaint mTitleTextPaint;

    // Text paint object for the subtitle
    private TextPaint mSubtitleTextPaint;

    // Track the modified title text paint metrics to be applied during draw to prevent allocations
    private final CachedTextFitting mTitleCachedTextFitting = new CachedTextFitting();
    private final CachedTextFitting mSubtitleCachedTextFitting = new CachedTextFitting();

    private final Rect mBannerBounds = new Rect();
    private final Rect mBitmapBounds = new Rect();

    /**
     * Instantiate a banner background card decoration for coverflows.
     */
    public BannerDecoration(Context context) {
        mContext = context;

        // Ensure the banner underlay and play button are preloaded/scaled.
        ensureBitmapsAndDrawables(mContext);

        // Default settings for the paint objects
        mTitleTextPaint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setStyle(Paint.Style.FILL);
        mTitleTextPaint.setTextAlign(Paint.Align.LEFT);
        mTitleTextPaint.setColor(sTitleColor);
        mTitleTextPaint.setTypeface(FontUtils.FontType.HelveticaNeueBold.getTypeface());

        mSubtitleTextPaint = new TextPaint();
        // The subtitle copies the title's flags, style, alignment and colour; only the typeface
        // and the shadow differ.
        mSubtitleTextPaint.set(mTitleTextPaint);
        mSubtitleTextPaint.setTypeface(FontUtils.FontType.HelveticaNeueMedium.getTypeface());
        // The same size is used for the shadow radius and for both offsets.
        mSubtitleTextPaint.setShadowLayer(sSubtitleShadowSize, sSubtitleShadowSize, sSubtitleShadowSize, sTitleShadowColor);

        // Scale the banner text to the default size and set all dimension required for drawing.
        setTextScaleAndPosition(1.0f);
    }

    @Override
    public void release() {
        super.release();
        stopAnimatingIcon();
        if (mSubtitleFadeAnimation != null) {
            mSubtitleFadeAnimation.release();
            mSubtitleFadeAnimation = null;
        }
        if (mTitleMoveAnimation != null) {
            mTitleMoveAnimation.release();
            mTitleMoveAnimation = null;
        }
        mTitleText = null;
        mSubtitleText = null;
        mSelectedTitleText = null;
        mSelectedSubtitleText = null;
        mShowIcon = false;
        mSelectedShowIcon = false;
        mIsSelectedDefined = false;
        mUseDetailsLayout = false;
        mFadeOutSelected = false;
        mCustomButton = null;
        mIconAnimationDrawable = null;
        mTextRightPadding = 0;
        // Restores the -1 marker so the next draw picks a fresh starting position for the title.
        mTitleCurrentPosition = -1f;
        mTitleTextPaint.setAlpha(255);
        mSubtitleTextPaint.setAlpha(255);
        mButtonPaintAlpha = 255;
        mInitializeSubtitleAnimations = false;
        mAnimationState = AnimationState.SUBTITLE_SHOWN;
        mTitleCachedTextFitting.reset();
        mSubtitleCachedTextFitting.reset();
        // setColor also replaces the alpha, so the current alpha is saved and put back.
        int tempAlpha = mSubtitleTextPaint.getAlpha();
        mSubtitleTextPaint.setColor(sTitleColor);
        mSubtitleTextPaint.setAlpha(tempAlpha);
        setHighlightTitle(false);
        // Restores the same 62 px icon size the fields start with.
        mBannerIconWidthPx = 62;
        mBannerIconHeightPx = 62;
        mButtonLeftPadding = 0;
        mButtonTopPadding = 0;
        // The modifiers changed the computed positions, so resetting them forces a recompute on
        // the next draw even if the scale stays the same.
        if (mBannerHeightModifier != 0 || mLeftPaddingModifier != 0 || mTopPaddingModifier != 0
                || mSubtitleLeftPaddingModifier != 0) {
            mBannerHeightModifier = 0;
            mLeftPaddingModifier = 0;
            mTopPaddingModifier = 0;
            mSubtitleLeftPaddingModifier = 0;
            mForceTextScaleAndPositionRecompute = true;
        }

        // Returned to the pool last, after all per-use state has been cleared, so the next
        // acquire() gets a default banner.
        getPool(mContext.getApplicationContext()).release(this);
    }

    /**
     * Creates the title move and subtitle fade animations unless the subtitle is already in the
     * requested state.
     * @param showSubtitle True to animate the subtitle in, false to animate it out
     */
    private void initializeAnimations(boolean showSubtitle) {
        // No animation is created if the subtitle is already in the requested stable state, so
        // repeated requests cause no movement.
        final boolean showAndAlreadyShowing = showSubtitle && mAnimationState == AnimationState.SUBTITLE_SHOWN;
        final boolean hideAndAlreadyHidden = !showSubtitle && mAnimationState == AnimationState.SUBTITLE_HIDDEN;

        if (!showAndAlreadyShowing && !hideAndAlreadyHidden) {
            // Animate the title moving
            mTitleMoveAnimation = Arrive.transition(
                    0.25f, mTitleCurrentPosition, mTitleEndPosition, mTitleMoveAnimation);

            // Fade in or fade out the subtitle
            mSubtitleFadeAnimation = Arrive.transition(
                    0.25f, mSubtitleTextPaint.getAlpha(), showSubtitle ? 255f : 0f,
                    mSubtitleFadeAnimation);
        }
    }

    /**
     * See which Y position to animate the title to based on whether an icon and/or subtitle is displayed or not
     * @param showSubtitle True to show subtitle
     * @return (float) The Y coordinate of where to move the title
     */
    private float getTitleEndPosition(boolean showSubtitle) {
        if (showSubtitle) {
            return mBannerBounds.top + (mUseDetailsLayout ? mDetailsTitlePosition : mTitlePosition);
        } else {
            return mBannerBounds.top + ((getCurrentShowIcon() || mUseDetailsLayout) ? mTitleCenteredPosition : mTitleBottomPosition);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);

        mTitleTextPaint.setColorFilter(mColorFilter);
        mSubtitleTextPaint.setColorFilter(mColorFilter);
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Draw decoration onto the canvas
     * @param canvas The canvas to draw on
     * @param coverRect The bounds of the cover
     */
    @Override
    public void draw(Canvas canvas, Rect coverRect) {

        if (coverRect == null) {
            return;
        }

        // This must run before the scale is computed, because it loads sFocusedHomeRowHeight and
        // reloads the shared bitmaps after freeBitmapsAndDrawables() has cleared them.
        ensureBitmapsAndDrawables(mContext);

        // Text and banner sizes scale with the cover's height relative to the focused row height.
        // For example, a 200 px cover against a 400 px focused height gives 0.5, which halves
        // every default size and offset.
        float scaleY = coverRect.height() / sFocusedHomeRowHeight;

        // Positions are recomputed only when the scale changes or after release() cleared non-zero
        // modifiers, so an unchanged cover size costs no text measuring.
        if (mPreviousTextScale != scaleY || mForceTextScaleAndPositionRecompute) {
            setTextScaleAndPosition(scaleY);
        }

        // Fade out the banner as the selection amount grows
        if (mFadeOutSelected) {
            // The banner fades as selection grows. For example, a select amount of 0.25 gives
            // (int)(0.75 * 255) = 191.
            final int alpha = Utils.clamp((int)((1 - mSelectAmount) * 255));
            mSubtitleTextPaint.setAlpha(alpha);
            mTitleTextPaint.setAlpha(alpha);
            sNinePatchDrawable.setAlpha(alpha);
        }

        // The play button paint is static, so this banner's alpha is applied on each draw before
        // the button can be drawn.
        if (sPlayButtonPaint != null) {
            sPlayButtonPaint.setAlpha(mButtonPaintAlpha);
        }

        // Draw the ninepatch underlay bar
        // Bounds need to be set prior to the draw
        mBannerBounds.set(coverRect);
        // The banner covers the bottom mBannerHeight pixels of the cover, truncated to whole
        // pixels.
        mBannerBounds.top = mBannerBounds.bottom - (int) mBannerHeight;

        // The underlay drawable is static and shared by all banners, so its bounds and color
        // filter are set again on every draw before drawing.
        sNinePatchDrawable.setBounds(mBannerBounds);
        sNinePatchDrawable.setColorFilter(mColorFilter);
        sNinePatchDrawable.draw(canvas);

        float textBoundsLeft = mBannerBounds.left + sLeftPadding + mLeftPaddingModifier;
        if (getCurrentShowIcon()) {

            // If the icon is an animation, update and redraw the animation icon
            if (mShowIconAnimation) {

                // Start the animation only if it hasn't been started yet
                if (!mIconAnimationDrawable.isRunning()) {
                    mIconAnimationDrawable.start();
                }

                mIconAnimationDrawable.setBounds((int) (textBoundsLeft) + (int) (mButtonLeftPadding),
                        (int) (mBannerBounds.top + mTopPadding + mButtonTopPadding),
                        (int) (textBoundsLeft) + (int) (mButtonLeftPadding) + mBannerIconWidthPx,
                        (int) (mBannerBounds.top + mTopPadding + mButtonTopPadding) + mBannerIconHeightPx);

                mIconAnimationDrawable.draw(canvas);
            }
            // Static icon, so just draw the bitmap
            else {

                sPlayButtonPaint.setColorFilter(mColorFilter);
                mBitmapBounds.set(
                        (int) (textBoundsLeft) + (int) (mButtonLeftPadding),
                        (int) (mBannerBounds.top + mTopPadding + mButtonTopPadding),
                        (int) ((int) (mButtonLeftPadding) + textBoundsLeft + mBannerIconWidthPx),
                        (int) (mBannerBounds.top + mTopPadding + mButtonTopPadding + mBannerIconHeightPx));

                canvas.drawBitmap(getButton(), null, mBitmapBounds, sPlayButtonPaint);
            }

            // Offset by the left padding plus the icon width
            textBoundsLeft += sLeftPadding + mBannerIconWidthPx;
        }

        // Both title and subtitle are fitted to the same width, from the text start to the right
        // edge minus mTextRightPadding.
        final int textFittingAreaWidth = (int) (mBannerBounds.right - textBoundsLeft - mTextRightPadding);
        mTitleCachedTextFitting.updateTextFitting(
                mIsSelectedDefined && isSelected() ? mSelectedTitleText : mTitleText, textFittingAreaWidth, mTitleTextPaint);
        mSubtitleCachedTextFitting.updateTextFitting(
                mIsSelectedDefined && isSelected() ? mSelectedSubtitleText : mSubtitleText, textFittingAreaWidth, mSubtitleTextPaint);

        // Check if the title text and subtitle text should be displayed
        final String textDisplay = mTitleCachedTextFitting.getFittingText();
        final String subtitleDisplay = mSubtitleCachedTextFitting.getFittingText();
        final boolean drawTitleText = textDisplay != null;
        // During HIDING_SUBTITLE the subtitle is still drawn while it fades. It stops being drawn
        // only once the state reaches SUBTITLE_HIDDEN.
        final boolean drawSubtitleText = subtitleDisplay != null && mAnimationState != AnimationState.SUBTITLE_HIDDEN;

        // Update title text paint color
        if (mIsSelectedDefined && mTitleTextPaint.getColor() != (getCurrentTitleHighlighted() ? sHighlightedTitleColor : sTitleColor)) {
            setHighlightTitle(getCurrentTitleHighlighted());
        }

        // The title moves to the subtitle-aware position only when a subtitle is drawable and is
        // shown or appearing. Otherwise it is centred (with icon or details layout) or placed at
        // the single-line position.
        final float titleEndPosition = getTitleEndPosition(drawSubtitleText && (mAnimationState == AnimationState.SUBTITLE_SHOWN || mAnimationState == AnimationState.SHOWING_SUBTITLE));
        // A changed target, for example after a layout or scale change, requests new animations
        // later in this same draw.
        if (mTitleEndPosition != titleEndPosition) {
            mTitleEndPosition = titleEndPosition;
            mInitializeSubtitleAnimations = true;
        }

        // Snap the title to its end position when no animation is running
        if (mTitleCurrentPosition != mTitleEndPosition && (mAnimationState == AnimationState.SUBTITLE_SHOWN || mAnimationState == AnimationState.SUBTITLE_HIDDEN)) {
            mTitleCurrentPosition = mTitleEndPosition;
        }

        // Set the start position to the end position (no animation)
        if (mTitleCurrentPosition == -1f) {
            switch (mAnimationState) {
                // User has just selected the cover and the subtitle has not faded in yet
                case AnimationState.SHOWING_SUBTITLE:
                case AnimationState.SUBTITLE_HIDDEN:
                    // When showing, start invisible so the subtitle fades in from 0 rather than
                    // popping in at full alpha.
                    mSubtitleTextPaint.setAlpha(0);
                    mTitleCurrentPosition = getTitleEndPosition(false);
                    break;
                // User has just deselected the cover and the subtitle has not faded out yet
                case AnimationState.HIDING_SUBTITLE:
                case AnimationState.SUBTITLE_SHOWN:
                    mTitleCurrentPosition = getTitleEndPosition(true);
                    break;
            }
        }

        // Create the animation evaluators if selection changes
        if (mInitializeSubtitleAnimations) {
            // Animate the subtitle text and title
            if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                initializeAnimations(false);
            } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                initializeAnimations(true);
            }

            mInitializeSubtitleAnimations = false;
        }

        // Move the title if an animation is occuring
        if (mTitleMoveAnimation != null) {

            // End the animation if it has been completed
            if (mTitleMoveAnimation.isComplete()) {

                // Clean up the reference to this reused animation tracker for titles
                mTitleMoveAnimation.release();
                mTitleMoveAnimation = null;

                // Go back to a standard state from an animating state
                if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_HIDDEN;
                } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_SHOWN;
                }
            }
            // Animation is still going so update it
            else {
                mTitleCurrentPosition = mTitleMoveAnimation.update();
                mInvalidated = true;
            }
        }

        // Fade the subtitle if animation is occurring
        if (mSubtitleFadeAnimation != null) {
            // End the animation if it has been completed
            if (mSubtitleFadeAnimation.isComplete()) {

                // Clean up the reference to this reused animation tracker for titles
                mSubtitleFadeAnimation.release();
                mSubtitleFadeAnimation = null;

            }
            // Animation is still going so update it
            else {
                // The fade animation yields a float alpha that is truncated to an int for the
                // paint.
                mSubtitleTextPaint.setAlpha((int) mSubtitleFadeAnimation.update());
                mInvalidated = true;
            }
        }

        // Check to see if both the title text and subtitle text exists
        if (drawTitleText && drawSubtitleText) {

            // Draw the title text with an updated Y position value
            float textBoundsY = mBannerBounds.top + (mUseDetailsLayout ? mDetailsSubtitlePosition : mSubtitlePosition);

            canvas.drawText(textDisplay, textBoundsLeft, mTitleCurrentPosition, mTitleTextPaint);
            drawSubtitleTextLineByLine(canvas, subtitleDisplay, textBoundsLeft, textBoundsY);
        }
        // Only the title text needs to be drawn
        else if (drawTitleText && !drawSubtitleText) {

            canvas.drawText(textDisplay, textBoundsLeft,
                    mTitleCurrentPosition, mTitleTextPaint);
        }
        // Only the subtitle needs to be drawn, so center the text in the banner
        else if (!drawTitleText && drawSubtitleText) {

            float textBoundsY = mBannerBounds.top + mSubtitleCenteredPosition;

            drawSubtitleTextLineByLine(canvas, subtitleDisplay, textBoundsLeft + mSubtitleLeftPaddingModifier, textBoundsY);
        }
    }

    /**
     * If the subtitle text contains '\n' characters, draw the text line by line and exclude the
     * newline characters.
     *
     * @param canvas         Canvas
     * @param subtitle       Subtitle text (with possible newline characters)
     * @param textBoundsLeft Left bounds
     * @param centeredY      Baseline of the last subtitle line
     */
    private void drawSubtitleTextLineByLine(Canvas canvas, String subtitle, float textBoundsLeft, float centeredY) {
        int i, len = subtitle.length();
        // Index of the first newline, used as the end of the first line. It stays -1 only when
        // there is no newline, and then the single-line branch is taken.
        int start0 = -1;
        int lines = 1;
        for (i = 0; i < len; i++) {
            if (subtitle.charAt(i) == '\n') {
                lines++;
                if (start0 < 0) {
                    start0 = i;
                }
            }
        }
        // Without a newline the whole string is drawn in one call at the given baseline.
        if (lines == 1) {
            canvas.drawText(subtitle, textBoundsLeft, centeredY, mSubtitleTextPaint);
        } else {
            int start = 0;
            int end = start0;
            int line = 0;
            do {
                // Lines stack upward from the given baseline, each (subtitle cap height + 12)
                // above the next. For example, with 3 lines and a cap height of 20, baselines are
                // at y-64, y-32 and y.
                canvas.drawText(subtitle, start, end, textBoundsLeft,
                        centeredY - (mSubtitleCharacterHeight + 12f) * (lines - line - 1),
                        mSubtitleTextPaint);
                line++;
                start = end + 1;
                // Consecutive newlines yield empty lines that still take up a row. A trailing
                // newline counts as a line but draws nothing, so the text above it keeps its
                // raised position.
                end = subtitle.indexOf('\n', start);
                if (end < 0) {
                    end = len;
                }
            } while (start < len);
        }
    }

    /**
     * Make sure the ninepatch and play button are at their default states
     */
    private static void ensureBitmapsAndDrawables(Context context) {
        // Finish initialization of the ninepatch and play button resources
        if (sDefaultPlayButton == null) {
            Resources res = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.content_text_underlay);
            // The underlay resource must be a nine-patch; its chunk tells the drawable how to
            // stretch to the banner bounds.
            byte[] chunk = bitmap.getNinePatchChunk();
            sNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);

            sDefaultPlayButton = BitmapFactory.decodeResource(res, R.drawable.play_button_focused);
            sPlayButtonPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

            sTitleColor = res.getColor(R.color.cover_banner_title);
            sHighlightedTitleColor = res.getColor(R.color.cover_banner_title_highlighted);
            sTitleShadowColor = res.getColor(R.color.cover_banner_title_shadow);
            sSubtitleShadowSize = res.getDimension(R.dimen.banner_subtitle_text_shadow_size);

            sTitleDefaultHeight = res.getDimension(R.dimen.banner_title_text_size);
            sSubtitleDefaultHeight = res.getDimension(R.dimen.banner_subtitle_text_size);
            sFocusedHomeRowHeight = res.getDimension(R.dimen.tombstone_height);

            sLeftPadding = res.getDimension(R.dimen.banner_left_padding);
            sTopPaddingDefault = res.getDimension(R.dimen.banner_title_text_top_padding);
            sTitleTextBottomPositionPaddingDefault = res.getDimension(R.dimen.banner_title_text_single_line_top_padding);
            sTextPaddingDefault = res.getDimension(R.dimen.banner_subtitle_text_top_padding);
            sBannerHeightDefault = res.getDimension(R.dimen.banner_underlay_height);
        }
    }

    private static final Rect sComputeTextBoundsRect = new Rect();

    /**
     * Sets the banner text scale and calculates the margins and Y position for the title and subtitle.
     * @param scaleY The scale of the text relative to the focused home row height
     */
    private void setTextScaleAndPosition(float scaleY) {

        // Calculate the new string dimensions based on the text scale
        float scaledTextBottomPosition = sTitleTextBottomPositionPaddingDefault * scaleY;
        float scaledTextPadding = sTextPaddingDefault * scaleY;
        mTopPadding = (sTopPaddingDefault + mTopPaddingModifier) * scaleY;
        mBannerHeight = (sBannerHeightDefault + mBannerHeightModifier) * scaleY;

        // Dynamically scale the text
        float scaledTitleTextHeight = sTitleDefaultHeight * scaleY;
        float scaledSubtitleTextHeight = sSubtitleDefaultHeight * scaleY;
        mTitleTextPaint.setTextSize(scaledTitleTextHeight);
        mSubtitleTextPaint.setTextSize(scaledSubtitleTextHeight);

        // Calculate the dimensions of the title. These are offsets from the top of the banner
        mTitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        // Store the title height before the next getTextBounds call, because the shared scratch
        // rect is overwritten by the subtitle measurement.
        float titleCharacterHeight = sComputeTextBoundsRect.height();
        mTitlePosition = mTopPadding + (titleCharacterHeight);
        // The single title line is centred against the button bitmap's height. getButton() is read
        // here, so the custom button in effect at computation time decides this offset.
        mTitleCenteredPosition = mTopPadding + (getButton().getHeight() + sComputeTextBoundsRect.height()) * 0.5f;
        mTitleBottomPosition = scaledTextBottomPosition + titleCharacterHeight;

        // Calculate the string dimensions for the subtitle. These are offsets from the top of the banner
        mSubtitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        mSubtitleCharacterHeight = sComputeTextBoundsRect.height();
        mSubtitlePosition = mTitlePosition + scaledTextPadding + mSubtitleCharacterHeight;
        mSubtitleCenteredPosition = mTopPadding + (getButton().getHeight() + sComputeTextBoundsRect.height()) * 0.5f;

        // The details layout reverses the order: the subtitle sits on top and the title baseline
        // goes one padding plus one title cap height below it.
        mDetailsSubtitlePosition = mTopPadding + mSubtitleCharacterHeight;
        mDetailsTitlePosition = mDetailsSubtitlePosition + scaledTextPadding + titleCharacterHeight;

        // Remembered so that draw() can skip recomputing while the cover height stays the same.
        mPreviousTextScale = scaleY;

        mForceTextScaleAndPositionRecompute = false;
    }

    private void setHighlightTitle(boolean highlight) {
        // Keep the current alpha, which fades may have changed, because setColor would overwrite
        // it with the colour's own alpha.
        int alpha = mTitleTextPaint.getAlpha();
        mTitleTextPaint.setColor(highlight ? sHighlightedTitleColor : sTitleColor);
        mTitleTextPaint.setAlpha(alpha);
    }

    public static void freeBitmapsAndDrawables() {
        sNinePatchDrawable = null;
        sDefaultPlayButton = null;
        sPlayButtonPaint = null;
    }

}
