package com.amazon.tv.jarvisuilibrary.cards;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a card's focus border for the given selection and click levels.
 */
public interface IBorderHelper {
    void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas);
}
