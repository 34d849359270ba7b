/*
 * Checks QuestionItemView, which builds a question's stem and options by question type and reports
 * through StatusChangeListener. Single choice submits on the first click and then locks every
 * option. Multi-select submits through finishButton only after an answer is chosen. Judgment
 * builds its own two options, and short answer submits an empty answer. Night theme recolours stem
 * and options, and clicks on inline images reach onMessage.
 */
package com.brabelio.exam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabelio.exam.R;
import com.brabelio.lib.bean.Qtype;
import com.brabelio.lib.bean.Question;
import com.brabelio.lib.config.ReadingTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionItemViewTest {

    /**
     * Each callback is stored as "kind value", so one toString of the list pins both the order and
     * the content of events, such as "[answer B]".
     */
    private final List<String> heard = new ArrayList<String>();
    private final QuestionItemView view = new QuestionItemView(RuntimeEnvironment.getApplication());

    /**
     * The question is set before the listener. The stem's 1500 ms image-click pause counts from
     * setting the listener, as the last test shows. radio_group holds one child view per option.
     */
    private LinearLayout show(int typeId, String subject, String answers) {
        view.setQuestion(new Question(typeId, subject, answers, "", ""));
        view.setOnStatusChangeListener(new QuestionItemView.StatusChangeListener() {
            @Override
            public void onAnswerSubmitted(Question question, String inputAnswer) {
                heard.add("answer " + inputAnswer);
            }

            @Override
            public void onMessage(String message) {
                heard.add("message " + message);
            }

            @Override
            public void onWarning(String warningMsg) {
                heard.add("warning " + warningMsg);
            }
        });
        return view.findViewById(R.id.radio_group);
    }

    private static String optionText(LinearLayout options, int i) {
        return ((TextView) options.getChildAt(i).findViewById(R.id.option_content)).getText().toString();
    }

    /**
     * Image tags become ClickableSpans. Robolectric does not route touches to spans, so the first
     * span's onClick is called directly.
     */
    private static void clickImage(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void singleChoiceSubmitsTheClickedOption() {
        LinearLayout options = show(Qtype.SINGLE_SELECT, "题干", "@A.甲@B.乙@C.丙");
        assertEquals(3, options.getChildCount());
        assertEquals("乙", optionText(options, 1));
        // In the day theme the stem is prefixed "{1_0} ". The night theme test expects "{1_5} ".
        assertEquals("{1_0} 题干", ((TextView) view.findViewById(R.id.question_content)).getText().toString());
        assertEquals(View.GONE, view.finishButton.getVisibility());
        // Clicking option 1 reports its letter "B" at once. After that, every option is disabled.
        options.getChildAt(1).performClick();
        assertEquals("[answer B]", heard.toString());
        for (int i = 0; i < 3; i++) {
            assertFalse(options.getChildAt(i).isEnabled());
        }
        // A click on a locked option leaves it unchecked.
        options.getChildAt(2).performClick();
        assertFalse(((ImageCheckBox) options.getChildAt(2)).isOptionChecked());
    }

    @Test
    public void multiSelectSubmitsThroughTheButtonOnceAnswered() throws Exception {
        LinearLayout options = show(Qtype.MULTI_SELECT, "题干", "@A.甲@B.乙@C.丙");
        assertEquals(View.VISIBLE, view.finishButton.getVisibility());
        // Pressing finish with nothing chosen only warns and leaves the options usable.
        view.finishButton.performClick();
        assertEquals("[warning 亲，请先作答！]", heard.toString());
        assertTrue(options.getChildAt(0).isEnabled());
        // Choosing A and C reports "AC", the letters in option order.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        Thread.sleep(600); // presses within 500 ms of the last are dropped
        view.finishButton.performClick();
        assertEquals("[warning 亲，请先作答！, answer AC]", heard.toString());
    }

    @Test
    public void judgmentBuildsItsTwoOptions() {
        // Judgment ignores the empty answers string and builds "正确" and "错误" itself.
        LinearLayout options = show(Qtype.JUDGMENT, "题干", "");
        assertEquals(2, options.getChildCount());
        assertEquals("正确", optionText(options, 0));
        assertEquals("错误", optionText(options, 1));
    }

    @Test
    public void shortAnswerButtonSubmitsToShowTheAnswer() {
        // Short answer gets no option views. Its button reads "查看答案与解析" and submits an empty
        // answer, giving "[answer ]".
        assertEquals(0, show(Qtype.SHORT_ANSWER, "题干", "").getChildCount());
        assertEquals("查看答案与解析", view.finishButton.getText().toString());
        view.finishButton.performClick();
        assertEquals("[answer ]", heard.toString());
    }

    @Test
    public void nightThemeRestylesStemAndOptions() {
        LinearLayout options = show(Qtype.SINGLE_SELECT, "题干", "@A.甲@B.乙");
        // setTheme is applied after the question is shown, so it must restyle views that already
        // exist.
        view.setTheme(ReadingTheme.NIGHT);
        int night = RuntimeEnvironment.getApplication().getResources().getColor(R.color.practice_question_bg_n);
        assertEquals(night, ((ColorDrawable) view.findViewById(R.id.question_bg).getBackground()).getColor());
        // 0xff999999 is fully opaque grey as an ARGB int. It is negative as an int, and
        // getCurrentTextColor returns the same form.
        assertEquals(0xff999999, ((TextView) view.findViewById(R.id.question_content)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) options.getChildAt(0).findViewById(R.id.option_content))
                .getCurrentTextColor());
        assertTrue(((TextView) view.findViewById(R.id.question_content)).getText().toString().startsWith("{1_5} "));
    }

    @Test
    public void imageClicksReachTheListener() throws Exception {
        // Both the stem (src "logo") and option A (src "pic") contain an image.
        LinearLayout options = show(Qtype.SINGLE_SELECT, "看图<img src=\"logo\">", "@A.<img src=\"pic\">@B.乙");
        // The option image is clicked right after the listener is set and is still heard, so the
        // 1500 ms pause applies to the stem only. Its message comes in brackets, "[pic]", while
        // the stem's comes plain, "logo".
        clickImage((TextView) options.getChildAt(0).findViewById(R.id.option_content));
        Thread.sleep(1600); // the stem ignores image clicks in the 1500 ms after the listener is set
        clickImage((TextView) view.findViewById(R.id.question_content));
        assertEquals("[message [pic], message logo]", heard.toString());
    }
}
