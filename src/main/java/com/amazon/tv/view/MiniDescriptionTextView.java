package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.uilibrary.R;

import java.lang.ref.WeakReference;

/**
 * Layout for "mini details" descriptions.  May truncate text, depending on the max number of lines
 * specified, and then append a guillemet.
 */
public class MiniDescriptionTextView extends FrameLayoutLTR {

    private static final String TAG = MiniDescriptionTextView.class.getSimpleName();

    private final Context mContext;
    private SingleViewProvider mExpandedContentViewProvider;

    // This is either the majority of the text, or all of the text if it's short
    private FontableTextView mBodyText;
    private FontableTextView mFooterText;
    private ImageViewLTR mGuillemet;
    private int mGuillemetHeight;
    private int mGuillemetWidth;
    private int mGuillemetMargin;

    private int mReadDialogHeight;
    private int mReadDialogWidth;

    // "more" text and truncation indicator
    private CharSequence mFullText;
    private CharSequence mReadMoreText;
    /**
     * Held weakly, so the caller must keep its own reference to the generator or it may be
     * collected.
     */
    private WeakReference<ReadMoreTextGenerator> mReadMoreTextGenerator;

    // General settings
    private int mMaxLines = 3;
    private boolean mFooterVisible = false;
    private boolean mMeasureText = false;
    private int mGuillemetDrawableId = 0;

    boolean mUseGuillemet = true;
    boolean mIsEllipsized = false;

    /**
     * Whether we're forcing the text to be ellipsized, regardless of the number
     * of lines. Defaults to false.
     */
    private boolean mForceEllipsized = false;

    /**
     * Public interface for generating the "more" truncation text.
     */
    public interface ReadMoreTextGenerator {
    }

    public MiniDescriptionTextView(final Context context) {
        super(context);
        mContext = context;

        // Without attributes, use the default guillemet drawable.
        mGuillemetDrawableId = R.drawable.guillemet;
        init(context, null);
    }

