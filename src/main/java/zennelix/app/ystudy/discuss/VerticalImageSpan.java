/*
 * Inline bitmap span centred vertically on the text. getSize widens the line's font metrics when
 * the picture is taller than the font and returns the picture's width. draw then shifts the canvas
 * so the picture's middle meets the text's middle. Both read the same getDrawable() bounds, so
 * they agree on the picture's size.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An inline picture set in the middle of the text line instead of on its baseline; a picture
 * taller than the text makes the line taller evenly above and below.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int imageHeight = rect.height();
            if (imageHeight > fontHeight) {
                // Centre of the text stays the centre of the picture.
                int centre = pfm.ascent + fontHeight / 2;
                // Example: ascent -40 and descent 10 give fontHeight 50 and centre -15; an 80 px
                // image gives ascent -55 and descent 25, adding 15 above and 15 below.
                fm.ascent = centre - imageHeight / 2;
                fm.descent = fm.ascent + imageHeight;
            } else {
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
            }
            // Setting top and bottom to ascent and descent leaves the line no extra room from the
            // font's own top and bottom.
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // bounds.right is the width only when the bounds start at left 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        // save and restore keep the translation from reaching the rest of the text drawing.
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline; the picture's middle goes to the middle of the text.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
