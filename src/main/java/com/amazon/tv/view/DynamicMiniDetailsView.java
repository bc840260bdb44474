package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsProvider;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.carousel.minidetails.MiniDetailsManager;
import com.amazon.tv.input.KeyboardActionHandler;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.PseudoVisibilityUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * A container that displays a mini-details item, such as a title, metadata, attributes, description and buttons.
 * <p/>
 * Children are not laid out by the usual layout pass; instead they are positioned row by row, as described by the
 * active {@link LayoutSpec}, whenever the view is drawn.
 */
public class DynamicMiniDetailsView extends FrameLayoutLTR implements IMiniDetailsView {

    private static final String TAG = DynamicMiniDetailsView.class.getSimpleName();

    /**
     * getViewIsFocusable compares these by identity. A non-null tag counts as focusable only if it
     * is this same instance; autoboxed true is always Boolean.TRUE.
     */
    private static final Boolean VIEW_FOCUSABLE = true;
    private static final Boolean VIEW_NONFOCUSABLE = false;

    private int mDescriptionLineHeight;
    private int mDescriptionLineDescent;
    private int mMetadataHeight;
    private boolean mIsFocused = false;

    /**
     * Handles input and manages focus within the control
     */
    private final ActionHandler mActionHandler = new ActionHandler();

    private IMiniDetailsProvider mMiniDetailsProvider;
    private MiniDetailsManager mMiniDetailsManager;

    // Cached layouts and inflated views.
    private final ArrayList<Layout> mLayouts = new ArrayList<Layout>();
    private final SparseArray<SparseArray<View>> mInflatedResources = new SparseArray<SparseArray<View>>();
    /**
     * A maximum of 1 makes the dim amount equal the fade passed in, which here is 1 minus the
     * child's alpha.
     */
    private final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter(1.0f);
    // The mini details layout that is currently displayed.
    private Layout mActiveLayout;
    // Set while positioning views; invalidations from children are not propagated meanwhile.
    private boolean mIsPositioning;
    /**
     * Default params created once; each child that needs default params gets its own new instance.
     */
    private static LayoutParams sLayoutParams;

    public DynamicMiniDetailsView(final Context context) {
        super(context);
        this.init();
    }

    public DynamicMiniDetailsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public DynamicMiniDetailsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public DynamicMiniDetailsView(
            final Context context,
            final MiniDetailsManager miniDetailsManager) {
        super(context);

        this.setMiniDetailsManager(miniDetailsManager);
        this.init();
    }

    private void init() {

        final Resources res = this.getResources();
        // Row 1 always takes this height when it shows anything. The two description dimensions
        // size the space reserved for the description.
        this.mMetadataHeight = res.getDimensionPixelSize(R.dimen.mini_detail_metadata_height);
        this.mDescriptionLineHeight = res.getDimensionPixelSize(R.dimen.mini_detail_description_line_height);
        this.mDescriptionLineDescent = res.getDimensionPixelSize(R.dimen.mini_detail_description_line_descent);

        // Required for onDraw, where the views are positioned, to be called.
        this.setWillNotDraw(false);
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

    }

