/*
 * Collects smoking history and cigarette data in six input fields, saves every accepted edit at
 * once to the shared preferences, and opens a result screen built from the saved values. Each
 * field's NumberWatcher caps the input and writes it through a save method. The show methods read
 * values back through the matching get methods, so the preferences, not the views, hold the
 * current state. calculate either opens a dialog that focuses a missing required field or packs
 * the saved values into an Item for the result screen. Every preference key starts with postType,
 * so onCreate must set it before any get or save call.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.textfield.TextInputLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.Item;
import app.util.AppUtils;
import app.util.QuitData;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Each save method calls commit(), which writes synchronously, rather than apply(); this
 * annotation silences the lint warning about that.
 */
@SuppressLint("ApplySharedPref")
public class CalcHarmFragment extends PostFragment implements View.OnClickListener {

    private TextView tvExperience, tvPlus, tvValuta;
    private Button btnCalc;
    private EditText etYears, etMonths, etSigInDay, etPriceBundle, etSmola, etNicotine;
    private Toolbar toolbar;
    /**
     * Parallel to cards: onViewCreated fills cards[i] from cardIds[i], and applyTheme colors every
     * entry, so both arrays must keep the same length.
     */
    private int cardIds[] = {R.id.card_time, R.id.card_sig_in_day, R.id.card_price_bundle, R.id.card_smola, R.id.card_nicotine};
    private CardView cards[] = new CardView[cardIds.length];

    /**
     * Both handlers are cleared in onDestroyView, so a queued callback cannot run against
     * destroyed views.
     */
    private Handler handler = new Handler();
    private Handler delayHandler = new Handler();

    public static CalcHarmFragment newInstance() {
        return new CalcHarmFragment();
    }

    /**
     * Used after the user confirms a dialog: it clears old errors, puts the cursor at the end of
     * the existing text, and shows the keyboard 50 ms later through delayHandler.
     */
    private void focusAndSelect(EditText editText) {
        clearErrors();
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        delayHandler.postDelayed(this::showKeyboard, 50);
    }

    private void clearErrors() {
        etYears.setError(null);
        etMonths.setError(null);
        etSigInDay.setError(null);
        etPriceBundle.setError(null);
        etSmola.setError(null);
        etNicotine.setError(null);
    }

    /**
     * The show methods display a stored zero as an empty field. This matches NumberWatcher, which
     * saves an empty field as 0, so an unset value stays blank across visits.
     */
    private void showMonths() {
        int months = getMonth();
        etMonths.setText(months != 0 ? String.valueOf(months) : "");
    }

    private void showNicotine() {
        float nicotine = getNicotine();
        etNicotine.setText(nicotine != 0 ? String.valueOf(nicotine) : "");
    }

    private void showPrice() {
        float price = getPrice();
        etPriceBundle.setText(price != 0 ? String.valueOf(price) : "");
    }

    private void showSigInDay() {
        int sig = getSigInDay();
        etSigInDay.setText(sig != 0 ? String.valueOf(sig) : "");
    }

    private void showSmola() {
        int smola = getSmola();
        etSmola.setText(smola != 0 ? String.valueOf(smola) : "");
    }

    private void showYears() {
        int year = getYear();
        etYears.setText(year != 0 ? String.valueOf(year) : "");
    }

    /**
     * Keys are postType plus a fixed suffix; with postType "calc_harm" the month is stored under
     * "calc_harmmonth".
     */
    private void saveMonth(int month) {
        App.prefsEditor.putInt(postType.concat("month"), month).commit();
    }

    private void saveNicotine(float nicotine) {
        App.prefsEditor.putFloat(postType.concat("nicotin"), nicotine).commit();
    }

    private void savePrice(float price) {
        App.prefsEditor.putFloat(postType.concat("cenapachki"), price).commit();
    }

    private void saveSigInDay(int sigInDay) {
        App.prefsEditor.putInt(postType.concat("kolsigsutki"), sigInDay).commit();
    }

    private void saveSmola(int smola) {
        App.prefsEditor.putInt(postType.concat("smola"), smola).commit();
    }

    private void showValuta() {
        tvValuta.setText(AppUtils.getCurrencyName(activity, getValuta()));
    }

