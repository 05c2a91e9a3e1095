/*
 * Runs a questionnaire as a ViewPager of QuestionFragment pages, one per TestQuestion of the
 * chosen test. Its next button stores each page's selectedId in answers by page index. On the last
 * page with every page answered, it scores the answers, fills the result list and animates from
 * the question frame to that list. The test is looked up by the "tag" argument, which also becomes
 * postType for the inherited like and comment views. answers, results and resultShown are saved to
 * the instance-state Bundle, so a recreated fragment can return straight to the result list.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import drarono.nekuru.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter2.CalcAdapter;
import app.model.Question;
import app.model.TestQuestion;
import app.model.ResultItem;
import app.util.AppUtils;
import app.util.QuitData;

public class TestFragment extends PostFragment {
	/**
	 * Set in onCreate. Its index picks the question list, the scoring rule and the result string
	 * names.
	 */
	private Question testType;
	
	private Toolbar toolbar;
	private FrameLayout dataFrame;
	private CardView dataCard;
	private RecyclerView resultList;
	
	private CalcAdapter resultAdapter;
	
	private SlidesAdapter slidesAdapter;
	private ViewPager slidesPager;
	private TextView indicator;
	
	/**
	 * One Integer per page index. It holds -1 for a page swiped past without an answer.
	 */
	private ArrayList answers = new ArrayList();
	/**
	 * ResultItem rows for the result list. computeResults fills this same list in place before it
	 * refreshes the adapter.
	 */
	private ArrayList results = new ArrayList();
	private boolean resultShown = false;
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_test, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An unknown tag falls back to the first test (see findTestType).
		testType = findTestType(getArguments().getString("tag"));
		
		// Inherited PostFragment fields. They are set here, before onViewCreated calls bindViews
		// and loadLikes.
		postId = "tests";
		postType = testType.getTag();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupToolbar(testType.getTitle(activity));
		
		dataFrame = (FrameLayout)view.findViewById(R.id.frame_data);
		dataCard = (CardView)view.findViewById(R.id.card_data);
		resultList = (RecyclerView)view.findViewById(R.id.rcv_result);
		slidesPager = (ViewPager)view.findViewById(R.id.pager_slides);
		indicator = (TextView)view.findViewById(R.id.indicator);
		final ImageView nextButton = (ImageView)view.findViewById(R.id.next);
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		resultList.setLayoutManager(lm);
		
		// Restored lists replace the new empty ones. This must run before the CalcAdapter is built
		// below, because the adapter is given the results list object.
		if(savedInstanceState != null) {
			results = savedInstanceState.getParcelableArrayList("array_list_results");
			answers = savedInstanceState.getIntegerArrayList("answers");
			resultShown = savedInstanceState.getBoolean("result_shown");
			
			Parcelable state = savedInstanceState.getParcelable("list_state");
			if(state!=null)resultList.getLayoutManager().onRestoreInstanceState(state);
		}
		
		// A restored result state jumps straight to how animateToResults leaves the views, without
		// running the animation.
		if(resultShown) {
			dataFrame.setVisibility(View.GONE);
			dataFrame.setAlpha(0);
			resultList.setAlpha(1);
		}
		
		resultAdapter = new CalcAdapter(activity, results);
		resultList.setAdapter(resultAdapter);
		
		nextButton.setOnClickListener((View v) -> onNextClicked(v));
		
		slidesAdapter = new SlidesAdapter(getChildFragmentManager(), QuitData.getTestQuestions(testType.getIndex()));
		slidesPager.setAdapter(slidesAdapter);
		
		// Gives text such as "Question 1 of 20": the question string, the number, the "of" string
		// and the total, joined by spaces.
		indicator.setText(questionLabel(1, slidesAdapter.getCount()));
		
		slidesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				indicator.setText(questionLabel(position + 1, slidesAdapter.getCount()));
				
				// Only the last page swaps the next icon to the done icon.
				if(position == slidesAdapter.getCount() - 1) {
					nextButton.setImageResource(R.drawable.ic_test_done);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		bindViews(view);
		loadLikes();
		
		applyTheme(false);
	}
	
	private void setupToolbar(String title) {
		activity.appBar.removeAllViews();
		activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
		toolbar = (Toolbar)activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		
		toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
		toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
		toolbar.setNavigationOnClickListener((View v) -> onBackClicked(v));
		
		activity.setTitle(title);
	}
	
	private void onBackClicked(View v) {
		activity.onBackPressed();
	}
	
	private void onNextClicked(View v) {
		// complete is true only while the last page is shown.
		advanceAnswer(slidesPager.getCurrentItem() == slidesAdapter.getCount() - 1);
	}
	
	public static TestFragment newInstance(String tag) {
		TestFragment instance = new TestFragment();
		
		Bundle args = new Bundle();
		args.putString("tag", tag);
		
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("array_list_results", results);
		outState.putIntegerArrayList("answers", answers);
		outState.putBoolean("result_shown", resultShown);
		outState.putParcelable("list_state", resultList.getLayoutManager().onSaveInstanceState());
	}
	
	/**
	 * Reads the choice from the page currently shown. -1 means no option was picked, so the answer
	 * is rejected and the pager stays put. The answer is kept at the page's index, so a page
	 * answered again replaces its answer and a page swiped past holds -1. On the last page,
	 * complete is true and the results are built instead of moving on, unless a page swiped past
	 * is still unanswered: then the pager goes back to it.
	 */
	private void advanceAnswer(boolean complete) {
		int position = slidesPager.getCurrentItem();
		// instantiateItem returns the fragment the adapter already holds for this position, so the
		// live selectedId is read rather than a fresh page's -1.
		int selected = ((QuestionFragment)slidesAdapter.instantiateItem(slidesPager, position)).selectedId;
		if(selected == -1) {
			activity.showMessage(getString(R.string.check_answer));
		} else {
			while(answers.size() <= position) answers.add(-1);
			answers.set(position, selected);
			
			if(complete && answers.contains(-1)) {
				activity.showMessage(getString(R.string.check_answer));
				// indexOf returns the first unanswered page, which is where the pager returns.
				slidesPager.setCurrentItem(answers.indexOf(-1));
			} else if(complete) {
				activity.setTitle(getString(R.string.result));
				computeResults();
			} else {
				slidesPager.setCurrentItem(slidesPager.getCurrentItem() + 1);
			}
		}
	}
	
	private void computeResults() {
		int sum = 0;
		// The total of all chosen values, shown first and used as the score for tests other than
		// index 0.
		for(Iterator<Integer> it = answers.iterator(); it.hasNext(); ) {
			sum += it.next().intValue();
		}
		
		results.clear();
		results.add(new ResultItem(0, getString(R.string.you_scored) + ":", AppUtils.formatCountWithUnit(activity, sum, R.array.amount_balls, getString(R.string.lang))));
		
		// Test 0 groups its answers into six categories: category i adds answers i, i+6 and i+12.
		// This needs at least 18 answers, or get throws IndexOutOfBoundsException.
		if(testType.getIndex() == 0) {
			int[] personality_scores = new int[]{0, 0, 0, 0, 0, 0};
			for(int i = 0; i < 6; i++) {
				personality_scores[i] += ((Integer)answers.get(i)).intValue() + ((Integer)answers.get(i + 6)).intValue() + ((Integer)answers.get(i + 12)).intValue();
			}
			
			int personality = 0;
			int max = 0;
			for(int i = 0; i < 6; i++) {
				// Strict > means a tie goes to the lowest index, and all-zero scores give category
				// 0. For scores {3,5,5,1,0,2}, category 1 wins with 5.
				if(personality_scores[i] > max) {
					max = personality_scores[i];
					personality = i;
				}
			}
			
			results.add(new ResultItem(0, getString(R.string.you_result) + ":", AppUtils.getStringByName(activity, "test_" + 0 + "_result__" + (personality + 1))));
			// The dependence degree uses the winning category's score, not the overall sum.
			results.add(new ResultItem(0, getString(R.string.degree_of_dependence) + ":", getResultText(testType.getIndex(), personality_scores[personality])));
			results.add(new ResultItem(0, getString(R.string.type_of_dependence) + ":", AppUtils.getStringByName(activity, "test_" + 0 + "_result_type_" + (personality + 1))));
			results.add(new ResultItem(0, getString(R.string.council) + ":", AppUtils.getStringByName(activity, "test_" + 0 + "_result_council_" + (personality + 1))));
		} else {
			results.add(new ResultItem(0, getString(R.string.you_result) + ":", getResultText(testType.getIndex(), sum)));
		}
		
		// Type 1 marks the disclaimer row, which has an empty title.
		results.add(new ResultItem(1, "", getString(R.string.test_disclaimer)));
		
		resultAdapter.refresh();
		activity.setTitle(getString(R.string.result));
		animateToResults();
	}
	
	private void animateToResults() {
		// Both views get the same large camera distance, converted from dp to pixels. A larger
		// distance makes 3D transforms from the animators look less stretched.
		float distance = AppUtils.dpToPx(activity, 7500);
		resultList.setCameraDistance(distance);
		dataFrame.setCameraDistance(distance);
		
		AnimatorSet in = (AnimatorSet)AnimatorInflater.loadAnimator(activity, R.animator.in_animation_forward_y);
		in.setTarget(resultList);
		
		AnimatorSet out = (AnimatorSet)AnimatorInflater.loadAnimator(activity, R.animator.out_animation_forward_y);
		out.setTarget(dataFrame);
		out.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The frame is set to GONE only after the out animation ends, so it stays visible
				// while it animates away.
				dataFrame.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		
		// Set before the animation starts, so state saved mid-animation restores to the result
		// view.
		resultShown = true;
		
		out.start();
		in.start();
	}
	
	private Question findTestType(String id) {
		Iterator<Question> it = QuitData.questions.iterator();
		while(it.hasNext()) {
			Question item = it.next();
			if(item.getTag().equals(id)) {
				return item;
			}
		}
		
		// Used when no test has a matching tag.
		return (Question)QuitData.questions.get(0);
	}
	
	/**
	 * Maps a score to a band, then to the string "test_<index>_result_<band>". Test 0 bands: under
	 * 8 is 0, 8 to 10 is 1, 11 and up is 2. Test 1: under 4, 4 to 6, 7 and up. Test 2: under 10,
	 * 10 to 17, 18 and up. Any other index has four bands: under 7, 7 to 11, 12 to 15, and 16 and
	 * up as 3. For example, index 1 with score 5 gives test_1_result_1.
	 */
	private String getResultText(int index, int score) {
		int number = 0;
		if(index == 0) {
			if(score < 11) {
				if(score < 8) {
					number = 0;
				} else {
					number = 1;
				}
			} else {
				number = 2;
			}
		} else if(index == 1) {
			if(score < 7) {
				if(score < 4) {
					number = 0;
				} else {
					number = 1;
				}
			} else {
				number = 2;
			}
		} else if(index == 2) {
			if(score < 18) {
				if(score < 10) {
					number = 0;
				} else {
					number = 1;
				}
			} else {
				number = 2;
			}
		} else {
			if(score < 16) {
				if(score < 12) {
					if(score < 7) {
						number = 0;
					} else {
						number = 1;
					}
				} else {
					number = 2;
				}
			} else {
				number = 3;
			}
		}
		return AppUtils.getStringByName(activity, "test_" + (index) + "_result_" + number);
	}
	
	private String questionLabel(int current, int total) {
		return getString(R.string.question) + " " + current + " " + getString(R.string.of) + " " + total;
	}
	
	@Override
	public void applyTheme(boolean force) {
		super.applyTheme(force);
		
		if(toolbar != null) {
			toolbar.setBackgroundColor(backgroundColor);
		}
		// dataCard and the inherited userCard both take cardColor. The result rows are redrawn
		// only when force is set.
		dataCard.setCardBackgroundColor(cardColor);
		
		userCard.setCardBackgroundColor(cardColor);
		
		if(force) {
			resultAdapter.refresh();
		}
	}
	
	@Override
	protected void updateViews() {
		indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getBigTextSize(activity));
		
		float smallSize = AppUtils.getSmallTextSizeC(activity);
		// likeCount and commentCount are inherited views and share the small text size.
		likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
		commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Builds a new QuestionFragment for each position from that TestQuestion's text and answer id.
	 * As a FragmentStatePagerAdapter, it can destroy pages that move off screen.
	 */
	private class SlidesAdapter extends FragmentStatePagerAdapter {
		List questions;
		
		SlidesAdapter(FragmentManager manager, List questions) {
			super(manager);
			this.questions = questions;
		}
		
		@Override
		public Fragment getItem(int position) {
			return QuestionFragment.newInstance(((TestQuestion)questions.get(position)).getText(activity), ((TestQuestion)questions.get(position)).getAnswerId());
		}
		
		@Override
		public int getCount() {
			return questions.size();
		}
	}
}
