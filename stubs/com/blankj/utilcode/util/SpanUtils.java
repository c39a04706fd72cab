// Stand-in for SpanUtils of a renamed build of blankj utilcode: builds styled text for a TextView.
package com.blankj.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

public final class SpanUtils {

    private final TextView view;
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private int start;

    private SpanUtils(TextView view) {
        this.view = view;
    }

    public static SpanUtils k(TextView view) {
        return new SpanUtils(view);
    }

    /** Appends a segment; the setters after it style that segment. */
    public SpanUtils a(CharSequence segment) {
        start = text.length();
        text.append(segment);
        return this;
    }

    /** Font size of the segment, in sp when isSp, else in px. */
    public SpanUtils f(int size, boolean isSp) {
        int px = isSp ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                view.getResources().getDisplayMetrics()) : size;
        return span(new AbsoluteSizeSpan(px));
    }

    /** Text colour of the segment. */
    public SpanUtils g(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** Puts the text into the TextView and returns it. */
    public SpannableStringBuilder d() {
        view.setText(text);
        return text;
    }

    private SpanUtils span(Object span) {
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