    private void saveValuta(int valuta) {
        App.prefsEditor.putInt(postType.concat("valuta"), valuta).commit();
    }

    private void saveYear(int years) {
        App.prefsEditor.putInt(postType.concat("year"), years).commit();
    }

    /**
     * what == 2 shows the experience message and any other value shows the per-day message. The
     * positive button passes the same what on to onExperienceChoice.
     */
    private void showExperienceDialog(int what) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(getString(what == 2 ? R.string.experience_not_set : R.string.cig_in_day_not_set))
                .positiveText(R.string.set)
                .negativeText(R.string.close)
                .onPositive((dialog, action) -> onExperienceChoice(what, dialog, action))
                .show();
    }

    /**
     * The start date is now minus the saved years and months. For example, 2 years and 3 months
     * moves the calendar back 27 months, and that instant in milliseconds goes into the Item with
     * the other saved values.
     */
    private void showResult() {
        AppUtils.hideKeyboard(activity);
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.YEAR, -getYear());
        calendar.add(Calendar.MONTH, -getMonth());
        activity.openFragment(QuitData.Screen.FRAGMENT_CALC_HARM_RESULT, true, new Item("calc_harm_of_smoking_result", calendar.getTimeInMillis(), getSigInDay(), getPrice(), getValuta(), getNicotine(), getSmola()));
    }

    /**
     * Years and months both zero gives 2, otherwise a zero per-day count gives 3. Price, tar and
     * nicotine may stay zero and still reach showResult.
     */
    private void calculate() {
        int what;
        if (getYear() == 0 && getMonth() == 0) {
            what = 2;
        }
        else if (getSigInDay() == 0) {
            what = 3;
        }
        else {
            showResult();
            return;
        }
        showExperienceDialog(what);
    }

    /**
     * The price cap depends on the currency index, so a currency change can leave the stored price
     * above the new cap. In that case it is lowered to the cap before being shown again. showPrice
     * then fires the price watcher, which saves the same value.
     */
    private void clampPrice() {
        int defaultPrice = QuitData.defaultValues[getValuta()];
        float price = getPrice();
        if (price > defaultPrice) {
            savePrice(defaultPrice);
        }
        showPrice();
    }

    /**
     * Lists currency names for indexes 0 to 5 and preselects the stored index. The index the user
     * picks becomes the stored currency value.
     */
    private void showValutaDialog() {
        clearErrors();
        new MaterialDialog.Builder(activity)
                .title(R.string.valuta)
                .theme(Theme.DARK)
                .items(new CharSequence[]{AppUtils.getCurrencyName(activity, 0), AppUtils.getCurrencyName(activity, 1), AppUtils.getCurrencyName(activity, 2), AppUtils.getCurrencyName(activity, 3), AppUtils.getCurrencyName(activity, 4), AppUtils.getCurrencyName(activity, 5)})
                .itemsCallbackSingleChoice(getValuta(), (dialog, view, which, text) -> onValutaSelected(dialog, view, which, text))
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .show();
    }

    private int getMonth() {
        return App.preferences.getInt(this.postType.concat("month"), 0);
    }

    private float getNicotine() {
        return App.preferences.getFloat(this.postType.concat("nicotin"), 0f);
    }

    private float getPrice() {
        return App.preferences.getFloat(this.postType.concat("cenapachki"), 0f);
    }

    private int getSigInDay() {
        return App.preferences.getInt(this.postType.concat("kolsigsutki"), 0);
    }

    private int getSmola() {
        return App.preferences.getInt(this.postType.concat("smola"), 0);
    }

    /**
     * With nothing stored, the default is index 4 when R.string.lang is "en" and index 0
     * otherwise.
     */
    private int getValuta() {
        return App.preferences.getInt(this.postType.concat("valuta"), getString(R.string.lang).equals("en") ? 4 : 0);
    }

    private int getYear() {
        return App.preferences.getInt(this.postType.concat("year"), 0);
    }

    /**
     * Replaces whatever the activity's app bar holds with a fresh toolbar. The navigation arrow
     * sends the user back through the activity's back handling.
     */
    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View toolbarChild = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = (Toolbar) toolbarChild.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::goBack);
        activity.setTitle(R.string.calc_harm);
    }

    /**
     * Only codes 2 and 3 map to a field; any other code returns without moving focus.
     */
    private void onExperienceChoice(int what, MaterialDialog dialog, DialogAction action) {
        EditText editText = null;
        if (what == 2) editText = etYears;
        else if (what == 3) editText = etSigInDay;
        if (editText == null) return;
        focusAndSelect(editText);
    }

    /**
     * Saves the chosen index, updates the label and re-clamps the price against the new currency's
     * cap.
     */
    private boolean onValutaSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        saveValuta(which);
        showValuta();
        clampPrice();
        return true;
    }

    private void goBack(View view) {
        activity.onBackPressed();
    }

    /**
     * Attached only to the nicotine field, so the keyboard's Done key there runs the same check as
     * the button. Other actions return false and get the default handling.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculate();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(activity);
    }

    /**
     * The toolbar's done action starts the same calculation as the button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            calculate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delayHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * All sizes come from AppUtils in pixels, hence COMPLEX_UNIT_PX. The fields use the comment
     * sizes, and likeCount and commentCount use the small comment size.
     */
    @Override
    protected void updateViews() {
        float bigTextSize = AppUtils.getBigTextSize(activity);
        float middleTextSize = AppUtils.getMiddleTextSize(activity);
        tvExperience.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        tvPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        tvValuta.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        btnCalc.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        float middleTextSizeComment = AppUtils.getMiddleTextSizeC(activity);
        etYears.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        etMonths.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        etSigInDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        etPriceBundle.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        etSmola.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        etNicotine.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSizeComment);
        float smallTextSizeComment = AppUtils.getSmallTextSizeC(activity);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSizeComment);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSizeComment);
    }

    /**
     * Needs cards and btnCalc to be found first, as onViewCreated does before calling it. toolbar
     * stays null until setupToolbar has run.
     */
    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        for (int i = 0; i < cardIds.length; i++) {
            cards[i].setCardBackgroundColor(cardColor);
        }
        btnCalc.setTextColor(titleColor);
        btnCalc.setCompoundDrawablesWithIntrinsicBounds(AppUtils.tintDrawable(activity, R.drawable.ic_done1, titleColor), null, null, null);
        userCard.setCardBackgroundColor(cardColor);
    }

    /**
     * Order matters: the stored values are shown before any NumberWatcher is attached, so filling
     * the fields does not write back to the preferences. setupToolbar runs before applyTheme, so
     * the toolbar is colored too.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < cardIds.length; i++) {
            cards[i] = (CardView) view.findViewById(cardIds[i]);
        }
        etYears = (EditText) view.findViewById(R.id.et_years);
        etMonths = (EditText) view.findViewById(R.id.et_months);
        etSigInDay = (EditText) view.findViewById(R.id.et_sig_in_day);
        etPriceBundle = (EditText) view.findViewById(R.id.et_price_bundle);
        etSmola = (EditText) view.findViewById(R.id.et_smola);
        etNicotine = (EditText) view.findViewById(R.id.et_nicotine);

        tvExperience = (TextView) view.findViewById(R.id.tv_experience);
        tvPlus = (TextView) view.findViewById(R.id.tv_plus);
        tvValuta = (TextView) view.findViewById(R.id.tv_valuta);
        btnCalc = (Button) view.findViewById(R.id.btn_calc);

        showYears();
        showMonths();
        showSigInDay();
        showPrice();
        showValuta();
        showSmola();
        showNicotine();

        ((TextInputLayout) view.findViewById(R.id.text_input_sig_in_day)).setHint(getString(R.string.cig_in_day) + ", " + getString(R.string.piece_short));
        ((TextInputLayout) view.findViewById(R.id.text_input_smola)).setHint(getString(R.string.tar_content) + ", " + getString(R.string.mg_in_cig));
        ((TextInputLayout) view.findViewById(R.id.text_input_nicotine)).setHint(getString(R.string.nicotine_content) + ", " + getString(R.string.mg_in_cig));

        // From here on every text change, including setText from clampPrice, passes through the
        // watcher and may be capped or saved.
        etYears.addTextChangedListener(new NumberWatcher(etYears));
        etMonths.addTextChangedListener(new NumberWatcher(etMonths));
        etSigInDay.addTextChangedListener(new NumberWatcher(etSigInDay));
        etPriceBundle.addTextChangedListener(new NumberWatcher(etPriceBundle));
        etSmola.addTextChangedListener(new NumberWatcher(etSmola));
        etNicotine.addTextChangedListener(new NumberWatcher(etNicotine));
        etYears.setOnClickListener(this);
        etMonths.setOnClickListener(this);
        etSigInDay.setOnClickListener(this);
        etPriceBundle.setOnClickListener(this);
        etSmola.setOnClickListener(this);
        etNicotine.setOnClickListener(this);
        tvValuta.setOnClickListener(this);
        btnCalc.setOnClickListener(this);
        etNicotine.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorAction(textView, actionId, keyEvent));

        setupToolbar();
        bindViews(view);
        loadLikes();
        applyTheme(false);
    }

    /**
     * Tapping any field clears all error marks left by the caps, and tapping the currency label
     * opens the currency picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calc: calculate(); break;
            case R.id.et_years:
            case R.id.et_months:
            case R.id.et_sig_in_day:
            case R.id.et_price_bundle:
            case R.id.et_smola:
            case R.id.et_nicotine: clearErrors(); break;
            case R.id.tv_valuta: showValutaDialog(); break;
        }
    }

    /**
     * postType is set here because every get and save method builds its preference key from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.postId = "calcs";
        this.postType = "calc_harm";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * setHasOptionsMenu makes onCreateOptionsMenu run, which adds the done action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_calc_harm_of_smoking, container, false);
    }

    // Caps each field at its maximum and stores valid input in the preferences
    private class NumberWatcher implements TextWatcher {

        /**
         * The watched field; its view id picks the cap and the save method.
         */
        EditText edit;

        NumberWatcher(EditText edit) {
            this.edit = edit;
        }

        /**
         * Caps are years 50, months 12, per day 100, price from QuitData.defaultValues at the
         * current currency, tar 24, and 1.3 for any other field, which is nicotine. Typing 60 in
         * years sets "50" with the error "no more 50". That setText fires this method again, and
         * since 50 is not above 50 it is saved. A lone "." becomes "0.", which fires again, parses
         * to 0 and is saved.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int id = edit.getId();
            float max;
            if (id == R.id.et_years) max = 50;
            else if (id == R.id.et_months) max = 12;
            else if (id == R.id.et_sig_in_day) max = 100;
            else if (id == R.id.et_price_bundle) max = QuitData.defaultValues[getValuta()];
            else if (id == R.id.et_smola) max = 24;
            else max = 1.3f;
            if (s.toString().equals(".")) {
                edit.setText("0.");
                edit.setSelection(edit.getText().toString().length());
            }
            else if (!s.toString().isEmpty() && Float.parseFloat(s.toString()) > max) {
                String maxAsString;
                // Integer fields show the cap as a whole number ("50", not "50.0"); price and
                // nicotine keep the float form, such as "1.3".
                if (id == R.id.et_years || id == R.id.et_months || id == R.id.et_sig_in_day || id == R.id.et_smola) maxAsString = String.valueOf((int) max);
                else maxAsString = String.valueOf(max);
                edit.setText(maxAsString);
                edit.setSelection(maxAsString.length());
                edit.setError(getString(R.string.no_more) + " " + maxAsString);
            }
            else {
                // An emptied field is saved as 0, which the show methods turn back into a blank
                // field.
                String text = s.toString().isEmpty() ? "0" : s.toString();
                switch (id) {
                    case R.id.et_years: saveYear(Integer.parseInt(text)); break;
                    case R.id.et_months: saveMonth(Integer.parseInt(text)); break;
                    case R.id.et_price_bundle: savePrice(Float.parseFloat(text)); break;
                    case R.id.et_smola: saveSmola(Integer.parseInt(text)); break;
                    case R.id.et_sig_in_day: saveSigInDay(Integer.parseInt(text)); break;
                    case R.id.et_nicotine: saveNicotine(Float.parseFloat(text)); break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}