    public void setMiniDetailsManager(final MiniDetailsManager miniDetailsManager) {
        this.mMiniDetailsManager = miniDetailsManager;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (sLayoutParams == null) {
            sLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(sLayoutParams);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY and AT_MOST are accepted. Either way the view takes the full spec size, so
        // AT_MOST behaves like EXACTLY.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new InvalidParameterException("MeasureSpec.UNSPECIFIED" + " not supported for mini details");
        }

        this.setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {

        // Intentionally do nothing. See onDraw.
        // Note this does not mean there isn't any layout, positioning is just done during onDraw.
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#requestLayout()
     */
    @Override
    public void requestLayout() {
        // Do not call super.requestLayout(). Positioning is done in onDraw, so invalidating is enough.
    	this.invalidate();
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#invalidateChildInParent(int[], android.graphics.Rect)
     */
    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {

        if (this.mIsPositioning) {
            // Positioning the children invalidates them; do not propagate that while positioning,
            // to avoid recursing back into onDraw.
            return null;
        }

        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
    	// Children are positioned here, before super.onDraw and before they are drawn, so each
    	// frame draws them at their current positions.
    	this.positionViews();
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        // Children that are pseudo-hidden are not drawn.
        return PseudoVisibilityUtils.getViewIsVisible(child) && super.drawChild(canvas, child, drawingTime);
    }

    /**
     * A fixed width or height in the params is measured exactly. MATCH_PARENT, WRAP_CONTENT or
     * missing params fall back to the given defaults. A null view is ignored.
     */
    private static void measureView(View view, int defaultXSpec, int defaultYSpec) {

        if (view == null) {
            return;
        }

        final LayoutParams params = (LayoutParams) view.getLayoutParams();
        final int xSpec;
        final int ySpec;

        if (params != null && params.width >= 0) {
            xSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            xSpec = defaultXSpec;
        }

        if (params != null && params.height >= 0) {
            ySpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            ySpec = defaultYSpec;
        }

        view.measure(xSpec, ySpec);
    }

    private void positionViews() {
        if (!this.isActiveLayoutAttached()) {
            return;
        }

        // Cleared in finally so that an exception while positioning cannot leave child
        // invalidations suppressed.
        this.mIsPositioning = true;
        try {
            // Everything resolves in one pass per row:
            // 1. Each visible child of the row is measured, invisible ones are laid out at 0,0,0,0
            // 2. The row height is taken from the tallest child
            // 3. Each visible child of the row is laid out, vertically centred within the row

            // default to AT_MOST with width/height equal to the container view
            final int defaultXSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST);
            final int defaultYSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST);

            final MiniDescriptionTextView descriptionTextView = this.mActiveLayout.getDescriptionView();

            if (PseudoVisibilityUtils.getViewIsVisible(descriptionTextView)) {
                // Measure the description first so its line count is known.
                measureView(descriptionTextView, defaultXSpec, defaultYSpec);
            }

            final int maxDescriptionHeight;
            if (descriptionTextView != null) {
                int numDescriptionLines = descriptionTextView.getLineCount();
                if (numDescriptionLines == 0) {
                    // No lines known yet; reserve room for the maximum number of lines.
                    numDescriptionLines = descriptionTextView.getMaxLines();
                }

                // Reserved height: 3 lines of 30 plus a descent of 8 gives 98. A description that
                // is not visible is not measured here but still reserves this space.
                maxDescriptionHeight = this.mDescriptionLineHeight * numDescriptionLines + this.mDescriptionLineDescent;
            } else {
                maxDescriptionHeight = 0;
            }

            // Rows stack down from the top padding. Bottom padding and the measured height are
            // never checked, so rows can run past the bottom.
            int currentChildTop = this.getPaddingTop();

            final int[][] rows = this.mActiveLayout.mSpec.mRows;
            for (int row = 0; row < rows.length; row++) {

                // layout each row with top start at currentChildTop.
                // track currentRowBottom while iterating through each child within the row.
                // need height of tallest child within for correct alignment and to know how much to offset the next
                // row.
                int initialRowTop = currentChildTop;
                int currentRowBottom = initialRowTop;
                final int[] cells = rows[row];

                for (int cell = 0; cell < cells.length; cell++) {
                    final View child = this.mActiveLayout.getView(cells[cell]);
                    if (child == null) {
                        continue;
                    }

                    if (PseudoVisibilityUtils.getViewIsVisible(child)) {
                        // the description text view has already been measured above
                        if (child != descriptionTextView) {
                            measureView(child, defaultXSpec, defaultYSpec);
                        }

                        final LayoutParams params = (LayoutParams) child.getLayoutParams();
                        final int topAndBottomMargins = (params == null) ? 0 : params.topMargin + params.bottomMargin;
                        final int childHeight = child.getMeasuredHeight();

                        // The row bottom tracks the tallest child including its vertical margins,
                        // with every child measured from the same row top.
                        currentRowBottom = Math.max(currentRowBottom, currentChildTop + childHeight + topAndBottomMargins);
                    } else {
                        // Hidden children get empty bounds at the origin, so they take no space
                        // and keep no earlier position.
                        child.layout(0, 0, 0, 0);
                    }

                    // Set on every child of every row on each pass, whether visible or not.
                    child.setAccessibilityDelegate(this.mAccessibilityDelegate);
                }

                if (initialRowTop != currentRowBottom) { // values will be equal if no children were visible
                    // layout children with alignments
                    final int rowHeight;
                    final int rowAdvanceY;

                    // Row indices have fixed roles: row 1 is metadata and row 3 is the
                    // description, and every spec must order its rows to match.
                    switch (row) {
                    case 1: // metadata hardcoded at static size
                        // Fixed height whatever the children measure. Taller children are centred
                        // and overflow above and below.
                        rowHeight = this.mMetadataHeight;
                        rowAdvanceY = this.mMetadataHeight;
                        break;
                    case 3: // advance by the description height
                        rowHeight = currentRowBottom - initialRowTop;
                        // Row 3 is centred on its measured height, but the next row starts after
                        // the reserved description height, e.g. 98, even when the text is shorter.
                        rowAdvanceY = maxDescriptionHeight;
                        break;
                    default: // row height follows its tallest child
                        rowHeight = currentRowBottom - initialRowTop;
                        rowAdvanceY = rowHeight;
                        break;
                    }

                    int currentChildLeft = this.getPaddingLeft();

                    for (int cell = 0; cell < cells.length; cell++) {
                        final View child = this.mActiveLayout.getView(cells[cell]);

                        if (!PseudoVisibilityUtils.getViewIsVisible(child)) {
                            continue; // skip cells that are not visible
                        }

                        final LayoutParams params = (LayoutParams) child.getLayoutParams();
                        // Each visible child advances by its left margin, width and right margin.
                        // There is no wrapping and no check against the right edge or padding.
                        currentChildLeft += params.leftMargin;
                        final int childWidth = child.getMeasuredWidth();
                        final int childHeight = child.getMeasuredHeight();

                        int topOffset = initialRowTop;

                        // Centres the child in the row: a row of 40 and a child of 30 give 5. A
                        // child taller than a fixed row gets a negative offset truncated toward
                        // zero, so -2.5 becomes -2. The top margin is added after centring.
                        topOffset += (int) ((rowHeight - childHeight) * 0.5f);
                        topOffset += params.topMargin;

                        final int childRight = currentChildLeft + childWidth;
                        final int childBottom = topOffset + childHeight;
                        child.layout(currentChildLeft, topOffset, childRight, childBottom);

                        currentChildLeft += childWidth + params.rightMargin;
                    }

                    currentChildTop += rowAdvanceY;
                }
            }
        } finally {
            this.mIsPositioning = false;
        }
    }

    /**
     * Determine if this mini details has focus
     *
     * @return true if focused, false otherwise
     */
    @Override
    public boolean isFocused() {
        return this.mIsFocused;
    }

    /**
     * Set this mini details's focus state
     *
     * @param isFocus true to grant focus, false otherwise
     */
    private void setFocusImpl(final boolean isFocus) {
        final boolean focusChanged = this.mIsFocused != isFocus;
        // Stored even when the UI is not updated, so isFocused reflects the request while no
        // layout is attached.
        this.mIsFocused = isFocus;

        if (!focusChanged || this.mActiveLayout == null || !this.mActiveLayout.isAttached()) {
            // only update the UI if focus changed and the layout is attached
            return;
        }

        // dim the views of the first row only
        final int[][] rows = this.mActiveLayout.mSpec.mRows;
        // Only rows[0] is dimmed, so every spec needs at least one row.
        final int[] cells = rows[0];
        for (int cell = 0; cell < cells.length; cell++) {
            final View child = this.mActiveLayout.getView(cells[cell]);
            if (child == null) {
                continue;
            }

            final float alpha;
            if (isFocus) {
                // When focused, focusable children are undimmed and the rest use their no-focus
                // alpha tag or 1. When unfocused, every child uses the tag or 0.8.
                alpha = getViewIsFocusable(child) ? 1.0f : getViewNoFocusAlpha(child, 1.0f);
            } else {
                alpha = getViewNoFocusAlpha(child, 0.8f);
            }

            // The dim is 1 minus alpha, and passing 255 makes the filter key the dim times 255:
            // alpha 0.5 gives key 127 and channel multiplier 128.
            this.mDimmingColorFilter.setDimmedAmount(1.0f - alpha);
            final ColorFilter colorFilter = this.mDimmingColorFilter.getColorFilter(255);

            if (child instanceof FontableButton) {
                final FontableButton fontableButton = (FontableButton) child;
                fontableButton.setColorFilter(colorFilter);
            }

            // Every first-row child must have a background. The filter goes on the background as
            // well as through FontableButton.setColorFilter.
            child.getBackground().setColorFilter(colorFilter);
        }
    }

    @Override
    public void addFocusables(final ArrayList<View> views, final int direction, final int focusableMode) {
        if (!this.isActiveLayoutAttached()) {
            return;
        }

        final LayoutSpec layoutSpec = this.mActiveLayout.mSpec;

        final MiniDescriptionTextView descriptionView = this.mActiveLayout.getDescriptionView();

        if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {

            final int[][] rows = layoutSpec.mRows;
            // iterate through [row][column] rather than use button list so we get directionality within the array
            for (int row = 0; row < rows.length; row++) {
                final int[] cells = rows[row];
                for (int cell = 0; cell < cells.length; cell++) {
                    final View child = this.mActiveLayout.getView(cells[cell]);
                    if (child == null) {
                        continue;
                    }

                    final int id = child.getId();
                    boolean mIsFocusableButton = false;
                    for (int index = 0; index < layoutSpec.mButtons.length; index++) {
                        if (layoutSpec.mButtons[index] == id) {
                            mIsFocusableButton = true;
                            break;
                        }
                    }

                    // A cell is a candidate only if its view's id is listed in mButtons. Row cells
                    // are map keys, while mButtons is compared with view ids.
                    if (!mIsFocusableButton || !PseudoVisibilityUtils.getViewIsVisible(child)) {
                        continue;
                    }

                    // we can add any button, and we can add description if it is truncated
                    if (child != descriptionView || (descriptionView.mIsEllipsized && descriptionView.mUseGuillemet)) {
                        if (child != descriptionView) {
                            // its visible, but are we focusable?
                            if (!getViewIsFocusable(child)) {
                                continue;
                            }
                        }
                        views.add(child);
                        // Vertical moves get at most one candidate per row, the first eligible
                        // cell. The break leaves only the cell loop.
                        break; // done with row/cell
                    }
                }
            }
        } else {
            // for any other direction only the buttons are candidates, never the description.

            final int[] buttons = layoutSpec.mButtons;
            // Candidates follow mButtons order and exclude the description even when it is listed
            // there.
            for (int index = 0; index < buttons.length; index++) {
                final View child = this.mActiveLayout.getView(buttons[index]);
                if (child == null || child == descriptionView) {
                    continue;
                }

                if (PseudoVisibilityUtils.getViewIsVisible(child)) {
                    if (!getViewIsFocusable(child)) {
                        continue;
                    }
                    views.add(child);
                }
            }
        }
    }

    private static boolean getViewIsFocusable(View view) {
        if (view != null) {
            final Object tag = view.getTag(R.id.mini_details_view_focusable_tag);
            // The default is focusable. A non-null tag counts only if it is the same instance as
            // VIEW_FOCUSABLE.
            return (tag == null) || tag == VIEW_FOCUSABLE; // default, true
        }
        return true;
    }

    private static float getViewNoFocusAlpha(View view, float alpha) {
        if (view != null) {
            final Object tag = view.getTag(R.id.mini_details_view_alpha_no_focus_tag);
            if (tag != null) {
                // The tag must be a Float; any other type throws ClassCastException.
                alpha = (Float) tag;
            }
        }
        return alpha; // default
    }

    /**
     * Forces the description view to be ellipsized or not.
     *
     * @param isForceEllipsized passed on to {@link MiniDescriptionTextView#setForceEllipsized(boolean)}
     */
    public void setForceEllipsized(final boolean isForceEllipsized) {

        if (!this.isActiveLayoutAttached()) {
            return;
        }
        if (this.mActiveLayout.getDescriptionView() == null) {
            Log.e(TAG, "Description view is null, hence not setting force Ellipsized");
            return;
        }

        this.mActiveLayout.getDescriptionView().setForceEllipsized(isForceEllipsized);
    }

    /**
     * Limits the description's max lines depending on which of rows 1 and 2 show content.
     */
    @Override
    public final void onConfigured() {

        if (!this.isActiveLayoutAttached()) {
            return;
        }

        final MiniDescriptionTextView descriptionTextView = this.mActiveLayout.getDescriptionView();
        if (descriptionTextView == null) {
            return;
        }

        final int maxPlayableLines = 3; // most lines the description may get

        final int[][] rows = this.mActiveLayout.mSpec.mRows;

        boolean shouldBreak = false;
        int maxMetadataLines = maxPlayableLines;
        // iterate through rows 1 and 2 only; the first visible view of each row decides.
        for (int row = 1; row < 3; row++) {
            // Rows 1 and 2 are read, so every spec needs at least three rows.
            final int[] cells = rows[row];

            for (int cell = 0; cell < cells.length; cell++) {
                final View view = this.mActiveLayout.getView(cells[cell]);
                if (view == null || !PseudoVisibilityUtils.getViewIsVisible(view)) {
                    continue;
                }

                // every row showing other content takes one line from the description,
                // until the description itself is reached or only one line is left
                if (view != descriptionTextView && maxMetadataLines != 1) {
                    // Starting from 3: content first in rows 1 and 2 gives 1. Content in row 1 and
                    // the description first in row 2 gives 2. The description first in row 1
                    // leaves 3.
                    --maxMetadataLines;
                } else {
                    shouldBreak = true;
                }
                break;
            }

            if (shouldBreak) {
                break;
            }
        }

        // only shrink the max lines when they differ from the computed value.
        if (descriptionTextView.getMaxLines() != maxMetadataLines) {
            // Takes the minimum, so the current max lines are never raised. forceLayout stops the
            // next measure in positionViews from being skipped.
            descriptionTextView.setMaxLines(Math.min(descriptionTextView.getMaxLines(), maxMetadataLines));
            descriptionTextView.forceLayout();
            descriptionTextView.invalidate();
        }
    }

    @Override
    public final boolean handleKeyDown(final Context context, final int keyCode, final KeyEvent event,
            final IMiniDetailsListener miniDetailsListener) {

        // The listener is replaced on every key press, so callbacks go to the one passed with the
        // latest key.
        this.mActionHandler.mActionListener = miniDetailsListener;
        return this.mActionHandler.handleKeyDown(context, keyCode, event);
    }

    /**
     * Set the {@link IMiniDetailsListener} to handle user events
     *
     * @param miniDetailsListener the mMiniDetailsListener
     */
    @Override
    public void setListener(final IMiniDetailsListener miniDetailsListener) {
        this.mActionHandler.mActionListener = miniDetailsListener;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // Losing window focus deactivates the focused child and sends onLeaveMiniDetails if a
        // child was focused.
        if (!hasWindowFocus) {
            // remove button focus if window loses focus
            this.mActionHandler.releaseFocus();
        }
    }

    public ActionHandler getActionHandler() {
        return this.mActionHandler;
    }

    /**
     * Retrieves the style of the mini details manager associated with the view.
     *
     * @return the mini details view style
     */
    public String getStyle() {
        // Requires a manager to have been set; there is no null check.
        return this.mMiniDetailsManager.mStyle;
    }

    /**
     * Obtains the description view of the active layout.
     *
     * @return the description view, or null if no layout is attached
     */
    public MiniDescriptionTextView getDescriptionView() {
        return (!this.isActiveLayoutAttached()) ? null : this.mActiveLayout.getDescriptionView();
    }

    private boolean isActiveLayoutAttached() {
        return (this.mActiveLayout != null && this.mActiveLayout.isAttached());
    }

    public IMiniDetailsProvider getMiniDetailsProvider() {
        return this.mMiniDetailsProvider;
    }

    public void setMiniDetailsProvider(
            final IMiniDetailsProvider miniDetailsProvider) {

        this.mMiniDetailsProvider = miniDetailsProvider;
    }

    /**
     * Class housing an inflated child view hierarchy, and a spec describing it
     */
    public static final class Layout {

        /**
         * Mapping of each view referenced by the spec
         */
        private SparseArray<View> mViewMap;

        /**
         * Description of the mViewMap's contents
         */
        LayoutSpec mSpec;

        /**
         * Is the Layout attached to the view?
         *
         * @return true if attached, false otherwise
         */
        public final boolean isAttached() {
            return (this.mViewMap != null);
        }

        /**
         * Gets the view
         *
         * @param id the identification of the view
         * @return the view, or null if not found
         */
        public final View getView(final int id) {
            // Valid only once attached, because the map is null until then. Callers check
            // isAttached first.
            return this.mViewMap.get(id);
        }

        public final MiniDescriptionTextView getDescriptionView() {
            // The cast requires the description id to map to a MiniDescriptionTextView or to
            // nothing.
            return (MiniDescriptionTextView) this.getView(this.mSpec.mDescription);
        }
    }

    /**
     * Describes which views a layout consists of and how they are arranged.
     */
    public static final class LayoutSpec {

        /**
         * Identifier of the description.
         */
        int mDescription;

        /**
         * Identifiers of the views that may take focus.
         */
        int[] mButtons;

        /**
         * Identifiers of the children in the order they should be laid out, row by row.
         */
        int[][] mRows;
    }

    /**
     * Handles key input for the mini details, and sets mini details focus.
     */
    protected final class ActionHandler extends KeyboardActionHandler implements View.OnClickListener {

        // view that is activated and is receiving user input
        private View mFocused = null;
        // mini details listener object that is listening for focus / unfocus
        public IMiniDetailsListener mActionListener = null;

        @Override
        protected final boolean onKeyCode(final Context context, final int keyCode, final KeyEvent keyEvent) {
            // Only the first press of Back or Escape releases focus. The key is passed to the base
            // handler either way.
            if (keyEvent.getRepeatCount() == 0) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    this.releaseFocus();
                }
            }

            return super.onKeyCode(context, keyCode, keyEvent);
        }

