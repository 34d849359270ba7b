/*
 * Binds its two child views after inflation, so setOption, setTheme and the other setters work
 * only once a layout with option_seq and option_content has been inflated into it. The choice
 * lives in its own checked flag, not in a View state, and setChecked both stores it and recolours
 * the letter.
 */
package com.brabelio.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabelio.exam.R;
import com.brabelio.lib.config.ReadingTheme;

/**
 * One option of a question: its letter and its text. A click toggles it, then goes to the
 * OnOptionClickListener; a disabled option takes no click and shows faded.
 */
public class ImageCheckBox extends LinearLayout {

    public interface OnOptionClickListener {
        void onClick(View v);
    }

    private TextView seqView;
    private ImageTextView contentView;
    private boolean checked;
    private OnOptionClickListener optionClickListener;

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seqView = findViewById(R.id.option_seq);
        contentView = findViewById(R.id.option_content);
        // The toggling listener is installed through the base View method, while the overload
        // below only stores an OnOptionClickListener; a View.OnClickListener set later through the
        // inherited method would replace the toggling.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A call to performClick reaches this listener even on a disabled view, so this
                // check is what keeps a disabled option unchanged.
                if (!isEnabled()) {
                    return;
                }
                // The toggle comes before the callback, so isOptionChecked already returns the new
                // state inside onClick.
                setChecked(!checked);
                if (optionClickListener != null) {
                    optionClickListener.onClick(ImageCheckBox.this);
                }
            }
        });
    }

    public void setOption(String seq, String content) {
        seqView.setText(seq);
        contentView.setText(content);
    }

    /**
     * Grey text at night, dark grey otherwise, as QuestionItemView.setTheme gives the stem.
     */
    public void setTheme(int theme) {
        contentView.setTextColor(getResources().getColorStateList(theme == ReadingTheme.NIGHT
                ? R.color.practice_question_text_color_n : R.color.practice_question_text_color_d));
    }

    public void setOptionTextSize(int unit, float size) {
        seqView.setTextSize(unit, size);
        contentView.setTextSize(unit, size);
    }

    /**
     * A checked option's letter shows white on blue, an unchecked one dark grey on light grey.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        seqView.setBackgroundColor(checked ? Color.parseColor("#ff1976d2") : Color.parseColor("#ffdddddd"));
        seqView.setTextColor(checked ? Color.WHITE : Color.DKGRAY);
    }

    public boolean isOptionChecked() {
        return checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setOnClickListener(OnOptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public void setOnImageClickListener(ImageTextView.OnImageClickListener listener) {
        contentView.setOnImageClickListener(listener);
    }
}
