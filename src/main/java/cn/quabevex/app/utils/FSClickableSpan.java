/*
 * Base for clickable text spans: subclasses supply the click action, and the text is drawn in a
 * settable color with no underline. The color starts as a fixed default ARGB value until
 * setHighlightColor replaces it.
 */
package cn.quabevex.app.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

abstract class FSClickableSpan extends ClickableSpan {

    private Context mContext;
    private int mHighlightColor = 0xfff36838;

    FSClickableSpan(Context context) {
        mContext = context;
    }

    public void setHighlightColor(int color) {
        mHighlightColor = color;
    }

    @Override
    public abstract void onClick(View widget);

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mHighlightColor);//设置文字颜色
        ds.setUnderlineText(false); //不显示下划线
    }
}