        /**
         * Remove internal focus, and send callback if required.
         */
        private void releaseFocus() {
            // Captured before clearing, so onLeaveMiniDetails fires only if a child was actually
            // focused.
            final View previousFocus = this.mFocused;

            DynamicMiniDetailsView.this.setFocusImpl(false);

            if (this.mFocused != null) {
                this.mFocused.setActivated(false); // deactivates the button so it loses its focus pseudostate
                this.mFocused = null;
            }

            if (this.mActionListener != null && previousFocus != null) {
                this.mActionListener.onLeaveMiniDetails();
            }
        }

        /**
         * Move internal focus and send callback if required.
         *
         * @param direction    the directionality of focus
         * @param eventRepeats indicates the repetition of the event
         * @return true if the event was consumed, false otherwise
         */
        private boolean nextFocus(final int direction, final boolean eventRepeats) {
            boolean success;
            // Positions the children first, so FocusFinder compares current bounds when it gathers
            // candidates through addFocusables.
            DynamicMiniDetailsView.this.positionViews();

            final FocusFinder finder = FocusFinder.getInstance();
            final View nextFocus = finder.findNextFocus(DynamicMiniDetailsView.this, this.mFocused, direction);

            if (nextFocus != null && nextFocus != this.mFocused) {

                // When entering from the unfocused state, the dimming update and
                // onEnterMiniDetails both happen before the first child is activated.
                if (!DynamicMiniDetailsView.this.mIsFocused) {
                    DynamicMiniDetailsView.this.setFocusImpl(true);

                    if (this.mActionListener != null) {
                        this.mActionListener.onEnterMiniDetails();
                    }
                }

                // if nextfocus != mFocused, we've either gone from no focus to focus or from button to button
                if (this.mFocused != null) {
                    this.mFocused.setActivated(false);
                }
                this.mFocused = nextFocus;
                this.mFocused.setActivated(true);

                this.mFocused.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                success = true;
            } else if (DynamicMiniDetailsView.this.mIsFocused && eventRepeats) {
                // we consumed the event, but we don't want a repeat to release focus
                success = true;
            } else if (DynamicMiniDetailsView.this.mIsFocused && direction != View.FOCUS_DOWN) {
                this.releaseFocus();
                success = true;
            } else {
                // not focused, or focused and moving down with nothing to focus
                success = false;
            }

            return success;
        }

