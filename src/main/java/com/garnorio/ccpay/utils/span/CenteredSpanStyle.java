/*
 * Measures and draws its text with a copy of the line's paint set to its own colour and size, so
 * the width from getSize matches what draw paints. draw then moves the baseline so the text's
 * vertical middle meets the middle of the line's top-to-bottom box.
 */
package com.garnorio.ccpay.utils.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Text in its own colour and size (px), centred vertically on its line, so a smaller note sits in
 * the middle of a larger line instead of on its baseline.
 */
public class CenteredSpanStyle extends ReplacementSpan {
    private final int color;
    private final int textSize;

    public CenteredSpanStyle(int color, int textSize) {
        this.color = color;
        this.textSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Leaves fm untouched, so the line height comes from the surrounding text, not from this
        // span.
        return Math.round(styled(paint).measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint p = styled(paint);
        // Metrics of the resized paint; ascent is negative, so with top 0, bottom 60, ascent -30
        // and descent 8 the baseline is (60 + 30 - 8) / 2 = 41.
        Paint.FontMetricsInt m = p.getFontMetricsInt();
        // baseline at which the text's middle meets the line's middle
        float baseline = (top + bottom - m.ascent - m.descent) / 2f;
        canvas.drawText(text, start, end, x, baseline, p);
    }

    private TextPaint styled(Paint paint) {
        // Works on a copy, so the paint passed in by the layout keeps its own colour and size.
        TextPaint p = new TextPaint(paint);
        p.setColor(color);
        p.setTextSize(textSize);
        return p;
    }
}
