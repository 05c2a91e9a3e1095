/*
 * Shows one test question as a page: newInstance stores the question text and an answer-list id as
 * arguments, and onCreate reads them back. onViewCreated builds one radio button per AnswerOption
 * that QuitData.getAnswers returns for that id, with each option's value stored as the button's
 * tag. A click copies that value into selectedId, which the containing pager reads directly.
 * updateViews sizes the question and option text and relies on the buttons already existing.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;

import java.util.List;

import app.model.AnswerOption;
import app.util.AppUtils;
import app.util.QuitData;

public class QuestionFragment extends ThemedFragment {
	private String question;
	private int answerId = 0;
	
	private TextView questionView;
	private AppCompatRadioButton[] optionButtons;
	
	/**
	 * Stays -1 until an option is clicked; -1 is how the reader detects "no answer". It is
	 * package-private so TestFragment can read it.
	 */
	int selectedId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test_slide, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the arguments Bundle that newInstance sets.
		question = getArguments().getString("question");
		answerId = getArguments().getInt("answer_id");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		RadioGroup buttonGroup = (RadioGroup)view.findViewById(R.id.rb_group);
		questionView = (TextView)view.findViewById(R.id.tv_question);
		
		questionView.setText(question);
		
		List options = QuitData.getAnswers(answerId);
		
		// The array matches the option count and is kept so updateViews can resize every button
		// later.
		optionButtons = new AppCompatRadioButton[options.size()];
		for(int i = 0; i < options.size(); i++) {
			AnswerOption opt = (AnswerOption)options.get(i);
			optionButtons[i] = new AppCompatRadioButton(activity);
			optionButtons[i].setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			optionButtons[i].setTextColor(ContextCompat.getColor(activity, R.color.white));
			optionButtons[i].setText(opt.getText());
			// The value travels as a tag. onOptionClicked turns it back through String.valueOf and
			// parseInt, so a tag of 3 becomes "3" and then 3. A value whose text is not an integer
			// would throw NumberFormatException.
			optionButtons[i].setTag(opt.getValue());
			optionButtons[i].setOnClickListener((View v) -> onOptionClicked(v));
			// Adding the buttons to the RadioGroup keeps only one of them checked at a time.
			buttonGroup.addView(optionButtons[i]);
		}
		
		applyTheme(false);
	}
	
	private void onOptionClicked(View v) {
		// Each click overwrites the earlier choice, so the last option tapped is the one kept.
		selectedId = Integer.parseInt(String.valueOf(v.getTag()));
	}
	
	public static QuestionFragment newInstance(String question, int answerId) {
		QuestionFragment instance = new QuestionFragment();
		
		Bundle args = new Bundle();
		args.putString("question", question);
		args.putInt("answer_id", answerId);
		
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	protected void updateViews() {
		float cText = AppUtils.getBigTextSize(activity);
		// The AppUtils sizes are applied as pixels, so they are not scaled again as sp.
		questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cText);
		
		float midText = AppUtils.getMiddleTextSize(activity);
		for(AppCompatRadioButton button: optionButtons) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, midText);
		}
	}
}
