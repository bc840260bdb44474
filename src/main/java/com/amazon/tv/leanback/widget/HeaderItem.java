package com.amazon.tv.leanback.widget;

/**
 * Header data for a row; it holds only the display name.
 */
public final class HeaderItem {
	String mName;
}
