/*
 * Draws an image span so that the image sits centred on the text line instead of on the baseline:
 * it takes the middle of the font's ascent-to-descent box, moves up by half the drawable height
 * and draws there.
 */
package com.dorrorel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int baseline, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int halfDrawableHeight = drawable.getBounds().bottom / 2;
        // The ascent is negative, so this averages the text's top and bottom. With baseline 40,
        // ascent -30, descent 8 and a 20px drawable, this gives 29, so transY is 19 and the image
        // spans 19 to 39.
        int halfFontHeight = (baseline + fontMetricsInt.descent + baseline + fontMetricsInt.ascent) / 2;
        int transY = halfFontHeight - halfDrawableHeight;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