        @Override
        protected final boolean onLeftButton(final boolean eventRepeats) {
            return (DynamicMiniDetailsView.this.isFocused() && this.nextFocus(View.FOCUS_LEFT, eventRepeats));
        }

        @Override
        protected final boolean onRightButton(final boolean eventRepeats) {
            return (DynamicMiniDetailsView.this.isFocused() && this.nextFocus(View.FOCUS_RIGHT, eventRepeats));
        }

        @Override
        protected final boolean onUpButton() {
            // if this view is already focused, we need to eat up button events.
            if (DynamicMiniDetailsView.this.isFocused()) {
                this.nextFocus(View.FOCUS_UP, false);
                return true;
            }

            return false;
        }

        @Override
        protected final boolean onDownButton() {
            // Down is always consumed. It is the only key that can bring focus in from the
            // unfocused state.
            this.nextFocus(View.FOCUS_DOWN, false);
            return true;
        }

        @Override
        protected final boolean onSelectButton(final boolean eventRepeats) {
            // mFocused is non-null whenever isFocused is true, because focus is set only together
            // with a found view and cleared together with it.
            if (DynamicMiniDetailsView.this.isFocused() && !eventRepeats) {
                if (this.mActionListener != null) {
                    // The click is sent only when a listener is set, but the event is consumed
                    // either way.
                    this.mFocused.performClick();
                }

                return true;
            }

            return false;
        }

