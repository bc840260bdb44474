/*
 * Lets a carousel item configure its own mini details and report success, absence, or not-ready.
 */
package com.amazon.tv.carousel.minidetails;

public interface IMiniDetailsProvider<ViewType extends IMiniDetailsView>
{
    public static enum ConfigureResult {
        SUCCESS,
        NO_MINI_DETAILS,
        NOT_READY

    }

    ConfigureResult configureMiniDetails();

}
