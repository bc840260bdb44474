/*
 * Frame layout for a dialog whose parts are found by id among its inflated children. When
 * inflation finishes, a fade-in animation is attached to the background dimmer view, and the
 * getters expose the box-art image and the main content container.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.tv.uilibrary.R;

public class ItemZeroDialog extends FrameLayout {

    public ItemZeroDialog(Context context) {
        super(context);
    }

    public ItemZeroDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemZeroDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView getBoxArt() {
        // Looked up on every call; this returns null if the inflated layout has no view with this
        // id.
        return (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.settings_bg_fade_in);
        findViewById(R.id.background_dimmer).setAnimation(fadeIn);
    }

    public ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.mainContent);
    }

}