        /**
         * Releases the mini details focus when a button is clicked.
         *
         * @param currentFocus the clicked view
         */
        @Override
        public final void onClick(final View currentFocus) {
            // Any click on a child that uses this handler drops focus.
            this.releaseFocus();
        }
    }

    /**
     * Reports each child's focusability and activated state to accessibility.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {

        @Override
        public void onInitializeAccessibilityNodeInfo(final View v, final AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(v, info);

            // Children report focus from their activated state, which is how focus is tracked
            // within this view.
            info.setFocusable(getViewIsFocusable(v));

            info.setFocused(v.isActivated());
        }
    };

    /**
     * Returns a visibility string of the children followed by the default description.
     *
     * @return { [v..][....][.vvv][v...] }
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        // Each row prints one V or dot per cell, followed by a bar.
        final String Success = "V";
        final String Fail = ".";

        if (this.mActiveLayout == null || !this.mActiveLayout.isAttached()) {
        } else {
            builder.append("{");
            final int[][] rows = this.mActiveLayout.mSpec.mRows;
            for (final int[] cells : rows) {
                for (final int cell : cells) {
                    final View view = this.mActiveLayout.getView(cell);
                    builder.append(PseudoVisibilityUtils.getViewIsVisible(view) ? Success : Fail);
                }
                builder.append("|");
            }
            builder.append("} ");

            final MiniDescriptionTextView mdtView = this.mActiveLayout.getDescriptionView();
            if (mdtView != null && mdtView.getText() != null) {
                final int maxLen = 10;
                // Text longer than ten characters is cut to its first ten; shorter text is appended whole.
                builder.append((mdtView.getText().length() > maxLen) ? mdtView.getText().subSequence(0, maxLen) : mdtView.getText());
            }
        }

        builder.append(super.toString());
        return builder.toString();
    }

    /**
     * Initialise focusable class name to correctly announce mini details item.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // Uses the runtime class name, so subclasses are announced under their own name. The view
        // is always focusable, with the focused state taken from internal state.
        info.setClassName(this.getClass().getName());
        info.setFocusable(true);
        info.setFocused(this.mIsFocused);
    }
}
