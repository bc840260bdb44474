package com.amazon.tv.util;

import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;

/**
 * Helper class for interacting with Amazon's search API. Provides a convenience method for starting
 * a search with a specific category highlighted.
 */
public final class AmazonSearchUtil
{
    /**
     * Defines all the search category IDs.
     *
     * @see #startSearch(Context, SearchCategoryId, InputDevice)
     */
    public enum SearchCategoryId
    {
        SHOP("shopping"),
        MUSIC("music"),
        /**
         * MOVIES and TV share one id, as do APPS and GAMES. equalsName matches both constants of a
         * pair, so the id alone cannot tell them apart.
         */
        MOVIES("movies_tv"),
        TV("movies_tv"),
        APPS("apps_games"),
        GAMES("apps_games"),
        MUSIC_VIDEO("music_videos"),
        ;

        private final String mCategoryId;

        SearchCategoryId(String categoryId)
        {
            mCategoryId = categoryId;
        }

        /**
         * Compare this {@link SearchCategoryId} with the specified {@link String}.
         * The result is {@code true} if and only if this category has the same category ID as
         * the given {@link String}.
         *
         * @see #getCategoryId()
         * @param categoryName The name of the category to compare.
         * @return Whether the category is the same as the given {@link String}.
         */
        public boolean equalsName(String categoryName)
        {
            // Compares the category id, not the enum name. TV.equalsName("movies_tv") is true,
            // while TV.equalsName("TV") is false. A null argument gives false.
            return (categoryName != null) && mCategoryId.equals(categoryName);
        }

        /**
         * Returns the category ID of this category.
         *
         * @see #equalsName(String)
         * @return The category ID.
         */
        public String getCategoryId()
        {
            return mCategoryId;
        }
    }

    private static final String ACTION_CATEGORY_SEARCH = "com.amazon.intent.action.CATEGORY_SEARCH";

    private static final String EXTRA_SEARCH_ACTION = "searchAction";
    private static final String EXTRA_INPUT_DEVICE = "inputDevice";
    private static final String EXTRA_CATEGORY_ID = "search_category_default";

    private static final int ACTION_SEARCH_START = 0;

    private static final String PERMISSION_SEARCH = "com.amazon.tv.launcher.SEARCH_PRESSED_PERMISSION";

    /**
     * Performs a search.
     *
     * @param context     The context to use.
     * @param searchCategory  The ID of the category to start off on.
     * @param inputDevice The input device used to initiate the search.
     */
    public static void startSearch(Context context, SearchCategoryId searchCategory, InputDevice inputDevice)
    {
        // Sent as a broadcast, not as an activity start. Only receivers holding PERMISSION_SEARCH
        // get it, and if none is registered nothing happens.
        final Intent searchIntent = new Intent(ACTION_CATEGORY_SEARCH);
        searchIntent.putExtra(EXTRA_SEARCH_ACTION, ACTION_SEARCH_START);
        searchIntent.putExtra(EXTRA_INPUT_DEVICE, inputDevice);
        // searchCategory must not be null, because getCategoryId is called on it. The extra
        // carries the shared id string, not the enum constant.
        searchIntent.putExtra(EXTRA_CATEGORY_ID, searchCategory.getCategoryId());

        context.sendBroadcast(searchIntent, PERMISSION_SEARCH);
    }
}
