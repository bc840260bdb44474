/*
 * A one-dimensional carousel view typed to CarouselAdapter1D. Setting an adapter also copies that
 * adapter's image manager into this view. Category listeners and image refresh do nothing here.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;
import com.amazon.tv.sics.ImageManager;

public class CarouselView1D extends CarouselView<CarouselAdapter1D>
{
    protected ImageManager mImageManager = null;

    public CarouselView1D(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CarouselView1D(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is discarded, and the getter below always returns null.
     */
    public void setOnCategoryChangeListener(OnCategoryChangeListener onCategoryChangeListener)
    {
    }

    public OnCategoryChangeListener getOnCategoryChangeListener()
    {
        return null;
    }

    @Override
    public void refreshImages() {
        //No implementation in CarouselView1D
    }

    protected void setImageManager(ImageManager imageManager)
    {
        mImageManager = imageManager;
    }

    @Override
    public CarouselAdapter1D getAdapter()
    {
        return (CarouselAdapter1D)super.getAdapter();
    }


    @Override
    public void setAdapter(CarouselAdapter1D adapter)
    {
        super.setAdapter(adapter);

        // getAdapter reads back what the base class stored, so passing null keeps the previously
        // copied image manager.
        if (getAdapter() != null) {
            setImageManager(getAdapter().mImageManager);
        }
    }


}
