/*
 * Holds one clickstream record as public fields. Some fields have setters, and refMarker,
 * pageTypeId and tags can only be assigned directly. toString lists every field. The nested enums
 * pair each constant with the string sent for it, and their toString returns that key so callers
 * can pass them as plain strings.
 */
package com.amazon.tv.support.metrics.clickstream.model;

import java.util.List;

public class Entry {

    public String pageType;
    public String subPageType;
    public String refMarker;
    public String hitType;
    public String pageTypeId;
    public String action;
    public long ue;
    public long ld;
    /**
     * Raw List with no element type, so nothing here checks what the tags contain.
     */
    public List tags;

    public void setAction(String action) {
        this.action = action;
    }

    public void setHitType(String hitType) {
        this.hitType = hitType;
    }

    public void setLd(long ld) {
        this.ld = ld;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setSubPageType(String subPageType) {
        this.subPageType = subPageType;
    }

    public void setUe(long ue) {
        this.ue = ue;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "pageType='" + pageType + '\'' +
                ", subPageType='" + subPageType + '\'' +
                ", refMarker='" + refMarker + '\'' +
                ", hitType='" + hitType + '\'' +
                ", pageTypeId='" + pageTypeId + '\'' +
                ", action='" + action + '\'' +
                ", ue=" + ue +
                ", ld=" + ld +
                ", tags=" + tags +
                '}';
    }

    /**
     * toString returns key, so for example PAGE_TOUCH.toString() yields "pageTouch", the form the
     * options fragment passes to reportClickStream.
     */
    public enum HIT_TYPE {
        PAGE_HIT("pageHit"),
        PAGE_TOUCH("pageTouch");

        public final String key;

        private HIT_TYPE(String key) {
            this.key = key;
        }

        @Override public String toString() {
            return key;
        }
    }

    /**
     * Keys are case-sensitive strings; ONE_CLICK_FIXUP_CANCELED.toString() gives
     * "OneClickFixupCanceled", which is the action the options fragment's cancel handler reports.
     */
    public enum ACTION {
        PURCHASE("Purchase"),
        RENT("Rent"),
        PLAY_STREAM("PlayStream"),
        ADD_TO_WATCH_LIST("AddToWatchlist"),
        ONE_CLICK_PAYMENT_SELECTED("OneClickPaymentSelected"),
        ONE_CLICK_FIXUP_CANCELED("OneClickFixupCanceled");

        public final String key;

        private ACTION(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
