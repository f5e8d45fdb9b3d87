/*
 * Static helpers that fill a TextView or EditText with spanned text built from keywords joined by
 * spaces. A keyword can be made clickable with a MyClickableSpan wrapping an Intent, and the text
 * can be passed through ImageSpan together with the shared faceMap of bracketed tags such as
 * "[哭]". The list-based methods build one SpannableStringBuilder: for each non-empty keyword they
 * append it, add a span over it when its Intent is non-null, then append a space. Methods that add
 * clickable spans also install LinkMovementMethod, which the view needs before taps on those spans
 * are handled.
 */
package com.example.huihui.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTextView {

    /**
     * Filled once by the static block and passed to every ImageSpan created here.
     */
    private static Map<String, String> faceMap = new HashMap<String, String>();

    static {
        faceMap.put("[哭]", "face_1");
        faceMap.put("[怒]", "face_2");
    }


    /**
     *
     * @param ctx 上下文
     * @param textView 要设定的TextView
     * @param span_text 预计超链的文本
     *
     * @param span_link 预计超链的资源Intent
     *
     */
    public static void setClickableTextView(Context ctx, TextView textView,List<String> span_text,List<Intent> span_link) {

        if(span_text==null||span_link==null){
            return;
        }

        SpannableStringBuilder style = new SpannableStringBuilder();

        // span_link is read with the same index, so both lists pair up by position and span_link
        // must be at least as long as span_text.
        for(int i = 0, size = span_text.size(); i < size; i++) {
            String text = span_text.get(i);
            // Empty or null keywords are skipped entirely, with no trailing space.
            if(!TextUtils.isEmpty(text)) {
                style.append(span_text.get(i));
                Intent intent = span_link.get(i);
                if(null != intent) {
                    //设置关键字为超链接样式
                    int start = style.length();
                    int end = span_text.get(i).length();
                    // start is the length after the append and end is the keyword length, so the
                    // span covers just the keyword. Example: with "ab " in style, appending "cd"
                    // gives length 5, and the span runs from 3 to 5. SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps the space appended next outside the link.
                    style.setSpan(getClickableSpan(ctx, intent), start - end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //每个关键字直接加上空格
                style.append(" ");
            }
        }

        textView.setText(style);
        textView.setFocusable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The whole string becomes one link to span_link.
     */
    public static void setClickableTextView(Context ctx, TextView textView,String span_text,Intent span_link) {
        SpannableStringBuilder style = new SpannableStringBuilder(span_text);

        style.setSpan(getClickableSpan(ctx, span_link), 0, span_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every entry, the last included, is followed by a space before the joined text goes to the
     * String overload.
     */
    public static void setImgTextView(Context ctx, TextView textView,List<String> span_text) {
        StringBuilder buffer = new StringBuilder();
        for(int i = 0; i < span_text.size(); i++) {
            buffer.append(span_text.get(i)).append(" ");
        }
        setImgTextView(ctx, textView, buffer.toString());
    }

    public static void setImgTextView(Context ctx, TextView textView, String span_text) {
        ImageSpan imgSpan = new ImageSpan(ctx, faceMap);
        Spanned spanText = imgSpan.getImageSpan(span_text);
        textView.setText(spanText);
    }

    public static void setImgTextView(Context ctx, EditText editText, String span_text) {
        ImageSpan imgSpan = new ImageSpan(ctx, faceMap);
        Spanned spanText = imgSpan.getImageSpan(span_text);
        editText.setText(spanText);
    }

    public static MyClickableSpan getClickableSpan(Context ctx, Intent span_link) {

        return new MyClickableSpan(ctx, span_link);
    }

    /**
     * When intents is null, every entry is appended with a space and no links are added. Otherwise
     * this follows the same pairing rules as setClickableTextView. haveImg is unboxed, so passing
     * null throws a NullPointerException.
     */
    public static void setCustomText(Context ctx, Boolean haveImg,TextView textView, List<String> spanText,List<Intent> intents) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(null != intents) {
            for(int i = 0, size = spanText.size(); i < size; i++) {
                String text = spanText.get(i);
                if(!TextUtils.isEmpty(text)) {
                    ssb.append(spanText.get(i));
                    Intent intent = intents.get(i);
                    if(null != intent) {
                        //设置关键字为超链接样式
                        int start = ssb.length();
                        int end = spanText.get(i).length();
                        ssb.setSpan(getClickableSpan(ctx, intent), start - end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    //每个关键字直接加上空格
                    ssb.append(" ");
                }
            }
        }
        else {
            for(String text : spanText) {
                ssb.append(text).append(" ");
            }
        }
        // The face tags are handed to ImageSpan only after the link spans have been placed on ssb.
        if(haveImg){
            ImageSpan imgSpan = new ImageSpan(ctx, faceMap);
            Spanned spanText1 = imgSpan.getImageSpan(ssb);
            textView.setText(spanText1);
        }else{
            textView.setText(ssb);
        }

        // Set even when no links were added, whichever branch produced the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }


}
