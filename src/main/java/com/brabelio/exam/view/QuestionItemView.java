/*
 * A LinearLayout that renders one exam question: the stem, answer options built from the
 * question's answer string, and a finish button. setQuestion inflates the layout, then applies the
 * stored theme and text size and builds the options. Single-choice and judgment questions submit
 * as soon as an option is tapped. Multi-select, case-analysis and short-answer questions submit
 * through the button. Each submit goes through submitAnswer, which reports to the
 * StatusChangeListener and locks the options.
 */
package com.brabelio.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brabelio.exam.R;
import com.brabelio.lib.bean.Qtype;
import com.brabelio.lib.bean.Question;
import com.brabelio.lib.config.ReadingTheme;
import com.brabelio.lib.util.LogUtil;
import com.brabelio.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionItemView extends LinearLayout {

	private Question question;
	private ImageTextView contentView;
	private LinearLayout radioGroup;
	Button finishButton;
	private int theme = 0;
	private int textSize = 15;
	/**
	 * Holds the same boxes that buildOptions adds to radioGroup; disableOptions walks this list,
	 * while the other methods walk radioGroup's children.
	 */
	private List<ImageCheckBox> checkBoxes = new ArrayList<ImageCheckBox>();
	StatusChangeListener statusListener;
	// 设置状态监听器的时间
	private long statusListenerSetTime = 0;
	// 保存上次点击提交的时间，用于去重，防止一次提交多次调用
	private long lastSubmitTime = 0;
	// 保存上次选择的时间，用于去重，防止一次多次调用
	private long lastAnswerTime = 0;
	/**
	 * The theme value is used directly as the index, so it must be 0 to 5, and the order of
	 * entries must match the theme numbering.
	 */
	private static int[] bgColorResIds = new int[] {
			R.color.practice_question_bg_d, // 大白天
			R.color.practice_question_bg_old, // 怀旧
			R.color.practice_question_bg_huyan, // 护眼
			R.color.practice_question_bg_qingxin, // 清新
			R.color.practice_question_bg_roumei, // 柔美
			R.color.practice_question_bg_n, // 夜间
	};

	public QuestionItemView(Context context) {
		super(context);
	}

	public QuestionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns false and builds nothing when q is null; otherwise the whole view is built from q
	 * right away.
	 */
	public boolean setQuestion(Question q) {
		this.question = q;
		if (question == null) {
			return false;
		}
		setupViews();
		return true;
	}

	public Question getTheQuestion() {
		return question;
	}

	/**
	 * The order matters: setTheme and applyTextSize need contentView, radioGroup and finishButton
	 * found first. Options are built after that, and createOptionBox reads the stored theme and
	 * textSize itself.
	 */
	private void setupViews() {
		inflate(getContext(), R.layout._view_question_item, this);
		contentView = findViewById(R.id.question_content);
		radioGroup = findViewById(R.id.radio_group);
		finishButton = findViewById(R.id.question_finished_btn);
		finishButton.setEnabled(true);
		radioGroup.removeAllViews(); // 先移除掉之前所有的
		setTheme(theme);
		applyTextSize(textSize);
		buildOptions();
		contentView.setOnImageClickListener(contentImageClickListener);
	}

	/**
	 * Options use one unit more and the button two less; with the default 15, the stem is 15dip,
	 * options 16dip and the button 13dip.
	 */
	public void applyTextSize(int textSize) {
		// 保存此次的值
		this.textSize = textSize;
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			((ImageCheckBox) radioGroup.getChildAt(i)).setOptionTextSize(
					TypedValue.COMPLEX_UNIT_DIP, textSize + 1);
		}
		this.finishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
	}

	private void buildOptions() {
		if (question.getTypeId() == Qtype.SINGLE_SELECT //单选
				|| question.getTypeId() == Qtype.SINGLE_SELECT_SAME_ANSWERS//题组单选
				|| question.getTypeId() == Qtype.SINGLE_SELECT_SAME_QUESTION//看配单选
				|| question.getTypeId() == Qtype.MULTI_SELECT // 多选
				|| question.getTypeId() == Qtype.CASE_ANALYSIS // 案例单选、多选
		) {
			LogUtil.log("原始选项:" + question.getAnswers());
			// 选项形如@A.xxx@B.xxx，每项以@加大写字母和点开头
			Pattern pattern = Pattern
					.compile("@([A-Z])\\.(.+?)(?=(@([A-Z])\\.)|$)");
			Matcher matcher = pattern.matcher(question.getAnswers().trim());
			while (matcher.find()) {
				ImageCheckBox box = this.createOptionBox(matcher.group(1),
						matcher.group(2), false);
				this.checkBoxes.add(box);
				radioGroup.addView(box);
			}
		} else if (question.getTypeId() == Qtype.JUDGMENT) // 判断题
		{
			ImageCheckBox box = createOptionBox("A", "正确", false);
			this.checkBoxes.add(box);
			radioGroup.addView(box);
			box = createOptionBox("B", "错误", false);
			this.checkBoxes.add(box);
			radioGroup.addView(box);
		}// 其它题型暂不处理
		// Only these three types need the button; the others hide it, because a tap on an option
		// submits at once or there are no options.
		if (question.getTypeId() == Qtype.MULTI_SELECT // 多选
				|| question.getTypeId() == Qtype.CASE_ANALYSIS) {
			// 多选题要有提交按钮
			this.finishButton.setVisibility(View.VISIBLE);
		} else if(question.getTypeId() == Qtype.SHORT_ANSWER){//简答题，按钮用于查看答案与解析
			this.finishButton.setVisibility(View.VISIBLE);
			this.finishButton.setText("查看答案与解析");
		} else {
			this.finishButton.setVisibility(View.GONE);
		}
		this.finishButton.setOnClickListener(submitClickListener);
	}

	/**
	 * 提交本题的结果
	 * 
	 * @param isCorrect
	 *            暂不用
	 */
	private void submitAnswer(boolean isCorrect) {
		// When nothing is chosen, it only warns and the options stay enabled. A short-answer question
		// has no options, so it submits "" and the listener shows the answer and analysis. After a
		// real submit, every option and the button are disabled.
		String answerInput = getAnswerResult();
		if (StringUtil.isEmpty(answerInput) && question.getTypeId() != Qtype.SHORT_ANSWER) {
			// 尚未作答
			if (this.statusListener != null) {
				statusListener.onWarning("亲，请先作答！");
			}
		} else {
			// 可正式提交了
			disableOptions();
			finishButton.setEnabled(false);
			LogUtil.log("答案是:" + question.getQuestionAnswer());
			LogUtil.log("输入是:" + answerInput);
			if (this.statusListener != null) {
				statusListener.onAnswerSubmitted(question, answerInput);
			}
		}
	}

	/**
	 * 获取当前用户选择的答案
	 * 
	 * @return 所选选项字母的拼接，如AB
	 */
	private String getAnswerResult() {
		// Concatenates the tags of checked boxes in display order, so checking A and C gives "AC".
		// No box checked gives "", which submitAnswer treats as unanswered.
		String result = "";
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			ImageCheckBox cb = (ImageCheckBox) radioGroup.getChildAt(i);
			if (cb.isOptionChecked()) {
				result += cb.getTag();
			}
		}
		return result;
	}

	/**
	 * The box is inflated without a parent and attached by the caller. It takes the current theme
	 * and textSize at creation, so later changes reach it through setTheme and applyTextSize
	 * walking radioGroup.
	 */
	@SuppressLint("ResourceAsColor")
	private ImageCheckBox createOptionBox(String seq, String optionContent,
			boolean isChecked) {
		// 动态创建一个选项
		ImageCheckBox cb = (ImageCheckBox) LayoutInflater.from(getContext())
				.inflate(R.layout._view_question_answer_item, null);
		cb.setOption(seq,optionContent);
		cb.setTheme(this.theme);
		cb.setOptionTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize + 1);
		cb.setChecked(isChecked);
		// The tag is the letter getAnswerResult collects. Regex letters are already capital, and
		// judgment options use "A" and "B".
		cb.setTag(seq.toUpperCase());// 设置tag，以便知道谁是哪个选项
		cb.setOnClickListener(checkBoxClickListener);
		cb.setOnImageClickListener(optionImageClickListener);
		return cb;
	}

	private void disableOptions() {
		if (checkBoxes == null || checkBoxes.size() == 0) {
			return;
		}
		for (ImageCheckBox box : this.checkBoxes) {
			box.setEnabled(false);
		}
	}

	/**
	 * Relies on the views and question set up by setupViews. It recolours the background, every
	 * option, the stem text and the button, then resets the stem text. That text is prefixed with
	 * the type id and theme, so type 2 in theme 5 shows "{2_5} " before the subject.
	 */
	@SuppressLint("ResourceAsColor")
	public void setTheme(int theme) {
		this.theme = theme;
		//设置题目背景
		LinearLayout bg = this.findViewById(R.id.question_bg);
		bg.setBackgroundResource(bgColorResIds[this.theme]);
		 //设置各个选项选择项的样式
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			ImageCheckBox cb=(ImageCheckBox) radioGroup.getChildAt(i);
			cb.setTheme(this.theme);			
		}
		//夜间模式，字色灰色，简答题提交按钮灰色
		if (theme == ReadingTheme.NIGHT) {
			// Night gets its own text colour list and a grey button label; every other theme
			// shares the day colours and a white label.
			ColorStateList csl = getResources().getColorStateList(
					R.color.practice_question_text_color_n);
			contentView.setTextColor(csl);
			this.finishButton.setTextColor(Color.parseColor("#ff999999"));
		} else { //日间模式，字色深灰色（接近黑色），简答题提交按钮白色
			ColorStateList csl = getResources().getColorStateList(
					R.color.practice_question_text_color_d);
			contentView.setTextColor(csl);
			this.finishButton.setTextColor(Color.parseColor("#ffffffff"));
		}
		//设置提交按钮背景
		if (theme == ReadingTheme.DAY) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_default);
		} else if (theme == ReadingTheme.NOSTALGIC) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_huaijiu);
		} else if (theme == ReadingTheme.EYE_CARE) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_huyan);
		} else if (theme == ReadingTheme.FRESH) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_qingxin);
		} else if (theme == ReadingTheme.SOFT) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_roumei);
		} else if (theme == ReadingTheme.NIGHT) {
			this.finishButton
					.setBackgroundResource(R.drawable.practice_more_option_share_night);
		}
		//最后在题干前加上题型和主题编号
		contentView.setText("{"+this.question.getTypeId()+"_"+this.theme+"} " + question.getSubject());
	}

	/**
	 * The time saved here starts the 1500 ms window during which stem image clicks are ignored.
	 */
	public void setOnStatusChangeListener(StatusChangeListener listener) {
		this.statusListener = listener;
		statusListenerSetTime = System.currentTimeMillis();
	}

	/**
	 * onAnswerSubmitted gets the raw letters (or "" for short answer), onWarning gets the
	 * unanswered prompt, and onMessage gets image names from clicks.
	 */
	public interface StatusChangeListener {
		void onAnswerSubmitted(Question question, String inputAnswer);

		void onMessage(String message);

		void onWarning(String warningMsg);
	}

	// --消息处理及监听
	// 选择项改变监听
	private ImageCheckBox.OnOptionClickListener checkBoxClickListener = new ImageCheckBox.OnOptionClickListener() {

		@Override
		public void onClick(View v) {
			// 单选题直接提交答案
			if (question.getTypeId() == Qtype.SINGLE_SELECT // 单选
					|| question.getTypeId() == Qtype.SINGLE_SELECT_SAME_ANSWERS // 题组单选
					|| question.getTypeId() == Qtype.SINGLE_SELECT_SAME_QUESTION // 看大图单选
					|| question.getTypeId() == Qtype.JUDGMENT) // 判断题
			{
				long current = System.currentTimeMillis();
				// A second tap within 500 ms of the last accepted one is dropped, so one tap can't
				// submit twice; lastAnswerTime only moves forward on accepted taps.
				if (current - lastAnswerTime > 500) {
					// 两次时间间隔大于500，才提交，否则忽略本次（重复）点击
					lastAnswerTime = current;
					submitAnswer(true);
				}
			}
		}
	};
	// 选项中的图片单击响应
	private ImageTextView.OnImageClickListener optionImageClickListener = new ImageTextView.OnImageClickListener() {
		// Sends the single image name as a list's string form, e.g. "[pic.png]", unlike stem
		// clicks, which send the bare name.
		public void onImageClick(String imageName) {
			LogUtil.log("点击了选项中的图片:" + imageName);
			List<String> list = new ArrayList<String>();
			list.add(imageName);
			statusListener.onMessage("" + list);
		}
	};
	// 提交按钮监听
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long current = System.currentTimeMillis();
			// This uses its own timestamp, separate from the option-tap debounce, so a button
			// press right after an option tap is not suppressed by it.
			if (current - lastSubmitTime > 500) {
				// 两次时间间隔大于500，才提交，否则忽略本次（重复）点击
				lastSubmitTime = current;
				submitAnswer(true);
			}
		}
	};
	// 题干中的图片单击响应
	private ImageTextView.OnImageClickListener contentImageClickListener = new ImageTextView.OnImageClickListener() {
		public void onImageClick(String imageName) {
			// A zero time means no listener was ever set, so the click is dropped. Clicks within
			// 1500 ms of setting the listener are also ignored.
			if (statusListenerSetTime == 0) {
				// statusListener没设置进来
			} else if (System.currentTimeMillis() - statusListenerSetTime > 1500) {
				statusListener.onMessage(imageName);
				LogUtil.log("进入了html中的图片点击");
			}
		}
	};
}
