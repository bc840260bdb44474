package com.amazon.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.animation.ClickAnimation;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.PseudoVisibilityUtils;

public class FontableButton extends Button implements ClickAnimation.Listener,
        PseudoVisibilityUtils.Listener {

    private static final String TAG = FontableButton.class.getSimpleName();
    private boolean mLocaleBasedOnPfm = false;

    /**
     * Read once when the class loads, so a change in the setting needs a new process.
     */
    private static final boolean sEnableShadows;
    static {
        LauncherLibrarySettings settings = LauncherLibrarySettings.getInstance();
        sEnableShadows = settings.getDrawShadowDecorations();
    }

    public final int DEFAULT_PADDING = (int) getResources().getDimension(
        R.dimen.fontable_button_shadow_padding_default);
    public final int SELECTED_PADDING = (int) getResources().getDimension(
        R.dimen.fontable_button_shadow_padding_selected);

    private ShadowImageView mSelectedShadow = null;
    private ShadowImageView mDefaultShadow = null;
    // what states does this shadow button cast a shadow for, default is unselected and selected
    // (bit 1: unselected, bit 2: selected)
    private int mShadowMode = 3;

    private final ClickAnimation mClickAnimation;

    public FontableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mClickAnimation = new ClickAnimation(this, attrs);
        setPropertiesFromAttr(attrs);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mClickAnimation = new ClickAnimation(this, attrs);
        setPropertiesFromAttr(attrs);
    }

    /**
     * Attributes are not read here, so no font is applied, the shadow mode stays 3 and the PFM
     * flag stays false.
     */
    public FontableButton(Context context) {
        super(context);

        mClickAnimation = new ClickAnimation(this, null);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        getPaint().setColorFilter(colorFilter);
        invalidate();
    }

    private void setPropertiesFromAttr(AttributeSet attr) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attr, R.styleable.FontableButton);
        setFont(a);

        setShadowMode(a.getInt(
            R.styleable.FontableButton_shadow_mode, 3));

        mLocaleBasedOnPfm = a.getBoolean(R.styleable.FontableButton_localeBasedOnPFM, false);
        if (mLocaleBasedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }

        // Recycle only after every attribute has been read.
        a.recycle();
    }

    private void setFont(TypedArray attr) {
        final int fontValue = attr.getInt(R.styleable.FontableButton_fontFace, -1);
        // An absent fontFace passes -1 on to FontUtils. Edit mode skips font loading entirely.
        if (!isInEditMode()) {
            FontUtils.setFont(this, fontValue);
        }
    }

    public void setShadowMode(int mode) {
        // Only the unselected (1) and selected (2) flags are allowed
        boolean badArguement = (mode & ~3) != 0;
        if (badArguement) {
            throw new IllegalArgumentException("unknown shadow mode flag");
        }
        mShadowMode = mode;
        // This runs during construction, before onFinishInflate creates the shadows, so it changes
        // nothing then.
        updateShadowVisibility();
        invalidate();
    }

    /**
     * Sets the background drawable that will be used
     * for the click animation.  Call this if you have
     * created custom backgrounds for this button.
     * @param background
     */
    public void setClickBackground(NinePatchDrawable background) {
        // Takes effect from the next click.
        mClickAnimation.mBackground = background;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        final TypedArray a = getContext().obtainStyledAttributes(
            resid, R.styleable.FontableButton);
        setFont(a);
        a.recycle();
    }

    public void setLocaleBasedOnPfm(boolean localeBasedOnPfm) {
        mLocaleBasedOnPfm = localeBasedOnPfm;
        FontUtils.setTextViewLocale(this, localeBasedOnPfm);
    }

    public boolean getLocaleBasedOnPfm() {
        return mLocaleBasedOnPfm;
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(Canvas canvas) {
        // The click animation is drawn beneath the text.
        mClickAnimation.onDraw(canvas);
        super.onDraw(canvas);

        final boolean isLargerTextSize = isFocused() || isSelected() || isActivated();

        // Each frame requests the next, so the shimmer keeps redrawing until focus, selection or
        // window focus is lost.
        if (isLargerTextSize && FocusedShimmerGradient.isEnabled() && hasWindowFocus()) {
            FocusedShimmerView shimmer = FocusedShimmerView.getInstance(getContext());

            // Draw the view with Shimmer if the current settings allow it
            shimmer.draw(canvas);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for inflated buttons, so buttons built in code never get
        // shadows.
        if (sEnableShadows) {
            mSelectedShadow = new ShadowImageView(getContext());
            mSelectedShadow.setImageResource(R.drawable.box_art_shadow_browse_focused);
            // Both shadows start hidden, and updateShadowVisibility decides later.
            mSelectedShadow.setVisibility(GONE);
            mSelectedShadow.setScaleType(ImageView.ScaleType.FIT_XY);

            mDefaultShadow = new ShadowImageView(getContext());
            mDefaultShadow.setImageResource(R.drawable.ds_default_button);
            mDefaultShadow.setVisibility(GONE);
            mDefaultShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSelectedShadow != null) {
            // The shadows share the button's parent, so parent coordinates fit directly. A 100x40
            // button at (10,10) with padding 8 gets a shadow at (2,2)-(118,58).
            mSelectedShadow.doLayout(
                    left - SELECTED_PADDING,
                    top - SELECTED_PADDING,
                    right + SELECTED_PADDING,
                    bottom + SELECTED_PADDING);
            // Re-order the shadow to be the top most child of the viewgroup
            mSelectedShadow.bringToFront();
        }
        if (mDefaultShadow != null) {
            mDefaultShadow.doLayout(
                    left - DEFAULT_PADDING,
                    top - DEFAULT_PADDING,
                    right + DEFAULT_PADDING,
                    bottom + DEFAULT_PADDING);
        }
    }

    private void updateShadowVisibility() {
        // Both shadows are created together, so either both are null or neither is.
        if (mSelectedShadow != null || mDefaultShadow != null) {

            final boolean isSelected = isFocused() || isSelected() || isActivated();

            if (isSelected) {
                // Mode 3 or 2 shows only the selected shadow, and mode 1 keeps only the default
                // one.
                mSelectedShadow.setShadowVisiblity((mShadowMode & 2) != 0);
                // The default shadow stays visible only when the selected shadow is off
                mDefaultShadow.setShadowVisiblity(mShadowMode == 1);
            } else if (PseudoVisibilityUtils.getViewIsVisible(this)) {
                // Unselected and pseudo-visible, so only the default shadow may show.
                mSelectedShadow.setShadowVisiblity(false);
                mDefaultShadow.setShadowVisiblity((mShadowMode & 1) != 0);
            } else {
                // Hidden, so no shadow shows.
                mSelectedShadow.setShadowVisiblity(false);
                mDefaultShadow.setShadowVisiblity(false);
            }

            // Stop only if this button owns the shimmer, so losing focus here cannot stop another
            // button's shimmer.
            final boolean animate = isSelected && hasWindowFocus();

            if (!animate) {
                final FocusedShimmerView fsvInstance = FocusedShimmerView.getInstance(getContext());

                if (fsvInstance != null && fsvInstance.getParentView() == this) {
                    fsvInstance.stopAnimation();
                }
            } else {
                // Each state update while selected restarts the shimmer from the left.
                setupShimmerAnimation();
            }
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Check if setting layout changes the width of this component, as we need
        //  to reposition the Shimmer
        final int oldWidth = getWidth();
        super.layout(l, t, r, b);
        final int newWidth = getWidth();

        // Any change from 0 triggers the Layout update
        if (oldWidth == 0 && newWidth != 0) {
            // The shimmer distances depend on width. A run set up at width 0 would have a fade
            // start of 0, so restart once a real width arrives.
            final boolean isSelected = isFocused() || isSelected() || isActivated();
            if (isSelected)  {
                setupShimmerAnimation();
            }
        }
    }

    private void setupShimmerAnimation() {
        FocusedShimmerView shimmerInstance = FocusedShimmerView.getInstance(getContext());
        // Placed at the origin because it draws into this button's canvas, whose origin is the
        // button's top-left corner.
        shimmerInstance.attemptLayout(0, 0, getWidth(), getHeight());
        // Glow width 140 px, max alpha 24 and speed 200 px/s.
        shimmerInstance.setupAndPlayAnimation(this, 140.0F, 24.0F, 200.0F);
    }

    @Override
    public final void onPseudoVisibilityChanged() {
        updateShadowVisibility();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateShadowVisibility();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateShadowVisibility();
    }

    @Override
    protected void drawableStateChanged() {
        try {
            super.drawableStateChanged();
        } catch (IllegalStateException e) {
            // The superclass may throw here; log it and continue updating the shadows.
            Log.e(TAG, "Caught exception in FontableButton.drawableStateChanged. " +
                "See FTVONEP-258.  " + e);
        }
        updateShadowVisibility();
    }

    @Override
    public boolean performClick() {
        // The shadow's click animation runs alongside the button's own.
        if (mSelectedShadow != null) {
            mSelectedShadow.onClick();
        }

        // When the animation starts, the real click waits for onClickFinished.
        if (mClickAnimation.start(this)) {
            return true;
        } else {
            return super.performClick();
        }
    }

    @Override
    public final void onClickFinished() {
        // Calls super so the click is not intercepted again by this override.
        super.performClick();
    }

    @Override
    public boolean canResolveLayoutDirection() {
        // Layout direction is always LTR, regardless of locale or parent.
        return true;
    }

    @Override
    public int getLayoutDirection() {
        return LAYOUT_DIRECTION_LTR;
    }

    /**
     * This View holds the UI for the Drop shadow, however we need it to behave like a revealed
     * UI element, so we must exercise total control over hierarchy changes
     * See public void layout(int l, int t, int r, int b) and
     * protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
     */
    private final class ShadowImageView extends ImageView implements ClickAnimation.Listener {
        ClickAnimation mClickAnimation;

        public ShadowImageView(Context context) {
            super(context);
            // Not focusable, so a shadow added to the parent can never take focus.
            setFocusable(false);
        }

        // Plays the click animation on the shadow, creating it on first use
        final void onClick() {
            if (mClickAnimation == null) {
                mClickAnimation = new ClickAnimation(this, null);
            }
            mClickAnimation.start(this);
        }

        public final void setShadowVisiblity(boolean show) {
            if (show) {
                setVisibility(View.VISIBLE);

                // First verify that FontableButton's parent and this view's parent are
                //  the same.  Update this view to match that if it is not.
                final ViewGroup mainParent = (ViewGroup) FontableButton.this.getParent();
                final ViewGroup shadowParent = (ViewGroup) getParent();

                if (shadowParent != mainParent) {

                    if (shadowParent != null) {
                        shadowParent.removeView(this);
                    }

                    if (mainParent != null) {
                        // addView appends the shadow, so it draws after earlier children.
                        mainParent.addView(this);
                    }
                }
            } else {
                setVisibility(View.GONE);
            }
        }

        // Ensures that we get to choose the measurements and it always results in (0,0)
        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring 0x0 leaves the parent's own layout unaffected.
            setMeasuredDimension(0, 0);
        }

        // Ignored; the layout is only applied through doLayout
        @Override
        public final void layout(int l, int t, int r, int b) {
        }

        // Applies the bounds given by FontableButton#onLayout
        public final void doLayout(int l, int t, int r, int b) {
            // Calling super bypasses the no-op layout override above.
            super.layout(l, t, r, b);
        }

        @Override
        public final void onClickFinished() {
            // Intentionally empty: the click itself is performed by FontableButton.
        }

        @SuppressLint("WrongCall")
        @Override
        protected final void onDraw(Canvas canvas) {
            // Null until the first click creates the animation.
            if (mClickAnimation != null) {
                mClickAnimation.onDraw(canvas);
            }
            super.onDraw(canvas);
        }
    }
}
