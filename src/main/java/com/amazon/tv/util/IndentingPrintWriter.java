/*
 * Wraps a PrintWriter and puts a run of spaces before each println line, one space per unit of the
 * current indent width. increaseIndent and deceaseIndent move the width in steps of the indent
 * size, which is 2 by default, and the width never goes below zero. Each distinct width builds its
 * space string once and then reads it from a cache.
 */
package com.amazon.tv.util;

import android.util.SparseArray;

import java.io.PrintWriter;

public class IndentingPrintWriter {

    private static final int DEFAULT_INDENT_SIZE = 2;

    private final int mIndentSize;
    private final PrintWriter mWriter;

    public IndentingPrintWriter(PrintWriter writer) {
        this(writer, DEFAULT_INDENT_SIZE);
    }

    public IndentingPrintWriter(PrintWriter writer, int indentSize) {
        mWriter = writer;
        mIndentSize = indentSize;
    }

    private final SparseArray<String> mCachedIndentString = new SparseArray<String>();
    /**
     * Looks up the spaces for the current width in the cache, which is keyed by width, and builds
     * and stores them on first use. For width 4 it returns four spaces.
     */
    private String getIndentString() {

        String stringValue = mCachedIndentString.get(mCurrentIndent);
        if (stringValue == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mCurrentIndent; i++) {
                sb.append(" ");
            }
            stringValue = sb.toString();
            mCachedIndentString.put(mCurrentIndent, stringValue);
        }

        return stringValue;
    }

    private int mCurrentIndent;

    public void deceaseIndent() {
        // The width is clamped at zero, so width 1 with a step of 2 becomes 0, not -1.
        mCurrentIndent = Math.max(0, mCurrentIndent - mIndentSize);
    }

    public int getCurrentIndentWidth() {
        return mCurrentIndent;
    }

    public void increaseIndent() {
        mCurrentIndent += mIndentSize;
    }

    public void printStackTrace(Exception e) {
        e.printStackTrace(mWriter);
    }

    public void println(Object obj) {
        // Add the indent string to the front of the value to display
        String valueToDisplay;
        if (mCurrentIndent > 0) {
            valueToDisplay = getIndentString() + obj.toString();
        } else {
            valueToDisplay = obj.toString();
        }

        mWriter.println(valueToDisplay);
    }

    public void setCurrentIndentWidth(int width) {
        mCurrentIndent = Math.max(0, width);
    }
}
