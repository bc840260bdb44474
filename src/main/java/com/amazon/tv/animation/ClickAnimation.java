/*
 * Plays a click effect on a View. start runs a view animation loaded from resources. While it
 * runs, the owning view's onDraw call fades an optional nine-patch background in during the down
 * phase and out during the up phase, with the animation's interpolator giving the intensity. The
 * animation listener sets mDirection to 1 at start, a Timer switches it to -1 after mDownDuration,
 * and the animation end resets it to 0 and posts the listener callback.
 */
package com.amazon.tv.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.amazon.tv.uilibrary.R;

import java.util.Timer;
import java.util.TimerTask;

public final class ClickAnimation
{
	public ClickAnimation(final View view,
                        final AttributeSet attrs)
	{
		mView = view;

    final Context context = view.getContext();
    final Resources resources = view.getResources();
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.click_bounce_animation);
		mDownDuration = resources.getInteger(R.integer.click_down_duration_ms);
		mUpDuration = resources.getInteger(R.integer.click_up_duration_ms);

		final TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ClickAnimation);
		// A missing attribute yields -1, and only positive ids load a background, so without it
		// onDraw draws nothing.
		final int bkgId = attrArray.getResourceId(R.styleable.ClickAnimation_click_background, -1);
		if (bkgId > 0)
    {
      mBackground = (NinePatchDrawable)(mView.getResources().getDrawable(bkgId));
    }
    else
    {
      mBackground = null;
    }
		attrArray.recycle();
	}
	/**
	 * Call click animation.
	 */
	public boolean start(final Listener listener)
	{
		boolean started = false;
		// A new click is refused while mDirection is non-zero, that is, while a click is in
		// progress. start also returns false when no animation was loaded.
		if (mDirection == 0)
		{
	    mListener = listener;

			if (mAnimation != null)
			{
				// If an animation is defined, use it
				mAnimation.reset();
				mAnimation.setAnimationListener(mAnimationListener);
				mView.startAnimation(mAnimation);

				started = true;
			}
		}
		return started;
	}
  /**
	 * Draw the selector image.
	 */
	public void onDraw(final Canvas canvas)
	{
		if (mBackground != null &&
        mDirection != 0)
		{
			// Get percent complete. This is sensitive to direction
			float elapsed = Math.min(System.currentTimeMillis() - mStart, mDuration);
			float percentComplete = ((float)elapsed) / mDuration;

			if (mDirection < 0)
			{
				// During the up phase the fraction is reversed, so intensity falls from full back
				// toward zero.
				percentComplete = 1 - percentComplete;
			}

      final float topIntensity = mAnimation.getInterpolator().getInterpolation(percentComplete);

			// Drawing is skipped when the alpha truncates to 0, for example at an intensity below
			// 1/255.
			if ((int)(topIntensity * 255) > 0)
			{
        mBackground.setAlpha((int)(topIntensity * 255));
        canvas.getClipBounds(mClipBounds);
        mBackground.setBounds(mClipBounds);
        mBackground.draw(canvas);
			}
			// Finally have to keep triggering the redraw so we can do the fade out
			mView.invalidate();
		}
	}
	/**
	 * The listener interface for receiving end of click animations.
	 */
	public interface Listener
	{
		void onClickFinished();
	}

  /**
   * 0 means idle, 1 means the down phase (fade in) and -1 means the up phase (fade out). mStart
   * and mDuration time the current phase.
   */
  int mDirection = 0;
  long mStart = 0;
  long mDuration = 0;
  Listener mListener = null;
  public NinePatchDrawable mBackground = null;
  private final Rect mClipBounds = new Rect();
  final View mView;
  final int mDownDuration;
  final int mUpDuration;
  private final android.view.animation.Animation mAnimation;
	private final android.view.animation.Animation.AnimationListener mAnimationListener = new android.view.animation.Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(final android.view.animation.Animation animation)
		{
			mDirection = 0;
			// The listener is posted rather than called directly, so it runs later on the view's
			// thread, after this end callback returns.
			mView.post(new Runnable()
			{
				@Override
				public void run()
				{
          if (mListener != null)
          {
            mListener.onClickFinished();
          }
				}
			});
		}

		@Override
		public void onAnimationRepeat(final android.view.animation.Animation animation)
		{
		}

		@Override
		public void onAnimationStart(final android.view.animation.Animation animation)
		{
			mDirection = 1;
			// mDuration is set before scheduling, so the Timer delay equals the down duration.
			mDuration = mDownDuration;
			mStart = System.currentTimeMillis();

			final Timer timer = new Timer();
			// The task runs on the Timer's own background thread, so these fields change outside
			// the drawing thread. Cancelling after the single run ends that thread.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// when the down phase is over, set direction to negative
					mDirection = -1;
					mDuration = mUpDuration;
					mStart = System.currentTimeMillis();
					timer.cancel();
				}
			}, mDuration);
		}
	};
}
