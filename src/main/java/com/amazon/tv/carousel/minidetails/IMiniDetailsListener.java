/*
 * Callback pair the manager implements to track focus entering or leaving mini details.
 */
package com.amazon.tv.carousel.minidetails;

public interface IMiniDetailsListener
{

	void onEnterMiniDetails();

	void onLeaveMiniDetails();
}
