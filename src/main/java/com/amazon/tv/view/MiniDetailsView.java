/*
 * Shows a details panel of action buttons, metadata, a title and a description, and moves a
 * key-driven focus highlight across its buttons. Views are shown or hidden only through
 * PseudoVisibilityUtils flags. The public setters flip those flags and fill in text, and
 * onConfigured then sizes the description to what is visible. Nothing is placed in onLayout: every
 * draw, and every focus move, runs positionViews, which stacks the rows of mLayoutViews from top
 * to bottom and skips hidden views. The inner ActionHandler turns arrow, select and back keys into
 * FocusFinder moves over the button row, marks the chosen view activated, dims the buttons through
 * setFocusImpl and tells the IMiniDetailsListener when focus enters or leaves the panel.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.tv.carousel.minidetails.IMiniDetailsListener;
import com.amazon.tv.carousel.minidetails.IMiniDetailsProvider;
import com.amazon.tv.carousel.minidetails.IMiniDetailsView;
import com.amazon.tv.input.KeyboardActionHandler;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.util.CustomTypefaceSpan;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.PseudoVisibilityUtils;
import com.amazon.tv.util.Utils;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Its children are placed by hand in positionViews during drawing, not by the usual layout pass,
 * and real View visibility is not used to hide them.
 */
public class MiniDetailsView extends FrameLayoutLTR implements IMiniDetailsView {
    /**
     * Each state holds the string resource shown on the watchlist button; setWatchlistState reads
     * mStringId, and a null state hides the button instead.
     */
    public enum WatchlistState {
        LOADING(R.string.loading_watchlist),
        ADD_TO_LIST(R.string.add_to_watchlist),
        REMOVE_FROM_LIST(R.string.remove_from_watchlist);

        final int mStringId;

        private WatchlistState(int stringId) {
            this.mStringId = stringId;
        }
    }

    /**
     * Keys of mButtons, and every constant is mapped to a view in onFinishInflate. DESCRIPTION
     * maps to the description text view, so the same lookups cover it.
     */
    public enum Button {
        WATCH_FROM_START,
        WATCHLIST,
        PLAY_MOVIE,
        PLAY_TRAILER,
        MORE_INFO,
        REMOVE_FROM_LIST,
        MORE_WAYS_TO_WATCH,
        DESCRIPTION,
        BUY_EPISODE,
        BUY_SEASON,
        START_SLIDESHOW,
        SET_AS_SCREENSAVER,
        BROWSE_ARTIST,
        BROWSE_ALBUM,
        PLAY_ALBUM,
        SHUFFLE_ALBUM,
        SHUFFLE_ALL,
        PLAY_ALL,
        WATCH_PROVIDER0,
        WATCH_PROVIDER1,
        WATCH_PROVIDER2,
        WATCH_PROVIDER3,
        PROVIDER_MORE,
        SUBSCRIBE_NOW
    }

