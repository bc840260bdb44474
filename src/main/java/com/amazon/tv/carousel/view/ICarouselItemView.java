/*
 * Contract for carousel items whose dimming can be set and read back.
 */
package com.amazon.tv.carousel.view;

public interface ICarouselItemView
{
    public boolean setDimmedAmount(float dimmedAmount);
    public float getDimmedAmount();
}
