/*
 * Holds one tab's icon drawable resource id and display name.
 */
package com.amazon.tv.details;

public final class DetailsTabInfo {
	int mIcon;
	String mTabName;
}
