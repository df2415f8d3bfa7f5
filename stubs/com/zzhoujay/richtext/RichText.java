// Stand-in for the RichText library (com.zzhoujay.richtext, not served): sets the text into a TextView (Html.fromHtml for html, plain text for markdown); image spans are clickable.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.ArrayList;
import java.util.List;

public class RichText {
    private final String source;
    private final boolean html;
    private OnImageClickListener imageClickListener;
    private Html.ImageGetter imageGetter;
    public int scaleType;

    private RichText(String source, boolean html) {
        this.source = source;
        this.html = html;
    }

    public static RichText fromHtml(String source) {
        return new RichText(source, true);
    }

    public static RichText fromMarkdown(String source) {
        return new RichText(source, false);
    }

    public RichText imageClick(OnImageClickListener listener) {
        imageClickListener = listener;
        return this;
    }

    public RichText imageGetter(Html.ImageGetter getter) {
        imageGetter = getter;
        return this;
    }

    /**
     * The scale type is only stored, and nothing here sizes images by it. The library scales each
     * loaded image by this setting.
     */
    public RichText scaleType(int type) {
        scaleType = type;
        return this;
    }

    public void into(TextView textView) {
        if (source == null) {
            textView.setText("");
            return;
        }
        if (!html) {
            textView.setText(source);
            return;
        }
        // Images come only from the given imageGetter. With none, Android's Html puts its
        // placeholder drawable in each img span, whereas the library downloads and shows the
        // pictures itself.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source, imageGetter, null));
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        final List<String> urls = new ArrayList<>();
        for (ImageSpan image : images) {
            urls.add(image.getSource());
        }
        if (imageClickListener != null) {
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        imageClickListener.imageClicked(urls, position);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }
}
