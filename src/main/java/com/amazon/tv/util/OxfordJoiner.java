/*
 * Joins items into a readable list. The middle items are separated by a separator, and the last
 * item is attached with a terminator that differs for exactly two items versus three or more. The
 * factories take these three strings from resources or build them around a given word. join and
 * the StringBuilder overload both run the Iterator-based appendTo.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.uilibrary.R;

import java.io.IOException;
import java.util.Iterator;

public class OxfordJoiner {

    private final String mSeparator;

    private final String mDualTerminator;

    private final String mMultiTerminator;

    private OxfordJoiner(String separator, String dualTerminator, String multiTerminator) {
        mSeparator = separator;
        mDualTerminator = dualTerminator;
        mMultiTerminator = multiTerminator;
    }

    public static OxfordJoiner andList(Context context) {
        Resources resources = context.getResources();
        return new OxfordJoiner(
                resources.getString(R.string.oxford_list_separator),
                resources.getString(R.string.oxford_and_list_dual_terminator),
                resources.getString(R.string.oxford_and_list_terminator));
    }

    public static OxfordJoiner orList(Context context) {
        Resources resources = context.getResources();
        return new OxfordJoiner(
                resources.getString(R.string.oxford_list_separator),
                resources.getString(R.string.oxford_or_list_dual_terminator),
                resources.getString(R.string.oxford_or_list_terminator));
    }

    /**
     * For terminateWith("or"), two items give "A or B" and three give "A, B, or C".
     */
    public static OxfordJoiner terminateWith(String terminator) {
        return new OxfordJoiner(", ", " " + terminator + " ", ", " + terminator + " ");
    }

    /**
     * CharSequence parts are appended as they are and other objects use toString(), so a null part
     * throws NullPointerException.
     */
    private CharSequence toString(Object o) {
        return (o instanceof CharSequence) ? (CharSequence) o : o.toString();
    }

    /**
     * Holds back one item so it knows whether that item is the last. For A, B, C it writes A, then
     * the separator plus B, then the multi terminator plus C. No parts append nothing, and one
     * part is appended alone.
     */
    public <A extends Appendable> A appendTo(A appendable, Iterator<?> parts)
            throws IOException {
        if (parts.hasNext()) {
            appendable.append(toString(parts.next()));
            if (parts.hasNext()) {
                CharSequence item = toString(parts.next());
                String terminator;

                if (!parts.hasNext()) {
                    terminator = mDualTerminator;
                } else {
                    terminator = mMultiTerminator;

                    do {
                        appendable.append(mSeparator);
                        appendable.append(item);
                        item = toString(parts.next());
                    } while (parts.hasNext());
                }

                appendable.append(terminator);
                appendable.append(item);
            }
        }
        return appendable;
    }

    /**
     * StringBuilder.append never throws IOException, so the catch only satisfies the checked
     * signature.
     */
    public StringBuilder appendTo(StringBuilder builder, Iterable<?> parts) {
        try {
            appendTo(builder, parts.iterator());
            return builder;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public String join(Iterable<?> parts) {
        return appendTo(new StringBuilder(), parts).toString();
    }
}
