/*
 * Turns Weibo text into a SpannableString by running one combined pattern over it. The pattern
 * finds mentions, #topics#, bracketed emotion codes and short links. Mentions, topics and links
 * get colored clickable spans that show a toast with the matched text. Emotion codes get an image
 * span sized to the TextView's font. The TextView passed in is used for its text size, and it gets
 * LinkMovementMethod when anything matches.
 */
package cn.quabevex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.quabevex.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static SpannableString decorateWeiboContent(final String weibo,
                                                       final Context context, TextView contentTextView) {

        // Mention: @ followed by one or more CJK ideographs (U+4E00–U+9FA5) or word characters, so
        // it stops at the first space, colon or other punctuation.
        String identificationRegex = "@[\u4e00-\u9fa5\\w]+";
        String topicRegex = "#[\u4e00-\u9fa5\\w]+#";
        // Emotion code: square brackets around letters, digits or CJK ideographs, with no spaces
        // or underscores inside.
        String emotionRegex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
        // Short link: exactly seven letters or digits after the fixed prefix; the pattern is
        // unanchored, so longer text after it is not matched.
        String shortUrlRegex = "http://t\\.cn/[a-zA-Z0-9]{7}";
        // Four alternatives, each in its own capture group, with no nesting. Each match therefore
        // sets exactly one of groups 1–4 and leaves the rest null, which the null checks in the
        // loop rely on.
        String regexRule = "(" + identificationRegex + ")" + "|" +
                "(" + topicRegex + ")" + "|" +
                "(" + emotionRegex + ")" + "|" +
                "(" + shortUrlRegex + ")";


        SpannableString spannableString = new SpannableString(weibo);
        Pattern pattern = Pattern.compile(regexRule);
        Matcher matcher = pattern.matcher(spannableString);
        //如果找到了就要加上下面的代码
        if (matcher.find()) {
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            matcher.reset();
        }
        while (matcher.find()) {
            final String identificationString = matcher.group(1);
            final String topicString = matcher.group(2);
            String emotionString = matcher.group(3);
            final String shortUrlString = matcher.group(4);

            if (identificationString != null) {
                // Example: in "hi @ab c" group 1 is "@ab" starting at 3, so the span covers 3 to
                // 6.
                int start = matcher.start(1);
                FSClickableSpan identificationSpan = new FSClickableSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        Util.showToast(context, "用户名：" + identificationString, Toast.LENGTH_SHORT);
                    }
                };
                identificationSpan.setHighlightColor(context.getResources().getColor(R.color.fs_brand_color));
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the span.
                spannableString.setSpan(identificationSpan, start, start + identificationString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if (topicString != null) {
                int start = matcher.start(2);
                FSClickableSpan topicSpan = new FSClickableSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        Util.showToast(context, "话题：" + topicString, Toast.LENGTH_SHORT);
                    }
                };
                topicSpan.setHighlightColor(context.getResources().getColor(R.color.topic_color));
                spannableString.setSpan(topicSpan, start, start + topicString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if (emotionString != null) {
                int start = matcher.start(3);
                // The same bundled drawable stands for every emotion code. It is decoded and
                // scaled again for each match to a square of the text size in pixels, for example
                // 42×42 at a 42px text size, so it sits in line with the text.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weibo_logo_64);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) contentTextView.getTextSize(), (int) contentTextView.getTextSize(), true);
                ImageSpan emotionSpan = new ImageSpan(context, bitmap);
                spannableString.setSpan(emotionSpan, start, start + emotionString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (shortUrlString != null) {
                int start = matcher.start(4);
                FSClickableSpan shortUrl = new FSClickableSpan(context) {
                    @Override
                    public void onClick(View widget) {
                        Util.showToast(context, "短链接：" + shortUrlString, Toast.LENGTH_SHORT);
                    }
                };
                shortUrl.setHighlightColor(context.getResources().getColor(R.color.identification_text_color));
                spannableString.setSpan(shortUrl, start, start + shortUrlString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // The decorated copy is returned; the TextView's text itself is not set here, only its
        // movement method.
        return spannableString;
    }
}
