/*
 * setText runs every text through Html.fromHtml with loadImage as the image getter, then lays a
 * ClickableSpan over the range of each resulting ImageSpan. LinkMovementMethod turns taps on those
 * spans into onClick calls, which pass the image's src name to the listener.
 */
package com.brabelio.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brabelio.lib.util.ResourceUtil;

/**
 * A TextView that shows its text as HTML. Each &lt;img src="NAME"&gt; shows the app's drawable
 * NAME, or a grey square where there is none, and a click on it goes to the
 * OnImageClickListener with NAME.
 */
public class ImageTextView extends TextView {

    public interface OnImageClickListener {
        void onImageClick(String imageName);
    }

    private OnImageClickListener imageClickListener;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this movement method the click spans would never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Only the images take clicks; a click elsewhere goes on to the parent, such as an option.
        setClickable(false);
        setLongClickable(false);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText path comes through here, so plain text is parsed as HTML too: newlines are
        // treated as spaces unless written as <br>.
        SpannableStringBuilder html = new SpannableStringBuilder(
                Html.fromHtml(String.valueOf(text), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return loadImage(source);
                    }
                }, null));
        // The click span takes the image span's own start and end, so only a tap on the picture
        // fires it, and getSource gives the same src the getter was called with.
        for (final ImageSpan image : html.getSpans(0, html.length(), ImageSpan.class)) {
            html.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at tap time, so one set after the text still takes
                    // effect.
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(image.getSource());
                    }
                }
            }, html.getSpanStart(image), html.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(html, BufferType.SPANNABLE);
    }

    private Drawable loadImage(String name) {
        int id = ResourceUtil.getDrawableId(getContext(), name);
        Drawable drawable = id == 0 ? new ColorDrawable(Color.LTGRAY) : getResources().getDrawable(id);
        // Each picture, or the grey square, is drawn as a square twice the text size in pixels; at
        // a text size of 16 px it is 32 by 32.
        int size = Math.round(getTextSize() * 2);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
