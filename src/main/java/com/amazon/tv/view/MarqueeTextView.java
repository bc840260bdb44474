/*
 * Draws single-line text that, when wider than its padded box, scrolls left in a loop, with a
 * second copy following at a fixed spacing and gradient shaders fading the edges. onDraw runs a
 * state machine (STOPPED, then STARTED, RUNNING, PAUSED and back to STARTED), and each frame posts
 * the next invalidate, so drawing itself drives the animation. Text changes, loss of window focus
 * and resetMarquee all set the state to STOPPED, so the next frame restarts from the left. Near
 * the end of each pass a Decelerate animation takes over the movement and eases the second copy in
 * before the position snaps back to 0.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Decelerate;
import com.amazon.tv.uilibrary.R;

public class MarqueeTextView extends FontableTextView {

    private StaticLayout mStaticLayout;
    /**
     * mTextWidth is the measured text width rounded up; mXPos is the first copy's horizontal
     * offset, 0 or negative while scrolling; mScrollSpacing is the gap between the copies.
     */
    private float mTextWidth, mXPos, mScrollSpacing;
    /**
     * Non-null only during the ease-out phase of a pass.
     */
    private Animation mEaseAnimation;
    private float mPixelsPerSec, mLeftEdgeFadeWidth;
    private float mRightEdgeFadeWidth;
    private float mEaseOutWidth;
    /**
     * Both shaders are built together on the first STOPPED frame, when mDoubleEdgeFadeShader is
     * null, and then reused, so their colors and fade widths are fixed from that point on.
     */
    private Shader mDoubleEdgeFadeShader, mRightEdgeFadeShader;
    /**
     * A repeat limit of -1 (the default) never reaches 0, so scrolling never stops; a positive
     * limit counts down once per pass start.
     */
    private int mRepeatLimit, mScrollPauseTime;
    /**
     * nanoTime of the previous RUNNING frame, used to turn elapsed time into pixels.
     */
    private long mTimeAtOnDraw;

    public enum ScrollState {
        STOPPED, PAUSED, STARTED, RUNNING
    }

    /**
     * Public and mutable, so outside code can force a restart by setting STOPPED.
     */
    public ScrollState mScrollState = ScrollState.STOPPED;
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * Last value returned by mEaseAnimation.update(), kept so each frame moves by the difference
     * only.
     */
    private float mEasePosition;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No ellipsis and a single line, so the full text is laid out on one line whose width can
        // be measured and scrolled.
        setEllipsize(null);
        setSingleLine();
        setIncludeFontPadding(false);

        TypedArray marquee = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);

        mRepeatLimit = marquee.getInt(R.styleable.MarqueeTextView_repeatLimit, -1);
        mScrollPauseTime = marquee.getInt(R.styleable.MarqueeTextView_scrollPauseTime, 2000);
        mPixelsPerSec = marquee.getFloat(R.styleable.MarqueeTextView_pixelsPerSec, 150.0f);
        mScrollSpacing = marquee.getFloat(R.styleable.MarqueeTextView_scrollSpacing, 180.0f);
        mLeftEdgeFadeWidth = marquee.getFloat(R.styleable.MarqueeTextView_leftEdgeFadeWidth, 100.0f);
        mRightEdgeFadeWidth = marquee.getFloat(R.styleable.MarqueeTextView_rightEdgeFadeWidth, 300.0f);
        mEaseOutWidth = marquee.getFloat(R.styleable.MarqueeTextView_easeOutWidth, 240.00f);

        marquee.recycle();

        addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // The width must be set first because setStaticLayout sizes the layout from
                // mTextWidth.
                setTextWidth();
                setStaticLayout();
                mScrollState = ScrollState.STOPPED;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader shaderToUse;

        // Text that fits is drawn once at the left padding, clipped, with no fade, and no further
        // frames are posted.
        if (!canMarquee()) {
            getPaint().setColor(getCurrentTextColor());
            canvas.save();
            float paddingLeft = (float) getPaddingLeft();
            float paddingTop = (float) getPaddingTop();
            canvas.clipRect(paddingLeft, paddingTop,
                (float) (getRight() - getLeft() - getPaddingRight()),
                (float) (getBottom() - getTop() - getPaddingBottom()));
            getPaint().setShader(null);

            mXPos = 0.0f;
            canvas.translate(paddingLeft + mXPos, paddingTop);

            // The layout can still be null if the text was never changed after construction.
            if (mStaticLayout == null) {
                setStaticLayout();
            }
            mStaticLayout.draw(canvas);
            canvas.restore();

        } else {
            switch (mScrollState) {
                case STOPPED:
                    if (mDoubleEdgeFadeShader == null) {
                        int textColor = getCurrentTextColor();
                        // Gradient stops are fractions of the measured width; with width 1000, a
                        // left fade of 100 and a right fade of 300, the stops are 0.1 and 0.7.
                        float startX = mLeftEdgeFadeWidth / (float) getMeasuredWidth();
                        float endX = (getMeasuredWidth() - mRightEdgeFadeWidth) / (float) getMeasuredWidth();
                        mDoubleEdgeFadeShader =
                                new LinearGradient((float) getPaddingLeft(), 0.0f,
                                    getMeasuredWidth() - (float) getPaddingRight(), 0.0f,
                                    new int[]{0, textColor, textColor, 0},
                                    new float[]{0.0f, startX, endX, 1.0f},
                                    Shader.TileMode.CLAMP);

                        mRightEdgeFadeShader =
                                new LinearGradient((float) getPaddingLeft(), 0.0f,
                                    getMeasuredWidth() - (float) getPaddingRight(), 0.0f,
                                    new int[]{textColor, textColor, 0},
                                    new float[]{0.0f, endX, 1.0f},
                                    Shader.TileMode.CLAMP);
                    }
                    // A stop discards any running ease and puts the text back at the start.
                    mXPos = 0;
                    if (mEaseAnimation != null) {
                        mEaseAnimation.release();
                        mEaseAnimation = null;
                    }
                    mEasePosition = 0;
                    // falls through to the paused handling
                case PAUSED:
                    // With a limit of 2, the first STOPPED frame leaves 1, one full pass runs, and
                    // the next PAUSED frame leaves 0, after which no more frames are posted.
                    if (mRepeatLimit > 0) {
                        mRepeatLimit--;
                    }
                    // Only the right fade is used, because the text starts flush at the left edge.
                    shaderToUse = mRightEdgeFadeShader;
                    // STARTED makes the redraw request at the end of onDraw wait mScrollPauseTime
                    // before scrolling begins.
                    mScrollState = ScrollState.STARTED;
                    break;
                case STARTED:
                    mScrollState = ScrollState.RUNNING;
                    // Setting the timestamp here makes the first running frame's elapsed time
                    // about zero, so the pause adds no jump.
                    mTimeAtOnDraw = System.nanoTime();
                    // falls through to the running handling
                case RUNNING:
                default:
                    long timePassed = System.nanoTime();
                    // At 150 px/s, a 16 ms frame gives a change of 16 * 150 / 1000 = 2.4 px.
                    long timePassedMs = (timePassed - mTimeAtOnDraw) / 1000000L;
                    mTimeAtOnDraw = timePassed;

                    float oldXPos = mXPos,
                        secondTextPos = getSecondTextPos(),
                        change = timePassedMs * mPixelsPerSec / 1000f;

                    // Once the second copy is within the ease-out width, the deceleration animation
                    // drives the movement. Each frame moves by the negated change in its value.
                    if (secondTextPos < mEaseOutWidth) {
                        float newEasePosition = mEaseAnimation.update();
                        change = -1f * (newEasePosition - mEasePosition);
                        mEasePosition = newEasePosition;
                    } else if (secondTextPos - change < mEaseOutWidth) {

                        // The ease starts on the frame whose normal step would cross the ease-out
                        // width; with a width of 240, a position of 242 and a change of 2.4 gives
                        // 239.6, and the ease covers that minus the right padding, starting at the
                        // normal speed.
                        mEaseAnimation =
                                Decelerate.transition(secondTextPos - change - getPaddingRight(), mPixelsPerSec);

                        // TextView should continue to scroll at normal acceleration
                        change *= -1f;
                    } else {
                        change *= -1f;
                    }

                    // The change is negative by now, so the text moves left.
                    mXPos = oldXPos + change;

                    // This equals mXPos + mTextWidth plus both paddings; while the first copy's
                    // end has not passed the left edge, both edges fade, otherwise only the right.
                    if (getSecondTextPos() - mScrollSpacing >= 0) {
                        shaderToUse = mDoubleEdgeFadeShader;
                    } else {
                        shaderToUse = mRightEdgeFadeShader;
                    }

                    // When the ease completes, mXPos snaps back to 0 and the state becomes PAUSED,
                    // so the next frame counts the pass and waits again.
                    if ((mEaseAnimation != null) && (mEaseAnimation.isComplete())) {
                        mXPos = 0.0f;
                        mScrollState = ScrollState.PAUSED;

                        mEaseAnimation.release();
                        mEaseAnimation = null;
                        mEasePosition = 0;
                    }

                    break;
            }
            getPaint().setColor(getCurrentTextColor());
            canvas.save();
            float paddingLeft = (float) getPaddingLeft();
            float paddingTop = (float) getPaddingTop();
            canvas.clipRect(paddingLeft, paddingTop,
                (float) (getRight() - getLeft() - getPaddingRight()),
                (float) (getBottom() - getTop() - getPaddingBottom()));
            // This local secondTextPos is the second copy's offset relative to the first copy
            // after the canvas translate, unlike getSecondTextPos.
            float firstTextPos = paddingLeft + mXPos;
            float secondTextPos = paddingLeft + mTextWidth + mScrollSpacing;
            // The canvas moves with the text, so the shader is shifted back by the same amount to
            // keep the fade fixed to the view.
            mShaderMatrix.setTranslate(-firstTextPos, 0.0f);
            shaderToUse.setLocalMatrix(mShaderMatrix);
            getPaint().setShader(shaderToUse);
            canvas.translate(firstTextPos, paddingTop);
            if (mStaticLayout == null) {
                setStaticLayout();
            }
            mStaticLayout.draw(canvas);
            // The second copy is drawn only once the first has moved left by more than the
            // spacing; with a spacing of 180, that starts at an mXPos of -181.
            if (mXPos < -mScrollSpacing) {
                // The second copy enters from the right, so it gets only the right fade, offset by
                // its own position.
                mShaderMatrix.setTranslate(-secondTextPos - mXPos - getPaddingRight(), 0.0f);
                mRightEdgeFadeShader.setLocalMatrix(mShaderMatrix);
                getPaint().setShader(mRightEdgeFadeShader);
                canvas.translate(secondTextPos, 0.0f);
                mStaticLayout.draw(canvas);
            }
            canvas.restore();
            // A limit of 0 ends the loop; the view stays where it was until something invalidates
            // it.
            if (mRepeatLimit != 0) {
                if (mScrollState == ScrollState.STARTED) {
                    postInvalidateDelayed((long) mScrollPauseTime);
                } else {
                    postInvalidateOnAnimation();
                }
            }
        }
    }

    /**
     * @return true if text can be marquee'd. Basically, this is just a measure
     *         of whether the text is wider than the allotted space.
     */
    public final boolean canMarquee() {
        // With a text width of 900, 20 px padding on each side and a width of 900, 940 > 900, so
        // the text scrolls.
        int width = getMeasuredWidth();
        return mTextWidth + ((float) getPaddingLeft()) + ((float) getPaddingRight()) > ((float) width);
    }

    /**
     * @return the position of the second text view instance, when scrolling.
     */
    private float getSecondTextPos() {
        // Both paddings are added, matching the layout width built in setStaticLayout.
        return mXPos + mTextWidth + mScrollSpacing + ((float) getPaddingLeft())
                + ((float) getPaddingRight());
    }

    private void setTextWidth() {
        String text = String.valueOf(getText());
        // The value is rounded up and cast to int, so mTextWidth always holds a whole number of
        // pixels.
        mTextWidth = (int) Math.ceil(getPaint().measureText(text));
    }

    private void setStaticLayout() {
        // The layout is as wide as the text plus padding, so the single line never wraps.
        mStaticLayout =
                new StaticLayout(getText(), getPaint(),
                    Math.round(mTextWidth + ((float) getPaddingLeft()) + ((float) getPaddingRight())),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is refreshed on every measure, so canMarquee compares against the current
        // paint.
        setTextWidth();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // On losing focus, the next draw restarts the marquee from the left.
        if (!hasWindowFocus)
            mScrollState = ScrollState.STOPPED;
    }

    /** Restarts the scroll from the left. */
    public void resetMarquee() {
        mScrollState = ScrollState.STOPPED;
        // The invalidate is needed because a finished repeat limit leaves no frames pending.
        invalidate();
    }

    /**
     * The speed is read each frame, so a change applies from the next frame.
     */
    public void setPixelsPerSec(float pps) {
        mPixelsPerSec = pps;
    }

    public void setScrollSpacing(float spacing) {
        mScrollSpacing = spacing;
    }

    /**
     * The fade widths are used only when the shaders are built, so changing them after the first
     * STOPPED frame does not alter the existing shaders.
     */
    public void setLeftEdgeFadeWidth(float width) {
        mLeftEdgeFadeWidth = width;
    }

    public void setRightEdgeFadeWidth(float width) {
        mRightEdgeFadeWidth = width;
    }

    /**
     * This does not invalidate, so a stopped loop resumes only when the view is next drawn.
     */
    public void setRepeatLimit(int limit) {
        mRepeatLimit = limit;
    }

    public void setScrollPauseTime(int time) {
        mScrollPauseTime = time;
    }

    public void setEaseOutWidth(float easeOutWidth) {
        this.mEaseOutWidth = easeOutWidth;
    }

    public float getEaseOutWidth() {
        return mEaseOutWidth;
    }

    public int getRepeatLimit() {
        return mRepeatLimit;
    }

    public int getScrollPauseTime() {
        return mScrollPauseTime;
    }

    public float getPixelsPerSec() {
        return mPixelsPerSec;
    }

    public float getScrollSpacing() {
        return mScrollSpacing;
    }

    public float getLeftEdgeFadeWidth() {
        return mLeftEdgeFadeWidth;
    }

    public float getRightEdgeFadeWidth() {
        return mRightEdgeFadeWidth;
    }
}
