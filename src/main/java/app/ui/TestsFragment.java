/*
 * Shows four cards, one for each of the first four entries of QuitData.questions; tapping a card
 * opens the test screen for that question's tag. onViewCreated binds the cards and texts right
 * away, but the toolbar setup and theming are posted to run 600 ms later through a handler.
 * onPause removes that pending post. updateViews reapplies the large text size to the four labels.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import app.model.Item;
import app.model.Question;
import app.util.AppUtils;
import app.util.QuitData;

public class TestsFragment extends ThemedFragment {

  private Toolbar toolbar;

  /**
   * cardIds, textIds, cardViews, textViews and QuitData.questions are indexed in parallel, so
   * index i pairs one card, its label and one question.
   */
  private int[] cardIds = new int[] {
      R.id.card_1,
      R.id.card_2,
      R.id.card_3,
      R.id.card_4
  };

  private int[] textIds = new int[] {
      R.id.tv_1,
      R.id.tv_2,
      R.id.tv_3,
      R.id.tv_4
  };

  private CardView[] cardViews = new CardView[cardIds.length];
  private TextView[] textViews = new TextView[textIds.length];

  private Handler handler = new Handler();

  private void setupToolbar() {
    activity.appBar.removeAllViews();
    activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
    View v = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
    toolbar = v.findViewById(R.id.toolbar);
    activity.setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
    toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
    toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    activity.setTitle(getString(R.string.tests));
  }

  private void onBackClicked(View v) {
    activity.onBackPressed();
  }

  private void openTest(Question question, View v) {
    activity.openFragment(QuitData.Screen.FRAGMENT_TEST, true, new Item(question.getTag()));
  }

  private void setupUi() {
    setupToolbar();
    applyTheme(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Drops the delayed setupUi, so it cannot rebuild the activity's app bar after this fragment
    // has been paused.
    handler.removeCallbacksAndMessages(null);
  }

  public static TestsFragment newInstance() {
    return new TestsFragment();
  }

  @Override
  protected void updateViews() {
    float textSize = AppUtils.getBigTextSize(activity);
    for (int i = 0; i < textIds.length; i++) {
      textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
  }

  /**
   * When initColors is false, as in the call from setupUi, only the toolbar is recoloured. The
   * cards keep the colour set in onViewCreated.
   */
  @Override
  public void applyTheme(boolean initColors) {
    super.applyTheme(initColors);

    if (toolbar != null)
      toolbar.setBackgroundColor(backgroundColor);

    if (!initColors)
      return;

    for (int i = 0; i < cardIds.length; i++) {
      cardViews[i].setCardBackgroundColor(cardColor);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Colours are loaded first because the loop below reads cardColor before applyTheme has run.
    loadColors();

    float textSize = AppUtils.getBigTextSize(activity);
    for (int i = 0; i < cardIds.length; i++) {
      // QuitData.questions must hold at least four entries of type Question, since one is read per
      // card.
      Question question = (Question) QuitData.questions.get(i);
      cardViews[i] = view.findViewById(cardIds[i]);
      cardViews[i].setCardBackgroundColor(cardColor);
      cardViews[i].setOnClickListener(v -> openTest(question, v));
      textViews[i] = view.findViewById(textIds[i]);
      textViews[i].setText(question.getTitle(activity));
      textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // setupToolbar is posted with a 600 ms delay rather than called inline; onPause cancels the
    // post if it has not yet run.
    handler.postDelayed(() -> setupUi(), 600);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tests, container, false);
    return view;
  }
}
