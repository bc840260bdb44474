/*
 * Holds one mini details view, or two when cross-fading is enabled, in a frame layout, and tracks
 * alpha, layer type and visibility for each slot. The cached values let changes made before the
 * views are attached take effect once they are. setLayoutId or setViews fill the slots, and
 * attachChildren adds them as children only when every slot is filled and the optional callback
 * allows it. The position-based setters map a carousel position to a slot modulo the slot count,
 * so with two slots neighbouring positions alternate between the two views. setInitialListener
 * must run before setViews, because setViews dereferences the listener reference.
 */
package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.view.FrameLayoutLTR;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class MiniDetailsContainer extends FrameLayoutLTR
{

    /**
     * Consulted by attachChildren; returning false defers attaching, and only another setViews
     * call retries it.
     */
    public interface CanAttachChildrenCallback
    {
        boolean canAttachMiniDetailsChildren();
    }

    /**
     * attachChildren drops the stored reference after the first successful attach.
     */
    public interface OnChildrenAttachedListener
    {
    }

    private CanAttachChildrenCallback mCanAttachChildrenCallback;
    private OnChildrenAttachedListener mOnChildrenAttachedListener;
    private boolean mAttachedToWindow = false;
    /**
     * Read directly by MiniDetailsManager before configuring a view; it is never reset to false
     * once set.
     */
    boolean mChildrenAttached = false;
    /**
     * Two when cross-fading is enabled, one otherwise; it sizes every per-slot array and is the
     * modulus for position lookups.
     */
    final int mViewCount;
    private View[] mViews;
    /**
     * Cached per slot so attachChildren and Transition.initialize have an alpha even when no child
     * view exists for that slot.
     */
    final float[] mViewAlpha;
    private final int[] mViewLayerType;
    private final int[] mViewVisibility;
    /**
     * Weakly held, so get() can return null if the listener has been collected.
     */
    private WeakReference<IMiniDetailsListener> mInitialListener;

    public MiniDetailsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LauncherLibrarySettings.getInstance();
        // Later methods re-read the setting on each call, but the slot count stays as computed
        // here.
        mViewCount = LauncherLibrarySettings.getCrossFadeMiniDetails() ? 2 : 1;
        mViews = new View[mViewCount];
        mViewAlpha = new float[mViewCount];
        mViewLayerType = new int[mViewCount];
        // Slots start with no layer and invisible until a fade or attach changes them.
        Arrays.fill(mViewLayerType, android.view.View.LAYER_TYPE_NONE);
        mViewVisibility = new int[mViewCount];
        Arrays.fill(mViewVisibility, android.view.View.INVISIBLE);
    }

    public void setOnChildrenAttachedListener(OnChildrenAttachedListener onChildrenAttachedListener)
    {
        mOnChildrenAttachedListener = onChildrenAttachedListener;
    }

    public void setCanAttachChildrenCallback(CanAttachChildrenCallback canAttachChildrenCallback) {
        mCanAttachChildrenCallback = canAttachChildrenCallback;
    }

    /**
     * Adds the slot views at most once; children are added in slot order, so child index equals
     * slot index, which getChildAt(position % mViewCount) relies on.
     */
    private void attachChildren() {
        int i;
        if (mChildrenAttached) {
            return;
        }
        // Wait until every view slot has been filled
        for (i = 0; i < mViewCount; i++) {
            if (mViews[i] == null) {
                return;
            }
        }
        // A null callback means attach immediately.
        if (mCanAttachChildrenCallback == null || mCanAttachChildrenCallback.canAttachMiniDetailsChildren()) {
            mChildrenAttached = true;
            // Clears any children declared in layout XML, so only the slot views remain.
            removeAllViews();
            for (i = 0; i < mViews.length; i++) {
                View view = mViews[i];
                addView(view);
                LauncherLibrarySettings.getInstance();
                // Replays values cached while the views were detached, alpha and layer in
                // cross-fade mode and visibility otherwise.
                if (LauncherLibrarySettings.getCrossFadeMiniDetails()) {
                    setViewAlphaImpl(view, mViewAlpha[i]);
                    setViewLayerTypeImpl(view, mViewLayerType[i]);
                } else {
                    view.setVisibility(mViewVisibility[i]);
                }
            }
            if (mOnChildrenAttachedListener != null) {
                mOnChildrenAttachedListener = null;
            }
        }
    }

    public MiniDetailsContainer(Context context, AttributeSet attrs) {
        // Passes -1 as the default style.
        this(context, attrs, -1);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Reapplies cached layer types, which relies on child i being slot i.
        for (int i = 0; i < getChildCount(); i++) {
            setViewLayerTypeImpl(getChildAt(i), mViewLayerType[i]);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    /**
     * Inflates the same layout once per slot, without attaching, so attachChildren can add them
     * itself.
     */
    public void setLayoutId(int layoutId) {
        View[] views = new View[mViewCount];
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mViewCount; i++) {
            views[i] = layoutInflater.inflate(layoutId, this, false);
        }
        setViews(views);
    }

    public int getViewCount() {
        return mViewCount;
    }

    /**
     * Throws if the count differs from mViewCount or a view is not an IMiniDetailsView; slots
     * before a failing index are already replaced. Once children are attached, later calls update
     * mViews but attachChildren returns without re-adding them.
     */
    public void setViews(View[] views) {
        if (views.length != mViewCount) {
            throw new IllegalArgumentException("Incorrect number of mini details views");
        }
        for (int i = 0; i < mViewCount; i++) {
            if (!(views[i] instanceof IMiniDetailsView)) {
                throw new IllegalArgumentException("Incorrect mini details view type");
            }
            // Each new view gets the initial listener and starts hidden, at alpha 0 or INVISIBLE
            // depending on the mode.
            mViews[i] = views[i];
            ((IMiniDetailsView) mViews[i]).setListener(mInitialListener.get());
            LauncherLibrarySettings.getInstance();
            if (LauncherLibrarySettings.getCrossFadeMiniDetails())
                mViews[i].setAlpha(0.0f);
            else
                mViews[i].setVisibility(View.INVISIBLE);
        }
        attachChildren();
    }

    public View[] getViews() {
        return mViews;
    }

    /**
     * Hiding the container also hides every child slot; becoming VISIBLE again does not restore
     * them, that is left to the fades.
     */
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            for (int i = 0; i < getChildCount(); i++) {
                hideView(i);
            }
        }
    }

    /**
     * Cross-fade mode zeroes alpha and drops the layer; otherwise the slot is made INVISIBLE.
     */
    public final void hideView(int position) {
        LauncherLibrarySettings.getInstance();
        if (LauncherLibrarySettings.getCrossFadeMiniDetails()) {
            setViewAlpha(position, 0.0f);
            setViewLayerType(position, android.view.View.LAYER_TYPE_NONE);
        } else
            setViewVisibility(position);
    }

    /**
     * Maps a carousel position to its slot child, for example with two slots position 5 gives
     * child 1; out-of-range indexes yield null from getChildAt.
     */
    public final View getView(int position) {
        return getChildAt(position % mViewCount);
    }

    /**
     * Negative positions are ignored; the value is cached even when the child is not attached yet.
     */
    public final void setViewLayerType(int position, int layerType) {
        if (position >= 0) {
            int viewIndex = position % mViewCount;
            mViewLayerType[viewIndex] = layerType;
            View view = getChildAt(viewIndex);
            if (view != null) {
                setViewLayerTypeImpl(view, layerType);
            }
        }
    }

    /**
     * Skips setLayerType when the layer type is unchanged.
     */
    private static void setViewLayerTypeImpl(View view, int layerType) {
        if (view.getLayerType() != layerType) {
            view.setLayerType(layerType, null);
        }
    }

    /**
     * Always sets INVISIBLE for the slot of position, and records it in the cache.
     */
    public final void setViewVisibility(int position) {
        if (position >= 0) {
            int viewIndex = position % mViewCount;
            mViewVisibility[viewIndex] = android.view.View.INVISIBLE;
            View view = getChildAt(viewIndex);
            if (view != null) {
                view.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }

    /**
     * Cached first so attachChildren and Transition.initialize can read it back later.
     */
    public final void setViewAlpha(int position, float alpha) {
        if (position >= 0) {
            int viewIndex = position % mViewCount;
            mViewAlpha[viewIndex] = alpha;
            View view = getChildAt(viewIndex);
            if (view != null) {
                setViewAlphaImpl(view, alpha);
            }
        }
    }

    private static void setViewAlphaImpl(View view, float alpha) {
        view.setAlpha(alpha);
        // Below about 1/255, one 8-bit alpha step, the view is made INVISIBLE so fully faded views
        // are not drawn.
        view.setVisibility((alpha < 0.0039215689f) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setInitialListener(IMiniDetailsListener newListener)
    {
        mInitialListener = new WeakReference<>(newListener);
    }

}
