/*
 * A two-dimensional carousel view over a plain CarouselAdapter. Replacing the adapter clears the
 * flag recording that all images are loaded. refreshImages asks the base view for an update. The
 * centre and Enter keys are reported as unconsumed.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;

public class CarouselView2D extends CarouselView<CarouselAdapter>
{
    private boolean mAllImagesLoaded = false;

    public CarouselView2D (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CarouselView2D(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(CarouselAdapter adapter)
    {
        super.setAdapter(adapter);

        // We will have to re-load all the images.
        mAllImagesLoaded = false;
    }

    /**
     * The listener is ignored, and the getter always returns null.
     */
    public void setOnCategoryChangeListener(OnCategoryChangeListener onCategoryChangeListener)
    {
    }

    public OnCategoryChangeListener getOnCategoryChangeListener()
    {
        return null;
    }

    @Override
    public final void refreshImages() {
        requestUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean key_consumed;

        // Centre and Enter return false without reaching the base handler, so they pass on to
        // other handlers. Every other key gets the base behaviour.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                key_consumed = false;
                break;
            default:
                key_consumed = super.onKeyDown(keyCode, event);
        }

        return key_consumed;
    }
}
