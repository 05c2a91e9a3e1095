/*
 * Collects the inputs for a savings calculator: the last smoke date, cigarettes per day, pack
 * price, currency, tar and nicotine. Each value is stored in App.preferences under a key made from
 * postType plus a fixed suffix, and is read back from there on every use. Saved values fill the
 * fields first, and then NumberTextWatcher caps and saves each edit. calculate checks the date and
 * the cigarettes per day, then either opens a dialog that leads to the missing input or opens the
 * result screen with all stored values.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.model.Item;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.textfield.TextInputLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Every save calls commit(), which writes synchronously, rather than apply(); the annotation
 * silences the lint warning about that.
 */
@SuppressLint("ApplySharedPref")
public class ProfitNotSmokingFragment extends PostFragment implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * The order is parallel to cardViews, and index 0 must stay the date card, because only
     * cardViews[0] gets the click listener that opens the date picker.
     */
    private int[] cardIds = new int[] {
            R.id.card_date, R.id.card_sig_in_day, R.id.card_price_bundle, R.id.card_smola, R.id.card_nicotine
    };

    /**
     * Filled in onViewCreated; applyTheme walks every slot, so it must not run before the lookup
     * loop.
     */
    private CardView[] cardViews = new CardView[cardIds.length];

    private TextView dateView;
    private TextView lastSmokeDateView;
    private EditText priceEdit;
    private EditText smolaEdit;
    private EditText nicotineEdit;
    private EditText cigsPerDayEdit;
    private TextView valutaView;
    private Button calcButton;

    private Handler uiHandler = new Handler();
    /**
     * Runs the delayed keyboard show; onDestroyView clears it so the runnable cannot fire after
     * the views are gone.
     */
    private Handler delayHandler = new Handler();


    public static ProfitNotSmokingFragment newInstance() {
        return new ProfitNotSmokingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // postType is the prefix of every preference key, so it must be set before onViewCreated
        // reads any value; for example, the tar key is "profit_not_smoking" + "smola".
        postId = "calcs";
        postType = "profit_not_smoking";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the toolbar has no done action.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_calc_profit_not_smoking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();

        for (int i=0; i<cardIds.length; i++) {
            cardViews[i] = view.findViewById(cardIds[i]);
        }

        lastSmokeDateView = view.findViewById(R.id.tv_date_last_smoke);
        dateView = view.findViewById(R.id.tv_date);
        cigsPerDayEdit = view.findViewById(R.id.et_sig_in_day);
        priceEdit = view.findViewById(R.id.et_price_bundle);
        smolaEdit = view.findViewById(R.id.et_smola);
        nicotineEdit = view.findViewById(R.id.et_nicotine);
        valutaView = view.findViewById(R.id.tv_valuta);
        calcButton = view.findViewById(R.id.btn_calc);

        // The fields are filled before the text watchers are attached, so restoring saved text
        // does not run the cap-and-save logic.
        updateDateLabel();
        updateCigsPerDayField();
        updatePriceField();
        updateValutaLabel();
        updateSmolaField();
        updateNicotineField();

        TextInputLayout til = view.findViewById(R.id.text_input_sig_in_day);
        til.setHint(getString(R.string.cig_in_day) + ", " + getString(R.string.piece_short));
        til = view.findViewById(R.id.text_input_smola);
        til.setHint(getString(R.string.tar_content) + ", " + getString(R.string.mg_in_cig));
        til = view.findViewById(R.id.text_input_nicotine);
        til.setHint(getString(R.string.nicotine_content) + ", " + getString(R.string.mg_in_cig));

        cigsPerDayEdit.addTextChangedListener(new NumberTextWatcher(cigsPerDayEdit));
        priceEdit.addTextChangedListener(new NumberTextWatcher(priceEdit));
        smolaEdit.addTextChangedListener(new NumberTextWatcher(smolaEdit));
        nicotineEdit.addTextChangedListener(new NumberTextWatcher(nicotineEdit));

        cigsPerDayEdit.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        smolaEdit.setOnClickListener(this);
        nicotineEdit.setOnClickListener(this);
        valutaView.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        cardViews[0].setOnClickListener(this);

        // The keyboard's done action on the last field runs the same calculation as the button;
        // returning true consumes the action.
        nicotineEdit.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                calculate();
                return true;
            }
            return false;
        });

        bindViews(view);
        loadLikes();

        // Runs last because it colours cardViews and calcButton, which are only found above.
        applyTheme(false);
    }

    /**
     * Puts the cursor after the existing text and shows the keyboard after 50 ms, once the focus
     * request has taken effect.
     */
    private void focusAndSelect(EditText editText) {
        clearErrors();
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        delayHandler.postDelayed(this::showKeyboard, 50);
    }

    /**
     * Caps the entered value per field and stores it; larger values are replaced by the limit.
     */
    private class NumberTextWatcher implements TextWatcher {

        EditText editText;

        NumberTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit is chosen by view id, and any id not matched falls to the nicotine limit
            // of 1.3; the price limit follows the currently stored currency.
            int id = editText.getId();
            float limit;
            if (id == R.id.et_sig_in_day) {
                limit = 100;
            } else if (id == R.id.et_price_bundle) {
                limit = QuitData.defaultValues[getValuta()];
            } else if (id == R.id.et_smola) {
                limit = 24;
            } else {
                limit = 1.3f;
            }
            // setText re-enters afterTextChanged with "0.", which parses as 0 and is saved by the
            // last branch.
            if (s.toString().equals(".")) {
                editText.setText("0.");
                editText.setSelection(editText.getText().toString().length());
            } else if (!s.toString().isEmpty() && Float.parseFloat(s.toString()) > limit) {
                String limitStr;
                // Integer fields print the limit without a fraction, because the save branch
                // parses them with Integer.parseInt, which rejects text such as "100.0".
                if (id == R.id.et_sig_in_day || id == R.id.et_smola) {
                    limitStr = String.valueOf((int) limit);
                } else {
                    limitStr = String.valueOf(limit);
                }
                editText.setText(limitStr);
                editText.setSelection(limitStr.length());
                editText.setError(getString(R.string.no_more) + " " + limitStr);
            } else {
                String str = s.toString();
                // Clearing a field stores 0, and the update*Field methods show 0 as an empty
                // field, so a cleared field stays empty when reloaded.
                if (s.toString().isEmpty()) {
                    str = "0";
                }
                switch (id) {
                    case R.id.et_sig_in_day:
                        saveCigsPerDay(Integer.parseInt(str));
                        break;
                    case R.id.et_price_bundle:
                        savePricePerBundle(Float.parseFloat(str));
                        break;
                    case R.id.et_smola:
                        saveSmola(Integer.parseInt(str));
                        break;
                    case R.id.et_nicotine:
                        saveNicotine(Float.parseFloat(str));
                        break;
                }
            }
        }
    }

    /**
     * GregorianCalendar starts at the current moment, and set changes only the date, so the stored
     * millis keep the time of day at which the date was picked. The month is zero-based, as
     * DatePicker delivers it.
     */
    private void saveLastSmokeDate(int year, int month, int dayOfMonth) {
        Calendar c = new GregorianCalendar();
        c.set(year, month, dayOfMonth);

        App.prefsEditor.putLong(postType.concat("time_last_smoke"), c.getTimeInMillis()).commit();
    }

    private void clearErrors() {
        cigsPerDayEdit.setError(null);
        priceEdit.setError(null);
        smolaEdit.setError(null);
        nicotineEdit.setError(null);
    }

    /**
     * A stored 0 is shown as empty text so the field hint stays visible.
     */
    private void updateNicotineField() {
        float val = getNicotine();
        nicotineEdit.setText((val != 0) ? String.valueOf(val) : "");
    }

    private void updatePriceField() {
        float val = getPricePerBundle();
        priceEdit.setText((val != 0) ? String.valueOf(val) : "");
    }

    private void updateCigsPerDayField() {
        int val = getCigsPerDay();
        cigsPerDayEdit.setText((val != 0) ? String.valueOf(val) : "");
    }

    private void updateSmolaField() {
        int val = getSmola();
        smolaEdit.setText((val != 0) ? String.valueOf(val) : "");
    }

    /**
     * Each save method shares its key suffix with the matching getter; if only one side changes,
     * the getter falls back to its default of 0.
     */
    private void saveNicotine(float val) {
        App.prefsEditor.putFloat(postType.concat("nicotin"), val).commit();
    }

    private void savePricePerBundle(float val) {
        App.prefsEditor.putFloat(postType.concat("cenapachki"), val).commit();
    }

    private void saveCigsPerDay(int val) {
        App.prefsEditor.putInt(postType.concat("kolsigsutki"), val).commit();
    }

    private void saveSmola(int val) {
        App.prefsEditor.putInt(postType.concat("smola"), val).commit();
    }

    private void updateDateLabel() {
        int[] date = readLastSmokeDate();
        // Renders the date as day.month.year with two-digit day and month, adding 1 to the
        // zero-based Calendar month; day 5 with month index 2 shows as 05.03 followed by the year.
        dateView.setText(!(date[0] == -1 || date[1] == -1 || date[2] == -1) ? String.format(Locale.getDefault(), "%02d", date[2]) + "." + String.format(Locale.getDefault(), "%02d", date[1]+1) + "." + date[0] : getString(R.string.not_set));
    }

    private void updateValutaLabel() {
        valutaView.setText(AppUtils.getCurrencyName(activity, getValuta()));
    }

    private void saveValuta(int val) {
        App.prefsEditor.putInt(postType.concat("valuta"), val).commit();
    }

    /**
     * Only the date and the cigarettes per day are required; price, tar and nicotine may be 0 and
     * the result screen still opens. The date is checked first, so with both missing only the date
     * dialog appears.
     */
    private void calculate() {
        clearErrors();
        int[] date = readLastSmokeDate();
        if (date[0] != -1 && date[1] != -1 && date[2] != -1) {
            if (getCigsPerDay() == 0) {
                showValidationDialog(3);
            } else {
                openProfitResult();
            }
        } else {
            showValidationDialog(0);
        }
    }

    // opt 0: date missing, otherwise cigarettes per day missing
    private void showValidationDialog(int opt) {
        // The Set button passes opt back to onValidationDialogResult, which acts only on 0 and 3;
        // any other value shows the cigarettes text, but Set does nothing.
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content((opt == 0) ? getString(R.string.date_not_set) : getString(R.string.cig_in_day_not_set))
                .positiveText(R.string.set)
                .negativeText(R.string.close)
                .onPositive((dialog, which) -> onValidationDialogResult(opt, dialog, which))
                .show();
    }

    /**
     * Hides the keyboard before switching screens, and passes the raw stored timestamp rather than
     * the split date fields.
     */
    private void openProfitResult() {
        AppUtils.hideKeyboard(activity);
        long lastSmoke = App.preferences.getLong(postType.concat("time_last_smoke"), -1);
        activity.openFragment(QuitData.Screen.FRAGMENT_CALC_PROFIT_RESULT, true,
                new Item("calc_profit_not_smoking_result", lastSmoke, getCigsPerDay(), getPricePerBundle(), getValuta(), getNicotine(), getSmola()));
    }

    /**
     * After a currency change, a price above that currency's limit is stored as the limit.
     * updatePriceField then always rewrites the text, which runs the watcher and saves the shown
     * value again.
     */
    private void clampPriceToLimit() {
        int maxPrice = QuitData.defaultValues[getValuta()];
        float priceBundle = getPricePerBundle();
        if (priceBundle > maxPrice) {
            savePricePerBundle(maxPrice);
        }
        updatePriceField();
    }

    /**
     * Opens on the stored date, or on today when none is stored. Dates range from the epoch to
     * now, so a future day cannot be picked.
     */
    private void showDatePicker() {
        clearErrors();
        int[] lastSmoke = readLastSmokeDate();
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth)
                -> onDatePicked(view, year, monthOfYear, dayOfMonth),
                ((lastSmoke[0] == -1) ? c.get(Calendar.YEAR) : lastSmoke[0]),
                ((lastSmoke[1] == -1) ? c.get(Calendar.MONTH) : lastSmoke[1]),
                ((lastSmoke[2] == -1) ? c.get(Calendar.DAY_OF_MONTH) : lastSmoke[2]));

        datePickerDialog.getDatePicker().setMinDate(0);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void showValutaPicker() {
        clearErrors();
        // Offers currency indices 0 to 5; the chosen index becomes the stored currency, which
        // getValuta returns and the price limit lookup uses.
        CharSequence[] arr = new CharSequence[] {
                AppUtils.getCurrencyName(activity, 0),
                AppUtils.getCurrencyName(activity, 1),
                AppUtils.getCurrencyName(activity, 2),
                AppUtils.getCurrencyName(activity, 3),
                AppUtils.getCurrencyName(activity, 4),
                AppUtils.getCurrencyName(activity, 5)
        };

        // Preselects the stored currency; the chosen index is handled by onValutaPicked.
        new MaterialDialog.Builder(activity)
                .title(R.string.valuta)
                .theme(Theme.DARK)
                .items(arr)
                .itemsCallbackSingleChoice(getValuta(), (dialog, v, which, text) -> onValutaPicked(dialog, v, which, text))
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .show();
    }

    // Returns {year, month, day} of the last smoke, or -1 values if not set
    private int[] readLastSmokeDate() {
        // -1 in every slot marks "not set"; getLong returns -1 when the key is absent, and the
        // three slots are either all set or all -1.
        int date[] = new int[] {-1, -1, -1};
        long dateLong = App.preferences.getLong(postType.concat("time_last_smoke"), -1);
        if (dateLong != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(dateLong);
            date[0] = c.get(Calendar.YEAR);
            date[1] = c.get(Calendar.MONTH);
            date[2] = c.get(Calendar.DAY_OF_MONTH);
        }
        return date;
    }

    private float getNicotine() {
        return App.preferences.getFloat(postType.concat("nicotin"), 0);
    }

    private float getPricePerBundle() {
        return App.preferences.getFloat(postType.concat("cenapachki"), 0);
    }

    private int getCigsPerDay() {
        return App.preferences.getInt(postType.concat("kolsigsutki"), 0);
    }

    private int getSmola() {
        return App.preferences.getInt(postType.concat("smola"), 0);
    }

    // Currency index; English locale defaults to index 4
    private int getValuta() {
        return App.preferences.getInt(postType.concat("valuta"), getString(R.string.lang).equals("en") ? 4 : 0);
    }

    private void setupToolbar() {
        // Replaces whatever the app bar held. inflate with a root attaches the layout and returns
        // that root, so the toolbar is found by searching the app bar.
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View toolbarWrapper = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = toolbarWrapper.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        activity.setTitle(R.string.calc_profit);
    }

    /**
     * opt 0 reopens the date picker; opt 3 moves focus to the cigarettes-per-day field.
     */
    private void onValidationDialogResult(int opt, MaterialDialog dialog, DialogAction which) {
        switch (opt) {
            case 0:
                showDatePicker();
                break;
            case 3:
                focusAndSelect(cigsPerDayEdit);
                break;
        }
    }

    private void onDatePicked(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        saveLastSmokeDate(year, monthOfYear, dayOfMonth);
        updateDateLabel();
    }

    /**
     * The currency is saved before clampPriceToLimit runs, because the clamp reads the limit
     * through getValuta.
     */
    private boolean onValutaPicked(MaterialDialog dialog, View v, int which, CharSequence text) {
        saveValuta(which);
        updateValutaLabel();
        clampPriceToLimit();
        return true;
    }

    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done action runs the calculation, and the item is still passed on to super.
        if (item.getItemId() == R.id.action_done) {
            calculate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending posts so the delayed keyboard show cannot run against a destroyed view.
        delayHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
        // Sizes are in pixels from AppUtils; the input fields use the separate C-variant middle
        // size, and likeCount and commentCount use the small size.
        float textSizeBig = AppUtils.getBigTextSize(activity);
        float textSizeMid = AppUtils.getMiddleTextSize(activity);
        lastSmokeDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig);
        valutaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);
        calcButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig);

        textSizeMid = AppUtils.getMiddleTextSizeC(activity);
        cigsPerDayEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);
        priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);
        smolaEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);
        nicotineEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMid);

        float textSizeSmall = AppUtils.getSmallTextSizeC(activity);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);

        // Guards a call made before setupToolbar has assigned the toolbar.
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }

        for (int i = 0; i< cardIds.length; i++) {
            cardViews[i].setCardBackgroundColor(cardColor);
        }

        calcButton.setTextColor(titleColor);
        Drawable d = AppUtils.tintDrawable(activity, R.drawable.ic_done1, titleColor);
        calcButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        userCard.setCardBackgroundColor(cardColor);
    }

    @Override
    public void onClick(View v) {
        // Taps on the input fields only clear the error markers set by the watcher; field focus is
        // left to the system.
        switch (v.getId()) {
            case R.id.card_date:
                showDatePicker();
                break;
            case R.id.tv_valuta:
                showValutaPicker();
                break;
            case R.id.btn_calc:
                calculate();
                break;
            case R.id.et_sig_in_day:
            case R.id.et_price_bundle:
            case R.id.et_smola:
            case R.id.et_nicotine:
                clearErrors();
                break;
        }
    }
}
