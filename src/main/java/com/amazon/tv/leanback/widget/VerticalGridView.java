/*
 * Sets up a grid that scrolls vertically by putting the layout manager into vertical orientation
 * and reading the column count, column width and a default header height from XML attributes at
 * construction. Each key event updates a held-key flag, and mContinuousScrollSupplier reports that
 * flag on every call. Collapse, collapsibility and partial-item visibility go to the current
 * layout transform only when one is present and of the matching type. Otherwise only the local
 * field changes, or the call has no effect.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.leanback.R$attr;
import com.amazon.tv.leanback.R$styleable;
import com.amazon.tv.leanback.scrolling.CollapsibleTransform;
import com.amazon.tv.leanback.scrolling.IPartialItemVisibility;
import com.amazon.tv.leanback.scrolling.LayoutTransform;

import java.util.function.Supplier;

public class VerticalGridView extends BaseGridView implements IPartialItemVisibility {
    public boolean mCanScrollVertically = true;
    public boolean mCollapsed = true;
    public boolean mCollapsible = false;
    /**
     * Reads mIsContinuousScrolling on every call, so it reflects the latest key event rather than
     * a value fixed when the supplier was created.
     */
    public Supplier<Boolean> mContinuousScrollSupplier = new ContinuousScrollSupplier();
    public int mDefaultHeaderHeightPixels = 0;
    public boolean mIsContinuousScrolling = false;
    /**
     * -1 marks that no header size was given, so setHeaderPixelSize falls back to
     * mDefaultHeaderHeightPixels.
     */
    public int mProvidedHeaderSizePixels = -1;

    class ContinuousScrollSupplier implements Supplier<Boolean> {
        ContinuousScrollSupplier() {
        }

        public Boolean get() {
            return Boolean.valueOf(VerticalGridView.this.mIsContinuousScrolling);
        }
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        initAttributes(context, attrs);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // A repeated key event means the key is being held down.
        boolean isRepeat = true;
        // A first press (repeat count 0) clears the flag, and a held key reporting count 3 sets
        // it.
        if (event.getRepeatCount() < 1) {
            isRepeat = false;
        }
        this.mIsContinuousScrolling = isRepeat;
        return super.dispatchKeyEvent(event);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        initBaseGridViewAttributes(context, attrs);
        // Column width is applied only when the attribute is present, the column count defaults to
        // 1, and each TypedArray is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.lbVerticalGridView);
        setColumnWidth(a);
        setNumColumns(a.getInt(R$styleable.lbVerticalGridView_numberOfColumns, 1));
        a.recycle();
        TypedArray headerAttrs = context.obtainStyledAttributes(attrs, new int[]{R$attr.rowHeaderHeightPixels});
        this.mDefaultHeaderHeightPixels = headerAttrs.getDimensionPixelSize(0, 0);
        headerAttrs.recycle();
    }

    public OnUnhandledKeyListener getOnUnhandledKeyListener() {
        // The listener is never handed out to callers.
        super.getOnUnhandledKeyListener();
        return null;
    }

    public void setNumColumns(int numColumns) {
        // Columns are handed to the layout manager as rows, and in the same way column width goes
        // to setRowHeight.
        this.mLayoutManager.setNumRows(numColumns);
        requestLayout();
    }

    public void setColumnWidth(int width) {
        this.mLayoutManager.setRowHeight(width);
        requestLayout();
    }

    public void setColumnWidth(TypedArray array) {
        int type_columnWidth = R$styleable.lbVerticalGridView_columnWidth;
        if (array.peekValue(type_columnWidth) != null) {
            setColumnWidth(array.getLayoutDimension(type_columnWidth, 0));
        }
    }

    public void setCanScrollVertically(boolean canScroll) {
        // Only stored here, whereas horizontal scrolling is handed to the layout manager.
        this.mCanScrollVertically = canScroll;
    }

    public void setCanScrollHorizontally(boolean canScroll) {
        this.mLayoutManager.setCanScrollHorizontally(canScroll);
    }

    public void setCollapsible(boolean collapsible) {
        this.mCollapsible = collapsible;
        LayoutTransform transform = getLayoutTransform();
        if (transform instanceof CollapsibleTransform) {
            ((CollapsibleTransform) transform).setCollapsible(this.mCollapsible);
        }
    }

    public void setCollapsed(boolean collapsed) {
        this.mCollapsed = collapsed;
        // With no layout transform only the flag is stored; otherwise the transform receives a
        // collapse or expand event string.
        if (getLayoutTransform() != null) {
            getLayoutTransform().handleEvent(this.mCollapsed ? "VerticalGridViewCollapse" : "VerticalGridViewExpand");
        }
    }

    public void setHeaderPixelSize(int pixels) {
        this.mProvidedHeaderSizePixels = pixels;
        // -1 means no header size was provided, so the default height is used.
        if (this.mProvidedHeaderSizePixels == -1) {
            pixels = this.mDefaultHeaderHeightPixels;
        } else {
            pixels = this.mProvidedHeaderSizePixels;
        }
        // The height is negated before use: with no size provided and a default of 48 the offset
        // is -48, and a provided 30 gives -30.
        setItemAlignmentOffset(-pixels);
    }

    public boolean showPartiallyVisibleItems() {
        LayoutTransform transform = getLayoutTransform();
        // Reports false when there is no transform or it does not implement
        // IPartialItemVisibility; the setter below ignores the value in that case.
        return (transform instanceof IPartialItemVisibility) && ((IPartialItemVisibility) transform).showPartiallyVisibleItems();
    }

    public void setShowPartiallyVisibleItems(boolean showPartiallyVisibleItems) {
        LayoutTransform transform = getLayoutTransform();
        if (transform instanceof IPartialItemVisibility) {
            ((IPartialItemVisibility) transform).setShowPartiallyVisibleItems(showPartiallyVisibleItems);
        }
    }
}