    public MiniDescriptionTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public MiniDescriptionTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context, attrs);
    }

    /**
     * Common initialization.
     * @param context
     * @param attrs
     */
    private void init(final Context context, final AttributeSet attrs) {
        // Here we'll create the body and footer text views and a guillemet.


        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mGuillemet = new ImageViewLTR(context, attrs);


        // Footer and guillemet are left out of accessibility; the body already holds the full text
        // that the footer repeats.
        mGuillemet.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (attrs != null) {
            final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.EllipsizedTextView);


            // If attributes were supplied, find out what drawable was wanted.
            mGuillemetDrawableId = styledAttributes.getResourceId(R.styleable.EllipsizedTextView_guillemetDrawable, R.drawable.guillemet);

            // Both sizes default to 0 when the attribute is missing, and stay 0 when no attributes
            // were passed at all.
            mReadDialogWidth = (int) styledAttributes.getDimension(R.styleable.EllipsizedTextView_readDialogWidth, 0);
            mReadDialogHeight = (int) styledAttributes.getDimension(R.styleable.EllipsizedTextView_readDialogHeight, 0);
            styledAttributes.recycle();
        }


        // Set the guillemet image if a drawable is known.
        if (mGuillemetDrawableId > 0) {
            mGuillemet.setImageResource(mGuillemetDrawableId);
        }


        // Measured once here with no constraints to cache the drawable's own size; layout uses
        // only these cached values afterwards.
        final int size = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mGuillemet.measure(size, size);
        mGuillemetWidth = mGuillemet.getMeasuredWidth();
        mGuillemetHeight = mGuillemet.getMeasuredHeight();


        // Instantiate a FontableTextView for the body and disable ellipsizing. We will
        // replace mGuillemet with the ellipsis and draw that to fake this functionality.
        mBodyText = new FontableTextView(context, attrs);
        mBodyText.setEllipsize(null);
        mBodyText.setGravity(Gravity.TOP | Gravity.LEFT);
        // The XML maxLines counts the footer line too; setMaxLines hands the body one line fewer.
        setMaxLines(mBodyText.getMaxLines());


        mGuillemetMargin = (int) getResources().getDimension(R.dimen.mini_detail_guillemet_margin);


        // Instantiate the footer text view
        mFooterText = new FontableTextView(context, attrs);
        mFooterText.setSingleLine();
        mFooterText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);


        addView(mBodyText);
        addView(mFooterText);
        // Added last, the guillemet is drawn above the two text views.
        addView(mGuillemet);


        // Apply the guillemet visibility and footer ellipsizing for the current setting.
        setUseGuillemet(mUseGuillemet);


        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Truncation needs a width bound, so an unconstrained width is rejected.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Measure specs not supported for mini details");
        }

        // Measure the text if necessary. This should happen after text is set.
        if (mMeasureText) {
            // Cleared first so the text is split only once per setText or setMaxLines, and no
            // state from the last split survives.
            mMeasureText = false;
            mIsEllipsized = false;
            mFooterVisible = false;

            mBodyText.measure(widthMeasureSpec, heightMeasureSpec);

            if (mBodyText.getLineCount() > mBodyText.getMaxLines()) {
                mFooterVisible = true;

                final int footerTextStartIndex = mBodyText.getLayout().getLineStart(mMaxLines - 1);
                int footerTextEndIndex = mFullText.length();

                // Text left over even after the footer line means the text must be truncated.
                if (mBodyText.getLineCount() > mBodyText.getMaxLines() + 1) {
                    mIsEllipsized = true;

                    // Determine the appropriate point for the guillemet to be placed. This will
                    // either be directly after the body text, or after removing some words to make
                    // room for the guillemet (if the guillemet and body text can fit on the same line)

                    footerTextEndIndex = mBodyText.getLayout().getLineEnd(mMaxLines - 1);
                    // Without a guillemet, extend to the next space (at least one char) and let
                    // the footer's end ellipsis cut whatever overflows.
                    if (!mUseGuillemet) {
                        do {
                            ++footerTextEndIndex;
                        }
                        while (footerTextEndIndex < mFullText.length() && mFullText.charAt(footerTextEndIndex - 1) != ' ');
                    } else {
                        footerTextEndIndex = findGuillemetTruncationIndex(
                                mFullText, footerTextStartIndex, footerTextEndIndex);
                    }
                }

                // Separate the text that will be displayed in the footer and measure it
                mFooterText.setText(mFullText.subSequence(footerTextStartIndex, Math.min(footerTextEndIndex, mFullText.length())), TextView.BufferType.NORMAL);
                // Room for the guillemet and its margin is reserved only when it will be drawn.
                // Example: width 600, guillemet 24, margin 8 leaves 568.
                final int availableSpaceForFooter = (mIsEllipsized && mUseGuillemet ? widthSize - (mGuillemetWidth + mGuillemetMargin) : widthSize);


                // At most that width, and exactly one body line tall.
                mFooterText.measure(MeasureSpec.makeMeasureSpec(availableSpaceForFooter, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                // All text fits, but forced ellipsis needs the guillemet beside it; if footer plus
                // guillemet reach the full width, words are cut to make room.
                if (!mIsEllipsized && mForceEllipsized && (mFooterText.getMeasuredWidth() + mGuillemetWidth + mGuillemetMargin >= widthSize)) {
                    footerTextEndIndex = findGuillemetTruncationIndex(mFullText, footerTextStartIndex, mFullText.length());
                    mFooterText.setText(mFullText.subSequence(footerTextStartIndex, footerTextEndIndex), TextView.BufferType.NORMAL);
                    mFooterText.measure(MeasureSpec.makeMeasureSpec(availableSpaceForFooter, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                }
            } else {
                mFooterVisible = false;
                // Everything fits in the body. Forced ellipsis measures the whole text as one line
                // beside the guillemet and, if it fills that space, shortens both body and footer
                // to the cut text.
                if (mForceEllipsized) {
                    mFooterText.setText(mFullText);
                    final int availableSpaceForFooter = widthSize - (mGuillemetWidth + mGuillemetMargin);
                    mFooterText.measure(MeasureSpec.makeMeasureSpec(availableSpaceForFooter, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                    if (mFooterText.getMeasuredWidth() >= availableSpaceForFooter) {
                        final int footerTextEndIndex = findGuillemetTruncationIndex(mFullText, 0, mFullText.length());
                        mFooterText.setText(mFullText.subSequence(0, footerTextEndIndex), TextView.BufferType.NORMAL);
                        mBodyText.setText(mFooterText.getText());

                        mFooterText.measure(MeasureSpec.makeMeasureSpec(availableSpaceForFooter, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mBodyText.getLineHeight(), MeasureSpec.EXACTLY));
                    }

                }
            }
        }

        // Set the size of the view according to the measurement mode above
        int measuredWidth = widthSize;
        int measuredHeight;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
            default:
                // Non-exact heights always reserve every line, footer included, so the height
                // doesn't change with text length. Example: 3 lines of 30px give 90, capped by an
                // AT_MOST bound.
                measuredHeight = mBodyText.getLineHeight() * mMaxLines;
                if (heightMode == MeasureSpec.AT_MOST) {
                    measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
                }
                break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Steps back over spaces until at least five characters have been removed from the end,
     * leaving room for the guillemet.
     */
    private static int findGuillemetTruncationIndex(final CharSequence text, final int start, final int end) {
        int index = end;
        int wordItr = 0;
        while (wordItr < 5) {
            // Example: end 40 with spaces at 38 and 33: 38 removes only 2, so search again; 33
            // removes 7 and is returned. The result is a space index, so the space itself is
            // dropped.
            index = TextUtils.lastIndexOf(text, ' ', start, index - 1);
            if (index == -1) {
                // No suitable space could be found before the end of the text.
                // Fall back to the beginning of the footer text.
                return start;
            }
            wordItr = end - index;
        }

        return index;
    }


    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The superclass places the children first; the calls below override where the footer and
        // guillemet end up.
        super.onLayout(changed, left, top, right, bottom);


        // Zero-size bounds hide the footer and guillemet without touching their visibility, which
        // setUseGuillemet owns.
        if (!mFooterVisible && !mForceEllipsized) {
            // If the footer isn't visible, hide it and the guillemet.
            mFooterText.layout(0, 0, 0, 0);
            hideGuillemet();
        } else {
            // Otherwise, position footer under body text


            if (mForceEllipsized) {
                // Forced ellipsis always shows the guillemet, even when the text fits.
                mIsEllipsized = true;
                mUseGuillemet = true;
            }


            if (mBodyText.getLineCount() == 0) {
                // If the text layout hasn't been calculated yet, post so it runs
                // after the body text has been laid out.
                mBodyText.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutFooterAndGuillemet();
                    }
                });
            } else {
                // Otherwise just layout the guillemet now.
                layoutFooterAndGuillemet();
            }
        }
    }

    private void layoutFooterAndGuillemet() {
        boolean hideGuillemet = true;


        final int bodyTextHeight = mBodyText.getLineHeight();

        // Layout the footer text directly below the visible lines of the body text.
        final int footerLeft = mBodyText.getLeft();
        // Lines shown by the body, capped at its max, times the line height. Example: 2 lines of
        // 30px put the footer 60px below the body's top.
        final int footerTop = mBodyText.getTop() + Math.min(mBodyText.getLineCount(), mBodyText.getMaxLines()) * bodyTextHeight;


        mFooterText.layout(footerLeft, footerTop, footerLeft + mFooterText.getMeasuredWidth(), footerTop + bodyTextHeight);


        if (mIsEllipsized && mUseGuillemet) {
            // If there is footer text present, put the guillemet to the right of the text,
            // vertically centered on the footer line. Otherwise, put it at the left edge.

            final int left = mBodyText.getLeft() + ((mFooterText.length() > 0) ? (mFooterText.getMeasuredWidth() + mGuillemetMargin) : 0);
            int top = footerTop + Math.round((bodyTextHeight - mGuillemetHeight) * 0.5f);


            if (!mFooterVisible) {
                // Without a footer, move the guillemet up onto the last body line and hide the footer
                top -= bodyTextHeight;
                mFooterText.layout(0, 0, 0, 0);
            }


            mGuillemet.layout(left, top, left + mGuillemetWidth, top + mGuillemetHeight);
            hideGuillemet = false;
            // Clickable only while the guillemet is shown; hideGuillemet clears it.
            setClickable(true);
        }




        if (hideGuillemet) {
            hideGuillemet();
        }
    }

    /**
     * Hides the guillemet. This can be called when the description toggles
     * between showing ellipsis and not.
     */
    private void hideGuillemet() {
        // A GONE guillemet is not drawn, so only a visible one needs collapsing.
        if (mGuillemet.getVisibility() == View.VISIBLE) {
            mGuillemet.layout(0, 0, 0, 0);
        }
        setClickable(false);
    }

    /**
     * Stores the full text and shows it in the body text view.
     */
    public void setText(final CharSequence text) {
        // If the input text isn't the same as the current text, recalculate the ellipsis.
        if (!text.equals(mFullText)) {
            // text must not be null, since equals is called on it. Equal text skips the remeasure.
            mFullText = text;
            mBodyText.setText(mFullText);

            // Remeasure the text on the next layout pass.
            mMeasureText = true;
            requestLayout();
        }
    }

    public CharSequence getText() {
        return mFullText;
    }

    public void setMaxLines(final int lines) {
        mMaxLines = lines;
        // One line is reserved for the footer: 3 gives the body 2.
        mBodyText.setMaxLines(mMaxLines - 1);

        // Remeasure the text and invalidate the view.
        mMeasureText = true;
        // The new split only happens on the next measure pass.
        invalidate();
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public int getLineCount() {
        // Counts lines actually shown: capped body lines plus the footer line.
        final int bodyTextLines = Math.min(mBodyText.getLineCount(), mBodyText.getMaxLines());
        return bodyTextLines + (mFooterVisible ? 1 : 0);
    }


    public void setExpandedContentViewProvider(final SingleViewProvider viewProvider) {
        mExpandedContentViewProvider = viewProvider;
    }

    public void setUseGuillemet(final boolean useGuillemet) {
        mUseGuillemet = useGuillemet;
        if (mUseGuillemet) {
            mGuillemet.setVisibility(View.VISIBLE);
            // With a guillemet the footer is cut by hand; without one, TextView adds its own end
            // ellipsis.
            mFooterText.setEllipsize(null);
        } else {
            mGuillemet.setVisibility(View.GONE);
            mFooterText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setReadMoreText(final CharSequence readMoreText) {
        mReadMoreText = readMoreText;
    }

    public void setReadMoreTextGenerator(
            final ReadMoreTextGenerator readMoreTextGenerator) {
        if (readMoreTextGenerator != null) {
            mReadMoreTextGenerator = new WeakReference<ReadMoreTextGenerator>(
                    readMoreTextGenerator);
        } else {
            mReadMoreTextGenerator = null;
        }
    }

    public void setForceEllipsized(boolean forceEllipsized) {
        mForceEllipsized = forceEllipsized;
        if (mForceEllipsized) {
            // Turning it off leaves the guillemet setting as it was.
            setUseGuillemet(true);
        }
    }

    public boolean getForceEllipsized() {
        return mForceEllipsized;
    }
}