    private static final String TAG = MiniDetailsView.class.getSimpleName();
    /**
     * getViewIsFocusable compares the focusable tag against this instance by reference, not with
     * equals.
     */
    private static final Boolean VIEW_FOCUSABLE = true;
    private static final Boolean VIEW_NONFOCUSABLE = false;
    /**
     * True while the key focus highlight is inside the panel; only setFocusImpl changes it, and
     * isFocused reports it.
     */
    private boolean mIsFocused;
    private ActionHandler mActionHandler;
    /**
     * EnumMap, so iteration follows the enum's declaration order; it is used to attach the click
     * listener and to map a focused view back to its Button.
     */
    private final Map<Button, View> mButtons;
    /**
     * One filter shared by all buttons; setFocusImpl resets its dimmed amount for each view before
     * asking it for a color filter.
     */
    private DimmingColorFilter mDimmingColorFilter;
    /**
     * Added to both the left and top padding to give the origin that positionViews lays rows out
     * from.
     */
    public final int SELECTED_PADDING;
    /**
     * These two description line metrics set how far the description row advances, which need not
     * match the view's measured height.
     */
    private final int mDescriptionLineHeight;
    private final int mDescriptionLineDescent;
    private FontableButton mWatchFromStartButton;
    private FontableButton mWatchlistButton;
    private View mProviderButton0;
    private View mProviderButton1;
    private View mProviderButton2;
    private View mProviderButton3;
    private View mProviderMoreButton;
    private View mSubscribeNowButton;
    private FontableButton mBuyEpisodeButton;
    private FontableButton mBuySeasonButton;
    private FontableButton mPlayMovieButton;
    private FontableButton mPlayTrailerButton;
    private FontableButton mMoreInfoButton;
    private FontableButton mRemoveFromListButton;
    private FontableButton mMoreWaysToWatchButton;
    private FontableButton mStartSlideshowButton;
    private FontableButton mSetAsScreenSaverButton;
    private FontableTextView mMusicItemTypeText;
    private FontableButton mBrowseAlbumButton;
    private FontableButton mBrowseArtistButton;
    private FontableButton mPlayAlbumButton;
    private FontableButton mShuffleAlbumButton;
    private FontableButton mShuffleAllButton;
    private FontableButton mPlayAllButton;
    private FontableTextView mPersonNameText;
    private FontableTextView mPersonRoleText;
    private FontableTextView mTitleText;
    private MiniDescriptionTextView mDescriptionTextView;
    private MiniDescriptionTextView mKnownForText;
    private FontableTextView mRuntimeText;
    private FontableTextView mAirDateText;
    private FontableTextView mYearText;
    private FontableTextView mSeasonsText;
    private FontableTextView mAppRatingLabel;
    private FontableTextView mAppRatingText;
    private FontableTextView mAppReleaseDateLabel;
    private FontableTextView mAppReleaseDateText;
    private ImageViewLTR mRatingView;
    private ImageViewLTR mSubtitleView;
    private FontableTextView mLanguageView;
    private View mPreratingPadding;
    private ImageViewLTR mImdbLogo;
    private FontableTextView mImdbRating;
    private RatingBar mRatingBar;
    private LinearLayout mRatingReviewsGroup;
    private FontableTextView mRatingReviewsText;
    private TextView mLegalDisclaimerText;
    private View mAppRatingPadding;
    private FontableTextView mWatchOnVevoText;
    private FontableTextView mMusicVideoViewCountText;
    private FontableTextView mMusicVideoViewText;
    private ImageViewLTR mAchievementsIcon;
    private FontableTextView mAchievementsTitle;
    private FontableTextView mAchievementsText;
    private ImageViewLTR mLeaderboardsIcon;
    private FontableTextView mLeaderboardsTitle;
    private FontableTextView mLeaderboardsText;
    private ImageViewLTR mFriendsIcon;
    private FontableTextView mFriendsTitle;
    private FontableTextView mFriendsText;
    /**
     * Rows in top-to-bottom order, each row's views in left-to-right order. Row 0 holds the
     * buttons and drives focus and dimming, row 1 the metadata with a fixed height, and row 3 the
     * description. An entry is null when the inflated layout lacks that id.
     */
    private View[][] mLayoutViews;
    private final int mMetadataHeight;
    /**
     * Set only while positionViews runs, so that invalidateChildInParent drops the invalidations
     * raised by child.layout calls.
     */
    private boolean mIsPositioning;
    private IMiniDetailsProvider mMiniDetailsProvider;

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and onDraw is
     * where children get positioned; without it the children would keep stale bounds.
     */
    public MiniDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsFocused = false;
        mActionHandler = new ActionHandler();
        mButtons = new EnumMap<>(Button.class);
        mDimmingColorFilter = new DimmingColorFilter(1.0F);
        // Resolved once at construction, so later resource or configuration changes do not update
        // these sizes.
        SELECTED_PADDING = (int) this.getResources().getDimension(R.dimen.fontable_button_shadow_padding_selected);
        setWillNotDraw(false);
        Resources resources = this.getResources();
        this.mMetadataHeight = resources.getDimensionPixelSize(R.dimen.mini_detail_metadata_height);
        this.mDescriptionLineHeight = resources.getDimensionPixelSize(R.dimen.mini_detail_description_line_height);
        this.mDescriptionLineDescent = resources.getDimensionPixelSize(R.dimen.mini_detail_description_line_descent);
    }

    /**
     * Layout resource meant to be inflated into this view, whose ids onFinishInflate looks up.
     */
    public static int getLayoutId() {
        return R.layout.mini_details_layout;
    }

    public MiniDetailsView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    /**
     * Each lookup may return null if the layout lacks that id, and a cast fails if a view has
     * another type. Code elsewhere checks some of these fields for null and uses others directly.
     */
    protected void onFinishInflate() {
        this.mWatchFromStartButton = (FontableButton) this.findViewById(R.id.watch_from_start_button);
        this.mWatchlistButton = (FontableButton) this.findViewById(R.id.watchlist_button);
        this.mProviderButton0 = this.findViewById(R.id.provider_button_0);
        this.mProviderButton1 = this.findViewById(R.id.provider_button_1);
        this.mProviderButton2 = this.findViewById(R.id.provider_button_2);
        this.mProviderButton3 = this.findViewById(R.id.provider_button_3);
        this.mProviderMoreButton = this.findViewById(R.id.x_more_watch_button);
        this.mSubscribeNowButton = this.findViewById(R.id.subscribe_now);
        this.mBuyEpisodeButton = (FontableButton) this.findViewById(R.id.buy_episode_button);
        this.mBuySeasonButton = (FontableButton) this.findViewById(R.id.buy_season_button);
        this.mPlayMovieButton = (FontableButton) this.findViewById(R.id.play_movie_button);
        this.mPlayTrailerButton = (FontableButton) this.findViewById(R.id.play_trailer_button);
        this.mMoreInfoButton = (FontableButton) this.findViewById(R.id.more_info_button);
        this.mRemoveFromListButton = (FontableButton) this.findViewById(R.id.remove_from_list_button);
        this.mMoreWaysToWatchButton = (FontableButton) this.findViewById(R.id.more_ways_to_watch_button);
        this.mStartSlideshowButton = (FontableButton) this.findViewById(R.id.start_slideshow_button);
        this.mSetAsScreenSaverButton = (FontableButton) this.findViewById(R.id.set_as_screen_saver_button);
        this.mMusicItemTypeText = (FontableTextView) this.findViewById(R.id.music_item_type);
        this.mBrowseAlbumButton = (FontableButton) this.findViewById(R.id.browse_album_music_button);
        this.mBrowseArtistButton = (FontableButton) this.findViewById(R.id.browse_artist_music_button);
        this.mPlayAlbumButton = (FontableButton) this.findViewById(R.id.play_album_music_button);
        this.mShuffleAlbumButton = (FontableButton) this.findViewById(R.id.shuffle_album_music_button);
        this.mShuffleAllButton = (FontableButton) this.findViewById(R.id.shuffle_all_music_button);
        this.mPlayAllButton = (FontableButton) this.findViewById(R.id.play_all_music_button);
        this.mPersonNameText = (FontableTextView) this.findViewById(R.id.person_name_text);
        this.mPersonRoleText = (FontableTextView) this.findViewById(R.id.person_role_text);
        this.mRuntimeText = (FontableTextView) this.findViewById(R.id.runtime_text);
        this.mAirDateText = (FontableTextView) this.findViewById(R.id.air_date_text);
        this.mYearText = (FontableTextView) this.findViewById(R.id.year_text);
        this.mSeasonsText = (FontableTextView) this.findViewById(R.id.seasons_text);
        this.mRatingView = (ImageViewLTR) this.findViewById(R.id.rating_image);
        this.mSubtitleView = (ImageViewLTR) this.findViewById(R.id.subtitle_image);
        this.mLanguageView = (FontableTextView) this.findViewById(R.id.mini_detail_multi_languages);
        this.mPreratingPadding = this.findViewById(R.id.prerating_padding);
        this.mImdbLogo = (ImageViewLTR) this.findViewById(R.id.imdb_logo);
        this.mImdbRating = (FontableTextView) this.findViewById(R.id.imdb_rating_view);
        this.mRatingBar = (RatingBar) this.findViewById(R.id.rating_stars_view);
        this.mRatingReviewsGroup = (LinearLayout) this.findViewById(R.id.num_review_group);
        this.mRatingReviewsText = (FontableTextView) this.findViewById(R.id.num_reviews);
        this.mLegalDisclaimerText = (TextView) this.findViewById(R.id.legalDisclaimer);
        this.mTitleText = (FontableTextView) this.findViewById(R.id.title_text);
        this.mDescriptionTextView = (MiniDescriptionTextView) this.findViewById(R.id.ellipsized_description_text);
        this.mKnownForText = (MiniDescriptionTextView) this.findViewById(R.id.known_for_text);
        this.mAppRatingPadding = this.findViewById(R.id.app_rating_padding);
        this.mAppRatingLabel = (FontableTextView) this.findViewById(R.id.app_rating_label);
        this.mAppRatingText = (FontableTextView) this.findViewById(R.id.app_rating_text);
        this.mAppReleaseDateLabel = (FontableTextView) this.findViewById(R.id.app_release_date_label);
        this.mAppReleaseDateText = (FontableTextView) this.findViewById(R.id.app_release_date_text);
        this.mWatchOnVevoText = (FontableTextView) this.findViewById(R.id.watch_on_vevo);
        this.mMusicVideoViewCountText = (FontableTextView) this.findViewById(R.id.view_count);
        this.mMusicVideoViewText = (FontableTextView) this.findViewById(R.id.views);
        this.mAchievementsIcon = (ImageViewLTR) this.findViewById(R.id.achievements_icon);
        this.mAchievementsTitle = (FontableTextView) this.findViewById(R.id.achievements_title);
        this.mAchievementsText = (FontableTextView) this.findViewById(R.id.achievements_text);
        this.mLeaderboardsIcon = (ImageViewLTR) this.findViewById(R.id.leaderboards_icon);
        this.mLeaderboardsTitle = (FontableTextView) this.findViewById(R.id.leaderboards_title);
        this.mLeaderboardsText = (FontableTextView) this.findViewById(R.id.leaderboards_text);
        this.mFriendsIcon = (ImageViewLTR) this.findViewById(R.id.friends_icon);
        this.mFriendsTitle = (FontableTextView) this.findViewById(R.id.friends_title);
        this.mFriendsText = (FontableTextView) this.findViewById(R.id.friends_text);
        // Order inside row 0 is the left-to-right order used for layout, focus search and dimming;
        // reordering it moves buttons and changes which button a vertical move lands on.
        this.mLayoutViews = new View[][]{
                {
                        this.mPlayMovieButton,
                        this.mWatchFromStartButton,
                        this.mProviderButton0,
                        this.mProviderButton1,
                        this.mProviderButton2,
                        this.mProviderButton3,
                        this.mProviderMoreButton,
                        this.mSubscribeNowButton,
                        this.mBuyEpisodeButton,
                        this.mBuySeasonButton,
                        this.mWatchlistButton,
                        this.mMoreInfoButton,
                        this.mPlayTrailerButton,
                        this.mMoreWaysToWatchButton,
                        this.mStartSlideshowButton,
                        this.mSetAsScreenSaverButton,
                        this.mPlayAlbumButton,
                        this.mShuffleAlbumButton,
                        this.mBrowseAlbumButton,
                        this.mBrowseArtistButton,
                        this.mPlayAllButton,
                        this.mShuffleAllButton,
                        this.mRemoveFromListButton},
                {this.mPersonNameText, this.mRuntimeText, this.mAirDateText, this.mYearText,
                        this.mSeasonsText, this.mAppRatingLabel, this.mAppRatingText,
                        this.mRatingView, this.mSubtitleView, this.mLanguageView,
                        this.mPreratingPadding, this.mRatingBar, this.mRatingReviewsGroup,
                        this.mImdbLogo, this.mImdbRating, this.mPersonRoleText, this.mAppRatingPadding,
                        this.mAppReleaseDateLabel, this.mAppReleaseDateText, this.mWatchOnVevoText, this.mMusicVideoViewCountText,
                        this.mMusicVideoViewText, this.mMusicItemTypeText}, {this.mTitleText},
                {this.mDescriptionTextView}, {this.mAchievementsTitle, this.mLeaderboardsTitle, this.mFriendsTitle},
                {this.mAchievementsIcon, this.mAchievementsText, this.mLeaderboardsIcon,
                        this.mLeaderboardsText, this.mFriendsIcon, this.mFriendsText}, {this.mKnownForText}, {this.mLegalDisclaimerText}};
        this.mButtons.put(Button.WATCH_FROM_START, this.mWatchFromStartButton);
        this.mButtons.put(Button.BUY_EPISODE, this.mBuyEpisodeButton);
        this.mButtons.put(Button.BUY_SEASON, this.mBuySeasonButton);
        this.mButtons.put(Button.WATCHLIST, this.mWatchlistButton);
        this.mButtons.put(Button.PLAY_MOVIE, this.mPlayMovieButton);
        this.mButtons.put(Button.PLAY_TRAILER, this.mPlayTrailerButton);
        this.mButtons.put(Button.MORE_INFO, this.mMoreInfoButton);
        this.mButtons.put(Button.REMOVE_FROM_LIST, this.mRemoveFromListButton);
        this.mButtons.put(Button.MORE_WAYS_TO_WATCH, this.mMoreWaysToWatchButton);
        this.mButtons.put(Button.DESCRIPTION, this.mDescriptionTextView);
        this.mButtons.put(Button.START_SLIDESHOW, this.mStartSlideshowButton);
        this.mButtons.put(Button.SET_AS_SCREENSAVER, this.mSetAsScreenSaverButton);
        this.mButtons.put(Button.BROWSE_ALBUM, this.mBrowseAlbumButton);
        this.mButtons.put(Button.BROWSE_ARTIST, this.mBrowseArtistButton);
        this.mButtons.put(Button.SHUFFLE_ALBUM, this.mShuffleAlbumButton);
        this.mButtons.put(Button.PLAY_ALBUM, this.mPlayAlbumButton);
        this.mButtons.put(Button.SHUFFLE_ALL, this.mShuffleAllButton);
        this.mButtons.put(Button.PLAY_ALL, this.mPlayAllButton);
        this.mButtons.put(Button.WATCH_PROVIDER0, this.mProviderButton0);
        this.mButtons.put(Button.WATCH_PROVIDER1, this.mProviderButton1);
        this.mButtons.put(Button.WATCH_PROVIDER2, this.mProviderButton2);
        this.mButtons.put(Button.WATCH_PROVIDER3, this.mProviderButton3);
        this.mButtons.put(Button.PROVIDER_MORE, this.mProviderMoreButton);
        this.mButtons.put(Button.SUBSCRIBE_NOW, this.mSubscribeNowButton);
        // Every mapped non-null view gets the shared handler, so clicking any of them releases the
        // panel focus through ActionHandler.onClick.
        Iterator<View> iterator = this.mButtons.values().iterator();

        View view;
        while (iterator.hasNext()) {
            view = iterator.next();
            if (view != null) {
                view.setOnClickListener(this.mActionHandler);
            }
        }
        // The rating bar and the reviews group get real View visibility here; whether they draw is
        // decided only by the pseudo visibility flags cleared just below.
        if (this.mRatingBar != null) {
            this.mRatingBar.setVisibility(View.VISIBLE);
        }
        if (this.mRatingReviewsGroup != null) {
            this.mRatingReviewsGroup.setVisibility(View.VISIBLE);
        }
        if (this.mKnownForText != null) {
            this.mKnownForText.setUseGuillemet(false);
        }
        // Everything starts hidden; each setter shows only what it is given, so a view nobody sets
        // stays out of the layout.
        for (int i = 0; i < this.mLayoutViews.length; ++i) {
            for (int j = 0; j < this.mLayoutViews[i].length; ++j) {
                view = this.mLayoutViews[i][j];
                PseudoVisibilityUtils.setViewIsVisible(view, false);
            }
        }

    }

    /**
     * The rating bar is a ProgressBar, and this writes the id of the attaching thread into its
     * private mUiThreadId field through reflection.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mRatingBar != null) {
            // make the rating bar treat the current thread as its UI thread
            Field field;
            try {
                field = ProgressBar.class.getDeclaredField("mUiThreadId");
                field.setAccessible(true);
                field.setLong(this.mRatingBar, Thread.currentThread().getId());
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Unable to set uiThreadId", e);
                // Non-user builds fail fast when the field is missing or not writable; user builds
                // only log and carry on.
                if (!Utils.isUserBuild()) {
                    throw new AssertionError("mUiThreadId field not found through reflection.  Was it renamed?");
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to set uiThreadId", e);
                if (!Utils.isUserBuild()) {
                    throw new AssertionError("Unable to set mUiThreadId field through reflection.");
                }
            }
        }
    }

    /**
     * Debug text: one character per layout view, V for visible and a dot for hidden, with a bar
     * after each row, then the first 10 description characters when the text is longer than 10. A
     * row of three views where only the middle one shows prints ".V.|".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        View[][] layoutViews = this.mLayoutViews;
        int rowCount = layoutViews.length;
        for (int i = 0; i < rowCount; ++i) {
            View[] row = layoutViews[i];
            int columnCount = row.length;
            for (int j = 0; j < columnCount; ++j) {
                View view = row[j];
                sb.append(PseudoVisibilityUtils.getViewIsVisible(view) ? "V" : ".");
            }
            sb.append("|");
        }
        sb.append("} ");
        if (this.mDescriptionTextView != null && this.mDescriptionTextView.getText() != null) {
            sb.append(this.mDescriptionTextView.getText().length() > 10 ? this.mDescriptionTextView.getText().subSequence(0, 10) : "");
        }
        sb.append(super.toString());
        return sb.toString();
    }

    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both dimensions.
        return new FrameLayout.LayoutParams(-2, -2);
    }

    /**
     * Takes exactly the size the parent offers and measures no children here, because
     * positionViews measures them at draw time. UNSPECIFIED is refused since there would be no
     * size to take.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("MeasureSpec.UNSPECIFIED not supported for mini details");
        }
        this.setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Left empty because children get their bounds in positionViews during onDraw and nextFocus.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * A child's requestLayout travels up to this method, so any such request only redraws this
     * view, which runs positionViews again; this view itself is never measured again by it.
     */
    public void requestLayout() {
        this.invalidate();
    }

    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Returning null stops the invalidation from reaching the parent while positioning is in
        // progress.
        return this.mIsPositioning ? null : super.invalidateChildInParent(location, dirty);
    }

    protected void onDraw(Canvas canvas) {
        // Positions first so children are drawn with bounds that match the current text and
        // visibility.
        this.positionViews();
        super.onDraw(canvas);
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Hidden children are skipped even when their real View visibility is VISIBLE.
        return PseudoVisibilityUtils.getViewIsVisible(child) ? super.drawChild(canvas, child, drawingTime) : false;
    }

    /**
     * A non-negative layout width or height becomes an EXACTLY spec of that size; MATCH_PARENT and
     * WRAP_CONTENT, being negative, fall back to the AT_MOST default. For example lp.width 120
     * gives EXACTLY 120. The cast throws if the params are not FrameLayout.LayoutParams.
     */
    private static void measureView(View view, int defaultWidthSpec, int defaultHeightSpec) {
        int widthSpec = defaultWidthSpec;
        int heightSpec = defaultHeightSpec;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp != null && lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }

        if (lp != null && lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }

        view.measure(widthSpec, heightSpec);
    }

    /**
     * Measures the description first so its line count is known, then walks the rows. Each row's
     * height is its tallest visible child plus that child's vertical margins. Children are
     * centered vertically in that height and packed left to right with their margins. Rows with
     * nothing visible take no space.
     */
    private void positionViews() {
        this.mIsPositioning = true;

        try {
            int defaultWidthSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST);
            int defaultHeightSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST);
            if (PseudoVisibilityUtils.getViewIsVisible(this.mDescriptionTextView)) {
                measureView(this.mDescriptionTextView, defaultWidthSpec, defaultHeightSpec);
            }

            // A line count of 0, as when the text has not been laid out, falls back to maxLines.
            // With a line height of 30, a descent of 8 and 2 lines, descriptionRowHeight is 68.
            int descriptionLines = this.mDescriptionTextView.getLineCount();
            if (descriptionLines == 0) {
                descriptionLines = this.mDescriptionTextView.getMaxLines();
            }

            int descriptionRowHeight = this.mDescriptionLineHeight * descriptionLines + this.mDescriptionLineDescent;
            // Each row starts at the current baseY, which only grows as rows are placed.
            int baseY = this.getPaddingTop() + this.SELECTED_PADDING;

            for (int i = 0; i < this.mLayoutViews.length; ++i) {
                int rowTop = baseY;
                int rowBottom = baseY;
                View[] row = this.mLayoutViews[i];

                for (int j = 0; j < row.length; ++j) {
                    View child = row[j];
                    if (child != null) {
                        if (PseudoVisibilityUtils.getViewIsVisible(child)) {
                            // The description was already measured above, so it is not measured
                            // twice.
                            if (child != this.mDescriptionTextView) {
                                measureView(child, defaultWidthSpec, defaultHeightSpec);
                            }

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                            int margins = lp == null ? 0 : lp.topMargin + lp.bottomMargin;
                            rowBottom = Math.max(rowBottom, child.getMeasuredHeight() + rowTop + margins);
                        } else {
                            // Hidden children get empty bounds at the origin, so their old
                            // position does not linger.
                            child.layout(0, 0, 0, 0);
                        }
                    }
                }

                // Equal values mean no visible child added height or margins, so the row is
                // skipped entirely and baseY does not move.
                if (rowTop != rowBottom) {
                    // the metadata row has a fixed height; the description row advances by its line height
                    int rowHeight;
                    int advance;
                    switch (i) {
                        case 1:
                            rowHeight = this.mMetadataHeight;
                            advance = rowHeight;
                            break;
                        case 3:
                            // Children are centered within the description's measured height, but
                            // the next row starts descriptionRowHeight below, so the two can
                            // differ.
                            rowHeight = rowBottom - rowTop;
                            advance = descriptionRowHeight;
                            break;
                        default:
                            rowHeight = rowBottom - rowTop;
                            advance = rowHeight;
                    }

                    // Each row starts again at the left padding plus SELECTED_PADDING.
                    int baseX = this.getPaddingLeft() + this.SELECTED_PADDING;

                    for (int k = 0; k < row.length; ++k) {
                        View view = row[k];
                        if (PseudoVisibilityUtils.getViewIsVisible(view)) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                            baseX += lp.leftMargin;
                            int width = view.getMeasuredWidth();
                            int height = view.getMeasuredHeight();
                            // Centers the child in the row. With baseY 100, rowHeight 40, height
                            // 24 and a top margin of 0, y1 is 108 and y2 is 132. In the metadata
                            // row a child taller than mMetadataHeight gets a negative offset and
                            // reaches above the row.
                            int y1 = lp.topMargin + baseY + (int) (0.5F * (rowHeight - height));
                            int y2 = y1 + height;
                            view.layout(baseX, y1, baseX + width, y2);
                            baseX += lp.rightMargin + width;
                        }
                    }

                    baseY += advance;
                }
            }
        } finally {
            this.mIsPositioning = false;
        }


    }

    /**
     * The rating label is shown exactly when the rating text is; setRating and setAppRating both
     * call this after changing what it depends on.
     */
    private void updateAppRatingVisibility() {
        PseudoVisibilityUtils.setViewIsVisible(this.mAppRatingLabel, PseudoVisibilityUtils.getViewIsVisible(this.mAppRatingText));
    }

    /**
     * The spacer before the ratings shows when either the rating image or the subtitle icon is
     * visible.
     */
    private void updatePreRatingPadding() {
        PseudoVisibilityUtils.setViewIsVisible(this.mPreratingPadding, PseudoVisibilityUtils.getViewIsVisible(this.mRatingView) || PseudoVisibilityUtils.getViewIsVisible(this.mSubtitleView));
    }

    /**
     * Reports the panel's own focus state, not Android's view focus.
     */
    public boolean isFocused() {
        return this.mIsFocused;
    }

    /**
     * Does nothing unless the state changes. When focusing, focusable buttons get full alpha and
     * others get their no-focus alpha tag, default 1.0; when unfocusing, every button gets that
     * tag or 0.8. An alpha of 0.8 dims by 0.2.
     */
    private void setFocusImpl(boolean focused) {
        if (this.mIsFocused != focused) {
            // update the dimming of the button row
            for (int i = 0; i < this.mLayoutViews[0].length; ++i) {
                View view = this.mLayoutViews[0][i];
                if (view != null) {
                    float valpha = 1.0F;
                    if (focused) {
                        valpha = getViewIsFocusable(view) ? 1.0F : getViewNoFocusAlpha(view, 1.0F);
                    } else {
                        valpha = getViewNoFocusAlpha(view, 0.8F);
                    }

                    this.mDimmingColorFilter.setDimmedAmount(1.0F - valpha);
                    ColorFilter cf = this.mDimmingColorFilter.getColorFilter(255);
                    // The filter goes to a FontableButton itself and to any view's background
                    // drawable, so both the content and the background dim.
                    if (view instanceof FontableButton) {
                        ((FontableButton) view).setColorFilter(cf);
                    }

                    if (view != null && view.getBackground() != null) {
                        view.getBackground().setColorFilter(cf);
                    }
                }
            }

            this.mIsFocused = focused;
        }

    }

    /**
     * Called by FocusFinder. Sideways moves offer every visible, focusable button in row order. Up
     * and down moves offer only the first such button, plus the description when it is visible,
     * ellipsized and in guillemet mode; with no button, only that description. focusableMode is
     * ignored.
     */
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        int index;
        int count;
        View v;
        if (direction != View.FOCUS_DOWN && direction != View.FOCUS_UP) {
            int buttonCount = this.mLayoutViews[0].length;

            for (index = 0; index < buttonCount; ++index) {
                v = this.mLayoutViews[0][index];

                if (v != null && PseudoVisibilityUtils.getViewIsVisible(v) && getViewIsFocusable(v)) {
                    views.add(v);
                }
            }
        } else {

            count = this.mLayoutViews[0].length;

            for (index = 0; index < count; ++index) {
                v = this.mLayoutViews[0][index];
                if (v != null && PseudoVisibilityUtils.getViewIsVisible(v) && getViewIsFocusable(v)) {
                    views.add(v);
                    if (PseudoVisibilityUtils.getViewIsVisible(this.mDescriptionTextView) && this.mDescriptionTextView.mIsEllipsized && this.mDescriptionTextView.mUseGuillemet) {
                        views.add(this.mDescriptionTextView);
                    }

                    return;
                }
            }

            if (PseudoVisibilityUtils.getViewIsVisible(this.mDescriptionTextView) && this.mDescriptionTextView.mIsEllipsized && this.mDescriptionTextView.mUseGuillemet) {
                views.add(this.mDescriptionTextView);
            }
        }

    }

    /**
     * A null view, or one without the tag, counts as focusable; any tag object other than the
     * VIEW_FOCUSABLE instance makes it unfocusable.
     */
    private static boolean getViewIsFocusable(View v) {
        boolean isFocusable = true;
        if (v != null) {
            Object obj = v.getTag(R.id.mini_details_view_focusable_tag);
            if (obj != null && obj != VIEW_FOCUSABLE) {
                isFocusable = false;
            } else {
                isFocusable = true;
            }
        }
        return isFocusable;
    }

    /**
     * A present tag must be a Float, or the cast throws; without it the given default is returned.
     */
    private static float getViewNoFocusAlpha(View v, float defaultValue) {
        float alpha = defaultValue;
        if (v != null) {
            Object obj = v.getTag(R.id.mini_details_view_alpha_no_focus_tag);
            if (obj != null) {
                alpha = ((Float) obj).floatValue();
            }
        }

        return alpha;
    }

    /**
     * Null hides the view and leaves its old text in place. Otherwise text is replaced only when
     * equals reports a difference, and forceLayout makes the next measure in positionViews
     * recompute the size instead of reusing the cached one.
     */
    private static void setText(TextView textView, CharSequence text) {
        if (text == null) {
            PseudoVisibilityUtils.setViewIsVisible(textView, false);
        } else {
            if (textView != null && !text.equals(textView.getText())) {
                textView.setText(text);
                textView.forceLayout();
            }

            PseudoVisibilityUtils.setViewIsVisible(textView, true);
        }

    }

    /**
     * Returns null for a Button whose view the layout lacked.
     */
    private View getButton(Button button) {
        return this.mButtons.get(button);
    }

    /**
     * setText also marks the button visible, so both calls agree; a null state hides the button
     * but keeps its last label.
     */
    public void setWatchlistState(WatchlistState state) {
        if (state != null) {
            FontableButton button = this.mWatchlistButton;
            PseudoVisibilityUtils.setViewIsVisible(button, true);
            FontableButton wlButton = this.mWatchlistButton;
            String string = wlButton.getResources().getString(state.mStringId);
            setText(wlButton, string);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(this.mWatchlistButton, false);
        }

    }

    /**
     * Also refreshes the rating label and the spacer before the ratings, which depend on the
     * rating image's visibility.
     */
    public void setRating(Drawable ratingImg) {
        if (ratingImg != null) {
            if (this.mRatingView != null) {
                this.mRatingView.setImageDrawable(ratingImg);
            }

            PseudoVisibilityUtils.setViewIsVisible(this.mRatingView, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(this.mRatingView, false);
        }

        this.updateAppRatingVisibility();
        this.updatePreRatingPadding();
    }

    /**
     * Does nothing if the layout has no disclaimer view; hiding keeps the previous text.
     */
    public void setLegalDisclaimer(String legalDisclaimerText) {
        if (this.mLegalDisclaimerText != null) {
            if (legalDisclaimerText != null) {
                this.mLegalDisclaimerText.setText(legalDisclaimerText);
                PseudoVisibilityUtils.setViewIsVisible(this.mLegalDisclaimerText, true);
            } else {
                PseudoVisibilityUtils.setViewIsVisible(this.mLegalDisclaimerText, false);
            }
        }
    }

    /**
     * Also refreshes the spacer before the ratings, which depends on the subtitle icon.
     */
    public void setSubtitleSupport(boolean hasSupport) {
        PseudoVisibilityUtils.setViewIsVisible(this.mSubtitleView, hasSupport);
        this.updatePreRatingPadding();
    }

    public void setMultiLanguageTracks(String languageTxt) {
        // Null and empty strings both hide the language view.
        if (languageTxt != null && !languageTxt.isEmpty()) {
            setText(this.mLanguageView, languageTxt);
            PseudoVisibilityUtils.setViewIsVisible(this.mLanguageView, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(this.mLanguageView, false);
        }
    }

    public void setForceEllipsized(boolean forceEllipsized) {
        this.mDescriptionTextView.setForceEllipsized(forceEllipsized);
    }

    public void setPersonNameText(String personNameText) {
        setText(this.mPersonNameText, personNameText);
    }

    public void setPersonRoleText(String personRoleText) {
        setText(this.mPersonRoleText, personRoleText);
    }

    /**
     * Text is shown only when Utils.getDurationString reports success; on failure the runtime view
     * keeps its previous text and visibility, so this never hides it.
     */
    public void setRuntime(int minutes) {
        if (this.mRuntimeText != null) {
            StringBuilder duration = new StringBuilder();
            boolean success = Utils.getDurationString(duration, minutes, this.getContext());
            if (success) {
                this.mRuntimeText.setText(duration);
                PseudoVisibilityUtils.setViewIsVisible(this.mRuntimeText, true);
            }
        }
    }

    /**
     * Builds the air_date prefix followed by the date in air_date_format, and colors only the
     * prefix: the span ends at the builder length minus the date length. A null date hides the
     * view.
     */
    public void setAirDate(Date airDate) {
        if (airDate != null && this.mAirDateText != null) {
            String dateString =
                    (String) DateFormat.format(this.getContext().getString(R.string.air_date_format), airDate);
            StringBuilder builder = new StringBuilder();
            builder.append(this.getContext().getString(R.string.air_date));
            builder.append(dateString);
            SpannableString airDateText = new SpannableString(builder);
            airDateText.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.ux_LowPriorityTextColor)), 0, builder.length() - dateString.length(), 33);
            this.mAirDateText.setText(airDateText);
            PseudoVisibilityUtils.setViewIsVisible(this.mAirDateText, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(this.mAirDateText, false);
        }

    }

    /**
     * Formats the label resource with knownFor and bolds as many leading characters as the result
     * has beyond knownFor's length, which is exactly the label when the format puts the argument
     * last. Null hides the view.
     */
    public void setKnownForText(String knownFor) {
        if (knownFor == null) {
            PseudoVisibilityUtils.setViewIsVisible(this.mKnownForText, false);
        } else {
            String knownForText = this.getContext().getString(R.string.mini_detail_known_for, knownFor);
            SpannableString sknownForText = new SpannableString(knownForText);
            sknownForText.setSpan(CustomTypefaceSpan.getTypefaceSpan(FontUtils.FontType.HelveticaNeueBold), 0, knownForText.length() - knownFor.length(), 33);
            if (this.mKnownForText != null) {
                this.mKnownForText.setText(sknownForText);
            }

            PseudoVisibilityUtils.setViewIsVisible(this.mKnownForText, true);
        }

    }

    public void setSeasonsText(CharSequence numSeasonsText) {
        setText(this.mSeasonsText, numSeasonsText);
    }

    public void setTitleText(CharSequence titleText) {
        setText(this.mTitleText, titleText);
    }

    /**
     * The text is set even when null, and visibility follows whether it is null.
     */
    private void setDescriptionTextImpl(CharSequence descriptionText) {
        this.mDescriptionTextView.setText(descriptionText);
        boolean isVisible = descriptionText != null;
        PseudoVisibilityUtils.setViewIsVisible(this.mDescriptionTextView, isVisible);
    }

    /**
     * With guillemet mode off, addFocusables never offers the description as a focus target.
     */
    public void setDescriptionText(CharSequence descriptionText) {
        this.mDescriptionTextView.setUseGuillemet(false);
        this.setDescriptionTextImpl(descriptionText);
    }

    /**
     * Guillemet mode lets an ellipsized description become a vertical focus target in
     * addFocusables; the same text is kept as its read-more text, and any read-more generator is
     * cleared.
     */
    public void setEllipsizedDescriptionText(CharSequence descriptionText) {
        this.mDescriptionTextView.setUseGuillemet(true);
        this.mDescriptionTextView.setReadMoreText(descriptionText);
        this.setDescriptionTextImpl(descriptionText);
        this.mDescriptionTextView.setReadMoreTextGenerator(null);
    }

    /**
     * The logo is shown and hidden together with the rating text; setImdbLogoVisibility can toggle
     * it alone afterwards.
     */
    public void setImdbRating(String ratingText) {
        if (ratingText != null) {
            if (this.mImdbRating != null) {
                this.mImdbRating.setText(ratingText);
            }

            PseudoVisibilityUtils.setViewIsVisible(this.mImdbRating, true);
            PseudoVisibilityUtils.setViewIsVisible(this.mImdbLogo, true);
        } else {
            PseudoVisibilityUtils.setViewIsVisible(this.mImdbRating, false);
            PseudoVisibilityUtils.setViewIsVisible(this.mImdbLogo, false);
        }

    }

    public void setImdbLogoVisibility(boolean visible) {
        PseudoVisibilityUtils.setViewIsVisible(this.mImdbLogo, visible);
    }

    public void setAppRating(CharSequence appRating) {
        setText(this.mAppRatingText, appRating);
        this.updateAppRatingVisibility();
    }

    /**
     * The release date label follows the visibility that setText just gave the date, so a null
     * date hides both.
     */
    public void setAppReleaseDate(CharSequence appReleaseDate) {
        setText(this.mAppReleaseDateText, appReleaseDate);
        boolean isDateVisible = PseudoVisibilityUtils.getViewIsVisible(this.mAppReleaseDateText);
        PseudoVisibilityUtils.setViewIsVisible(this.mAppReleaseDateLabel, isDateVisible);
    }

    /**
     * Always shows the view, even when musicType is null.
     */
    public void setMusicItemTypeText(String musicType) {
        this.mMusicItemTypeText.setText(musicType);
        PseudoVisibilityUtils.setViewIsVisible(this.mMusicItemTypeText, true);
    }

    public void setMusicVideoViews(int viewCount) {
        // Formatting follows the default locale's grouping, so 1234567 becomes "1,234,567" in
        // English; the two companion labels are shown with the count.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        setText(this.mMusicVideoViewCountText, nf.format(viewCount));
        PseudoVisibilityUtils.setViewIsVisible(this.mWatchOnVevoText, true);
        PseudoVisibilityUtils.setViewIsVisible(this.mMusicVideoViewText, true);
    }

    /**
     * Shows the remove button and relabels it with remove_from_recent, then shows the slideshow
     * and screensaver buttons.
     */
    public void setPhotoAlbumItemViews(Context context) {
        PseudoVisibilityUtils.setViewIsVisible(this.mRemoveFromListButton, true);
        Button removeFromListButton = Button.REMOVE_FROM_LIST;
        String renameTxt = context.getString(R.string.remove_from_recent);
        if (this.getButton(removeFromListButton) != null) {
            ((FontableButton) this.getButton(removeFromListButton)).setText(renameTxt);
        }

        PseudoVisibilityUtils.setViewIsVisible(this.mStartSlideshowButton, true);
        PseudoVisibilityUtils.setViewIsVisible(this.mSetAsScreenSaverButton, true);
    }

    /**
     * The result depends on the setters called before it, since it reads current visibility. If
     * any metadata view is visible the description gets 2 lines, otherwise 3; the description is
     * re-laid out only when that limit changes.
     */
    public final void onConfigured() {
        boolean visibleDetails = false;
        View[] detailViews = this.mLayoutViews[1];
        int detailCount = detailViews.length;

        int maxLines;
        for (maxLines = 0; maxLines < detailCount; ++maxLines) {
            View v = detailViews[maxLines];
            if (v != null && PseudoVisibilityUtils.getViewIsVisible(v)) {
                visibleDetails = true;
                break;
            }
        }

        maxLines = visibleDetails ? 2 : 3;
        if (this.mDescriptionTextView.getMaxLines() != maxLines) {
            this.mDescriptionTextView.setMaxLines(maxLines);
            this.mDescriptionTextView.forceLayout();
            this.mDescriptionTextView.invalidate();
        }

    }

    public final boolean handleKeyDown(Context ctx, int keyCode, KeyEvent event, IMiniDetailsListener listener) {
        // The listener is stored before delegating, so callbacks raised while handling this key
        // reach the caller's listener.
        this.mActionHandler.mActionListener = listener;
        return this.mActionHandler.handleKeyDown(ctx, keyCode, event);
    }

    public void setListener(IMiniDetailsListener listener) {
        this.mActionHandler.mActionListener = listener;
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus drops the panel focus and may tell the listener it has left.
        if (!hasWindowFocus && this.mActionHandler != null) {
            this.mActionHandler.releaseFocus();
        }
    }

    /**
     * Held for callers only; nothing else in this view reads it.
     */
    public IMiniDetailsProvider getMiniDetailsProvider() {
        return this.mMiniDetailsProvider;
    }

    public void setMiniDetailsProvider(IMiniDetailsProvider item) {
        this.mMiniDetailsProvider = item;
    }

    /**
     * Handles both clicks and keys. mFocused is the view that carries the highlight, which uses
     * the activated state, not Android focus; mActionListener may be null, in which case no enter
     * or leave callbacks are sent.
     */
    private final class ActionHandler extends KeyboardActionHandler implements View.OnClickListener {
        public IMiniDetailsListener mActionListener;
        private View mFocused;

        private ActionHandler() {
            this.mActionListener = null;
            this.mFocused = null;
        }

        protected final boolean onKeyCode(Context context, int keyCode, KeyEvent event) {
            // Only the first press of back or escape releases focus; the key still goes to the
            // base handler afterwards.
            if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                this.releaseFocus();
            }

            return super.onKeyCode(context, keyCode, event);
        }

        /**
         * Looks up the Button for mFocused before clearing it, since the lookup needs the
         * reference. The listener hears onLeaveMiniDetails only when an entry's view is the same
         * reference as mFocused.
         */
        private void releaseFocus() {
            Button button = null;

            Entry entry;
            for (Iterator it = MiniDetailsView.this.mButtons.entrySet().iterator(); it.hasNext(); entry = null) {
                entry = (Entry) it.next();
                if (entry.getValue() == this.mFocused) {
                    button = (Button) entry.getKey();
                    break;
                }
            }

            MiniDetailsView.this.setFocusImpl(false);
            if (this.mFocused != null) {
                this.mFocused.setActivated(false);
                this.mFocused = null;
            }

            if (this.mActionListener != null && button != null) {
                this.mActionListener.onLeaveMiniDetails();
            }

        }

        /**
         * Positions views first because bounds are only set during drawing and FocusFinder needs
         * them. Moving to a new view enters the panel if needed and moves the activated flag. With
         * no new view, a single press while focused releases focus unless moving down, and a
         * repeat while focused is swallowed as handled.
         */
        private boolean nextFocus(int direction, boolean repeat) {
            boolean isHandled = true;

            MiniDetailsView.this.positionViews();
            // A null mFocused makes FocusFinder search from this view as a whole, which is how a
            // first move down enters the panel.
            View next = FocusFinder.getInstance().findNextFocus(MiniDetailsView.this, this.mFocused, direction);
            if (next != null && next != this.mFocused) {
                if (!MiniDetailsView.this.mIsFocused) {
                    MiniDetailsView.this.setFocusImpl(true);
                    if (this.mActionListener != null) {
                        Button button = null;

                        Entry entry;
                        for (Iterator it = MiniDetailsView.this.mButtons.entrySet().iterator(); it.hasNext(); entry = null) {
                            entry = (Entry) it.next();
                            if (entry.getValue() == next) {
                                button = (Button) entry.getKey();
                                break;
                            }
                        }
                        // Sent only on the move that first enters the panel, not on moves between
                        // buttons.
                        this.mActionListener.onEnterMiniDetails();
                    }
                }

                if (this.mFocused != null) {
                    this.mFocused.setActivated(false);
                }

                this.mFocused = next;
                this.mFocused.setActivated(true);
            } else if (!MiniDetailsView.this.mIsFocused || !repeat) {
                if (MiniDetailsView.this.mIsFocused && direction != View.FOCUS_DOWN) {
                    releaseFocus();
                } else {
                    isHandled = false;
                }
            }
            return isHandled;
        }

        /**
         * Left and right act only while the panel is focused, and return whatever nextFocus
         * reports.
         */
        protected final boolean onLeftButton(boolean repeat) {
            boolean isHandled = false;
            if (MiniDetailsView.this.isFocused()) {
                isHandled = true && this.nextFocus(View.FOCUS_LEFT, repeat);
            }
            return isHandled;
        }

        protected final boolean onRightButton(boolean repeat) {
            boolean isHandled = false;
            if (MiniDetailsView.this.isFocused()) {
                isHandled = true && this.nextFocus(View.FOCUS_RIGHT, repeat);
            }
            return isHandled;
        }

        /**
         * Up counts as handled whenever the panel is focused, whatever nextFocus did.
         */
        protected final boolean onUpButton() {
            boolean isHandled = false;
            if (MiniDetailsView.this.isFocused()) {
                this.nextFocus(View.FOCUS_UP, false);
                isHandled = true;
            }
            return isHandled;
        }

        /**
         * Down is always reported as handled, even when the panel is not focused, since it is the
         * key that brings focus into the panel.
         */
        protected final boolean onDownButton() {
            this.nextFocus(View.FOCUS_DOWN, false);
            return true;
        }

        /**
         * The click is performed only when a listener is set, and that click then releases focus
         * through onClick; held repeats are not handled.
         */
        protected final boolean onSelectButton(boolean repeat) {
            boolean isHandled = false;
            if (MiniDetailsView.this.isFocused() && !repeat) {
                if (this.mActionListener != null) {
                    this.mFocused.performClick();
                }
                isHandled = true;
            }
            return isHandled;
        }

        /**
         * Any click on a mapped view, by touch or through onSelectButton, clears the highlight and
         * may send onLeaveMiniDetails.
         */
        public final void onClick(View v) {
            releaseFocus();
        }
    }
}
