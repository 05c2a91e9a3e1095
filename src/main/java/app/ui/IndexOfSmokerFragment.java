/*
 * A smoking pack-year calculator screen, built on PostFragment, which supplies the likes, comments
 * and theme colours. Years, months and cigarettes per day live in shared preferences under keys
 * prefixed with postType, so a value is saved on each edit and reloaded when the view is rebuilt.
 * Submitting checks that the inputs are set, fills the results list and flips the card from the
 * input form to the results RecyclerView. Submitting again flips it back. The result list and its
 * scroll position are kept in the saved instance state.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.CalcAdapter;
import app.model.ResultItem;
import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.textfield.TextInputLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("ApplySharedPref")
public class IndexOfSmokerFragment extends PostFragment implements View.OnClickListener{

    /**
     * Layout ids of the input cards, in the same order as cardViews. bindFormViews fills cardViews
     * from these ids, and applyTheme needs that to have run first.
     */
    private int cardIds[] = {R.id.card_time, R.id.card_sig_in_day};
    private CardView cardViews[] = new CardView[cardIds.length];

    private EditText yearsField;
    private EditText monthsField;
    private EditText cigsField;
    private TextView experienceText;
    private TextView plusText;
    private Button calcButton;

    private Menu optionsMenu;
    private CalcAdapter resultAdapter;
    /**
     * Delays showing the keyboard after a field is focused. onPause clears it, along with
     * uiHandler, so a pending call cannot run after the fragment is paused.
     */
    private Handler keyboardHandler = new Handler();
    private Handler uiHandler = new Handler();
    private ScrollView dataScroll;
    private RecyclerView rcvResult;
    private Toolbar toolbar;
    private ArrayList<ResultItem> results = new ArrayList<>();
    /**
     * True while the results list is the visible face of the card. calculateResult and
     * flipResultView use it to pick the flip direction, and onViewCreated uses it to pick the
     * initial visibility and alpha.
     */
    public boolean resultViewShown = false;

    /**
     * Uses commit rather than apply, so the write is finished before returning. Each keystroke
     * that passes the range check writes here.
     */
    private void saveYear(int year){
        App.prefsEditor.putInt(postType.concat("year"), year).commit();
    }
    /**
     * error 2 means the experience is missing and any other value means cigarettes per day is
     * missing. The positive button hands the same code to focusMissingField, which jumps to the
     * matching field.
     */
    private void showMissingDialog(int error){
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(getString(error == 2 ? R.string.experience_not_set : R.string.cig_in_day_not_set))
                .positiveText(R.string.set)
                .negativeText(R.string.close)
                .onPositive((dialog, which) -> focusMissingField(error, dialog, which))
                .show();
    }

    private void submitCalculation() {
        clearErrors();
        int error = 0;
        // Experience counts as missing only when both years and months are zero, so 0 years 6
        // months passes. The cigarette count is checked only after experience passes, so the
        // dialog reports one problem at a time.
        if (getYear() == 0 && getMonth() == 0) error = 2;
        else if (getCigsPerDay() == 0) error = 3; else {
            calculateResult();
            return;
        }

        showMissingDialog(error);
    }

    public void flipResultView(){
        clearErrors();
        // A large camera distance keeps the rotation in the flip animators from looking stretched.
        // Both faces get the same distance so they rotate alike.
        final float scale = AppUtils.dpToPx(activity, 7500);
        rcvResult.setCameraDistance(scale);
        dataScroll.setCameraDistance(scale);

        AnimatorSet set_out;
        final AnimatorSet set_in;

        if (resultViewShown){
            //если результат на текущий момент отображается
            resultViewShown = false;
            set_in  = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.in_animation_forward_y);
            set_in.setTarget(dataScroll);
            set_out = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.out_animation_forward_y);
            set_out.setTarget(rcvResult);
            set_out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The form must become visible as the flip starts, or the incoming face would
                    // animate while still GONE.
                    dataScroll.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {}
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        } else {
            resultViewShown = true;
            set_in  = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.in_animation_back_y);
            set_in.setTarget(rcvResult);
            set_out = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.out_animation_back_y);
            set_out.setTarget(dataScroll);
            set_out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The form is removed only after its out-animation ends, so it stays on screen
                    // while it rotates away.
                    dataScroll.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }

        // Both sets start together, so the outgoing and incoming faces rotate at the same time.
        set_out.start();
        set_in.start();
    }

    /**
     * Clamps each field to its maximum and saves the value once it is in range. The field id picks
     * the limit: years 50, months 12, and anything else, which here means cigarettes per day, 100.
     */
    private class NumberInputWatcher implements TextWatcher {

        EditText editText;

        NumberInputWatcher(EditText atv) {
            editText = atv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {

            float max;
            int id = editText.getId();
            if (id == R.id.et_years) max = 50;
            else if (id == R.id.et_months) max = 12;
            else max = 100;

            // A lone "." becomes "0." and the cursor moves to the end.
            if (s.toString().equals(".")) {
                editText.setText("0.");
                editText.setSelection(editText.getText().toString().length());
            } else if (!s.toString().isEmpty() && Float.parseFloat(s.toString()) > max) {
                // Writing the capped text runs afterTextChanged again. On that pass the value is
                // no longer above the maximum, so the else branch saves it. For example, typing 60
                // into years shows 50 with a "no more 50" error and stores 50.
                String m = String.valueOf((int)max);
                editText.setText(m);
                editText.setSelection(m.length());
                editText.setError(getString(R.string.no_more) + " " + m);
            } else {
                // A field cleared by the user is stored as 0, which submitCalculation treats as
                // unset.
                String v = s.toString().isEmpty() ? "0" : s.toString();
                if (id == R.id.et_years) saveYear(Integer.parseInt(v));
                else if (id == R.id.et_months) saveMonth(Integer.parseInt(v));
                else if (id == R.id.et_sig_in_day) saveCigsPerDay(Integer.parseInt(v));
            }
        }
    }

    private int getMonth() {
        // Each getter returns 0 when the key was never written, and 0 is read as "not entered"
        // throughout.
        return App.preferences.getInt(postType.concat("month"), 0);
    }
    private int getCigsPerDay() {
        return App.preferences.getInt(postType.concat("kolsigsutki"), 0);
    }
    private int getYear() {
        return App.preferences.getInt(postType.concat("year"), 0);
    }

    private void setupToolbar(){
        // Replaces whatever the previous screen put into the shared app bar with this screen's
        // toolbar, then sets the height, back arrow and title.
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        toolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar)
                .findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        activity.setTitle(R.string.calc_index);
    }
    private void bindFormViews(View v) {
        for (int i = 0; i < cardIds.length; i++) cardViews[i] = v.findViewById(cardIds[i]);

        experienceText = (TextView) v.findViewById(R.id.tv_experience);
        plusText = (TextView) v.findViewById(R.id.tv_plus);
        dataScroll = (ScrollView) v.findViewById(R.id.sv_data);
        rcvResult = (RecyclerView) v.findViewById(R.id.rcv_result);
        yearsField = (EditText) v.findViewById(R.id.et_years);
        monthsField = (EditText) v.findViewById(R.id.et_months);
        cigsField = (EditText) v.findViewById(R.id.et_sig_in_day);
        calcButton = (Button) v.findViewById(R.id.btn_calc);

        // The stored values are filled in before the watchers are attached below, so loading them
        // does not write them back to preferences.
        showYear();
        showMonth();
        showCigsPerDay();

        TextInputLayout c = (TextInputLayout) v.findViewById(R.id.text_input_sig_in_day);
        c.setHint(getString(R.string.cig_in_day) + ", " + getString(R.string.piece_short));
        yearsField.addTextChangedListener(new NumberInputWatcher(yearsField));
        monthsField.addTextChangedListener(new NumberInputWatcher(monthsField));
        cigsField.addTextChangedListener(new NumberInputWatcher(cigsField));
        yearsField.setOnClickListener(this);
        monthsField.setOnClickListener(this);
        cigsField.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        // Only the cigarettes field, the last input, submits when the keyboard's Done action is
        // pressed.
        cigsField.setOnEditorActionListener(this::onDoneAction);
        rcvResult.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The which code comes from submitCalculation: 2 focuses years and 3 focuses cigarettes. Any
     * other value does nothing. dialog and action are not used.
     */
    private void focusMissingField(int which, MaterialDialog dialog, DialogAction action) {
        EditText tofocus;
        switch (which) {
            case 2: {
                tofocus = yearsField;
                break;
            }
            case 3: {
                tofocus = cigsField;
                break;
            }
            default: return;
        }
        focusField(tofocus);
    }
    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    private boolean onDoneAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCalculation();
            // Returning true consumes the Done action. Other editor actions return false and get
            // the default handling.
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(activity);
    }

    public static IndexOfSmokerFragment newInstance() {
        return new IndexOfSmokerFragment();
    }

    private void focusField(EditText editText) {
        clearErrors();
        editText.requestFocus();
        // Moves the cursor to the end of the existing text. The keyboard is shown 50 ms later
        // through keyboardHandler, after focus has settled.
        editText.setSelection(editText.getText().toString().length());
        keyboardHandler.postDelayed(this::showKeyboard, 50);
    }

    private void clearErrors() {
        yearsField.setError(null);
        monthsField.setError(null);
        cigsField.setError(null);
    }

    private void showMonth() {
        int month = getMonth();
        // Zero is shown as an empty field rather than "0", and showYear and showCigsPerDay do the
        // same.
        monthsField.setText(month != 0 ? String.valueOf(month) : "");
    }

    private void showCigsPerDay() {
        int cigsPerDay = getCigsPerDay();
        cigsField.setText(cigsPerDay != 0 ? String.valueOf(cigsPerDay) : "");
    }

    private void showYear() {
        int year = getYear();
        yearsField.setText(year != 0 ? String.valueOf(year) : "");
    }

    private void saveMonth(int month) {
        App.prefsEditor.putInt(postType.concat("month"), month).commit();
    }

    private void saveCigsPerDay(int cigsPerDay) {
        App.prefsEditor.putInt(postType.concat("kolsigsutki"), cigsPerDay).commit();
    }

    private void setDoneVisible(boolean b) {
        // optionsMenu is set in onCreateOptionsMenu, so this must run after the menu has been
        // created.
        optionsMenu.findItem(R.id.action_done).setVisible(b);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Done menu item runs the same checks as the calculate button, and the item is still
        // passed on to super.
        if (item.getItemId() == R.id.action_done) submitCalculation();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboardHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle o) {
        super.onSaveInstanceState(o);
        // Saves the current result rows and the scroll position. onViewCreated reads both back
        // when a bundle is given.
        o.putParcelableArrayList("array_list_results", results);
        Parcelable listState = rcvResult.getLayoutManager().onSaveInstanceState();
        o.putParcelable("list_state", listState);
    }

    @Override
    protected void updateViews() {
        float textSize = AppUtils.getBigTextSize(activity);
        experienceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getMiddleTextSize(activity));
        plusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        calcButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = AppUtils.getMiddleTextSizeC(activity);
        yearsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        monthsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cigsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = AppUtils.getSmallTextSizeC(activity);
        // likeCount and commentCount are inherited fields and are bound by bindViews.
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void applyTheme(boolean resetAdapter) {
        super.applyTheme(resetAdapter);
        // toolbar is only set once setupToolbar has run, hence the null check. The card, button
        // and user-card colours also assume the views are already bound.
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        for (int i = 0; i < cardIds.length; i++) cardViews[i].setCardBackgroundColor(cardColor);
        calcButton.setTextColor(titleColor);
        Drawable d = AppUtils.tintDrawable(activity, R.drawable.ic_done1, titleColor);
        calcButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        userCard.setCardBackgroundColor(cardColor);
        // Only refresh the results when the caller asks for it, since the adapter may have been
        // built with these colours already.
        if (resetAdapter) resultAdapter.refresh();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle b) {
        super.onViewCreated(v, b);
        // setupToolbar, bindFormViews and bindViews must all come before applyTheme. The
        // preference reads inside bindFormViews rely on postType from onCreate.
        setupToolbar();
        bindFormViews(v);
        bindViews(v);
        loadLikes();
        if (b != null) {
            // The restored list replaces the field before the adapter below is built on it.
            results = b.getParcelableArrayList("array_list_results");
            Parcelable listState = b.getParcelable("list_state");
            if (listState != null) rcvResult.getLayoutManager().onRestoreInstanceState(listState);
        }
        // Shows the correct face right away, with no animation, from the current resultViewShown
        // value.
        if (resultViewShown) {
            dataScroll.setVisibility(View.GONE);
            dataScroll.setAlpha(0f);
            rcvResult.setAlpha(1f);
        } else {
            dataScroll.setVisibility(View.VISIBLE);
            dataScroll.setAlpha(1f);
            rcvResult.setAlpha(0f);
        }
        resultAdapter = new CalcAdapter(activity, results);
        rcvResult.setAdapter(resultAdapter);
        // false is passed because the adapter was just built. applyTheme also needs the views
        // bound above, so this call has to stay after bindFormViews.
        applyTheme(false);
    }

    public void calculateResult() {
        // If the results are not shown yet, compute them and flip to the list. Otherwise just
        // restore the title and Done item, and flip back to the form.
        if (!resultViewShown){
            clearErrors();
            AppUtils.hideKeyboard(activity);
            results.clear();
            // Experience in years, with months as a fraction. For example, 10 years and 6 months
            // gives 10.5.
            float age = (float)getYear() + (float)getMonth() / 12;
            // Pack-years are years smoked times packs per day, taking 20 cigarettes as one pack.
            // For example, 10.5 years at 20 a day gives 10.5, and 10.5 years at 10 a day gives
            // 5.25.
            float pi = age * getCigsPerDay() / 20;
            // Bands are checked from the highest down: 15 or more, 10 or more, 7.5 or more, 3.5 or
            // more, then everything below. So 10.5 selects the second text and 5.25 selects the
            // fourth.
            String res = getString(pi >= 15 ? R.string.hobl_result_1 : pi >= 10 ? R.string.hobl_result_2 :
                            pi >= 7.50 ? R.string.hobl_result_3 : pi >= 3.50 ? R.string.hobl_result_4 : R.string.hobl_result_5);
            // "##.#" keeps at most one decimal place, so 10.5 prints as "10.5" and 12.0 prints as
            // "12".
            results.add(new ResultItem(0, getString(R.string.you_index) + ":", new DecimalFormat("##.#").format(pi) + " " + getString(R.string.pack_year)));
            results.add(new ResultItem(0, getString(R.string.you_result) + ":", res));
            results.add(new ResultItem(1, "", getString(R.string.test_disclaimer)));
            resultAdapter.refresh();
            activity.setTitle(getString(R.string.result));
            // Hides the Done item while the results face is up, and calculateResult shows it again
            // on the way back.
            setDoneVisible(false);
        } else {
            activity.setTitle(getString(R.string.calc_index));
            setDoneVisible(true);
        }
        flipResultView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_sig_in_day:
            case R.id.et_months:
            case R.id.et_years: {
                // Tapping an input clears every field's error hint, including any left by the
                // range clamp.
                clearErrors();
                break;
            }
            case R.id.btn_calc: {
                submitCalculation();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        // These ids key the preference entries for this screen and are read by the parent class.
        // They are set before any view code uses them.
        postId = "calcs";
        postType = "index_of_smoker";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.menu_action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu runs and inflates the Done action.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_calc_index_of_smoker, container, false);
    }
}
