package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.LinearLayoutLTR;
import com.amazon.tv.view.MarqueeTextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class renders the logic specific for the bread crumb feature where
 * there are TextViews inside of a Linear Layout.  This view
 * maintains state of the current item index and the total number of items
 * within a category.
 */
public class BreadCrumbRibbon extends LinearLayoutLTR {

    /**
     * The locale and formatter are static, so all ribbons share them. They are built for the
     * default locale when the class loads, and rebuilt in onAttachedToWindow after a locale
     * change.
     */
    private static Locale sFormatterLocale;
    private static NumberFormat sFormatter;

    static {
        sFormatterLocale = Locale.getDefault();
        sFormatter = NumberFormat.getNumberInstance(sFormatterLocale);
    }

    private MarqueeTextView mCategoryNameTextView;
    private TextView mCategoryItemNumberViewNumerator;
    private TextView mCategoryItemNumberViewDenominator;
    private TextView mCategoryItemNumberViewSeparator;
    private int mTotalItemsInCategory;
    private int mCurrentItemNumInCategory;
    private int mLastNumeratorShown = -1;
    private int mLastDenominatorShown = -1;
    private String mCategoryName;
    private int mCategoryNameInsetCharCount;

    /**
     * These timings are static, so each ribbon that finishes inflating overwrites them for every
     * ribbon.
     */
    private static int sAnimationInMS;
    private static int sAnimationOutMS;
    private static int sDelayInMS;


    public BreadCrumbRibbon(Context context) {
        super(context);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final Resources res = getContext().getResources();

        sAnimationInMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Appear_Animation_Duration_(ms)");
        sAnimationOutMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Vanish_Animation_Duration_(ms)");
        sDelayInMS = res.getInteger(R.integer.bread_crumb_animation_delay_ms);

        // The casts assume the inflated children have these view types; a different type throws
        // ClassCastException.
        mCategoryNameTextView = (MarqueeTextView) findViewById(R.id.ribbon_category_name_view);
        mCategoryItemNumberViewNumerator = (TextView) findViewById(R.id.ribbon_item_number_view_numerator);
        mCategoryItemNumberViewSeparator = (TextView) findViewById(R.id.ribbon_item_number_view_separator);
        mCategoryItemNumberViewDenominator = (TextView) findViewById(R.id.ribbon_item_number_view_denominator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Locale currentLocale = Locale.getDefault();
        // The cached locale is compared first, so the formatter is rebuilt only when the default
        // locale has changed since it was last built.
        if (!currentLocale.equals(sFormatterLocale)) {
            sFormatterLocale = currentLocale;
            sFormatter = NumberFormat.getNumberInstance(currentLocale);
        }
    }

    /**
     * See {@link #setCategoryName(String, int)}
     * For convenience; uses {@link #mCategoryNameInsetCharCount} as
     * the character count.
     */
    public void setCategoryName(final String name) {
        setCategoryName(name, mCategoryNameInsetCharCount);
    }

    /**
     * Reapplies the stored name with a new inset. The count is clamped to the name length inside
     * setCategoryName.
     */
    public void setTranslateLeftCharCount(int translateLeftCharCount) {
        setCategoryName(mCategoryName, translateLeftCharCount);
    }

    /**
     * Sets the category name of this ribbon uses the specified character
     * count to indicate the start offset.
     */
    private void setCategoryName(String categoryName, int charCount) {
        // Check if the text we are trying to display is the same and only update if it's not.
        boolean categoryNameChanged = !TextUtils.equals(mCategoryNameTextView.getText(), categoryName);

        // The same text only restarts the marquee; mCategoryName and the view text are left as
        // they are.
        if (categoryNameChanged) {
            mCategoryName = categoryName;
            mCategoryNameTextView.setText(categoryName);
        } else {
            mCategoryNameTextView.resetMarquee();
        }

        // Set the inset character count to show the text in.
        final String correctedCategoryName = categoryName == null ? "" : categoryName;

        // Clamped to the range 0 to the name length. For "Movies", 5 stays 5, 10 becomes 6 and -3
        // becomes 0; a null name always gives 0.
        final int newCharCount = Math.max(0, Math.min(charCount, correctedCategoryName.length()));
        final boolean changeCharCount = newCharCount != mCategoryNameInsetCharCount;

        if (changeCharCount) {
            mCategoryNameInsetCharCount = newCharCount;
        }

        // Has any layouts or translations changed?
        if (categoryNameChanged || changeCharCount) {
            String text = correctedCategoryName;
            // The whole ribbon moves left by the pixel width of the first newCharCount characters.
            // A count of 0 measures 0, which resets the translation.
            final float widthOfCharCount
                    = mCategoryNameTextView.getPaint().measureText(text, 0, newCharCount);

            setTranslationX(-widthOfCharCount);
        }
    }

    /**
     * @return The title of the item category as shown in bread crumb.
     */
    public String getCategoryName() {
        return mCategoryNameTextView.getText().toString();
    }

    /**
     * @return the item number currently show in the ribbon
     */
    public String getCategoryItemNumber() {
        return mCategoryItemNumberViewNumerator.getText().toString();
    }

    /**
     * @return the total item number for the category currently show in the ribbon
     */
    public String getTotalCategoryItemsCount() {
        return mCategoryItemNumberViewDenominator.getText().toString();
    }

    /**
     * set the total number of titles in the category.
     *
     * @param categoryTitleCount the total number of items in the user's list
     */
    public void setNumTitlesInCategory(int categoryTitleCount) {
        // Only stores the count; no view is updated here.
        mTotalItemsInCategory = categoryTitleCount;
    }

    /**
     * set the current item index number in the list.
     *
     * @param itemIndex the list item index
     */
    public void setItemIndexInCategory(int itemIndex) {
        // Stored one-based: index 0 is kept as item 1.
        mCurrentItemNumInCategory = itemIndex + 1;
    }

    /**
     * sets the visibility of the breadcrumb item number
     *
     * @param visibility
     */
    public void setItemNumberVisiblity(int visibility) {
        // All three parts get the same visibility, so they always show or hide together.
        mCategoryItemNumberViewNumerator.setVisibility(visibility);
        mCategoryItemNumberViewSeparator.setVisibility(visibility);
        mCategoryItemNumberViewDenominator.setVisibility(visibility);
    }
}
