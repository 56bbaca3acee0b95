/*
 * Paints a translucent dark fill over its whole bounds and draws a fixed string in large light
 * text at the centre, using text bounds measured once when the drawable is created.
 */
package cn.quabevex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import cn.quabevex.app.utils.Util;

public class FSTextDrawable extends Drawable {
    private Paint mTextPaint;
    private String mText;
    private Rect mTextBounds;

    public FSTextDrawable(Context context, String text) {
        mText = text;
        mTextBounds =  new Rect();
        mTextPaint = new Paint();

        mTextPaint.setTextSize(Util.spToPx(context, 32));
        mTextPaint.setColor(0xfff7f7f7);
        mTextPaint.setAntiAlias(true);
        // The text bounds are taken once here, so draw never measures again; the text is fixed for
        // the drawable's lifetime.
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);

    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        canvas.drawColor(0x6e000000);
        // The x position is half the width minus half the text width. The baseline is half the
        // height plus half the text height, which places the glyphs roughly centred vertically.
        canvas.drawText(mText, rect.width() / 2 - mTextBounds.width() / 2, rect.height() / 2 + mTextBounds.height() / 2, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
