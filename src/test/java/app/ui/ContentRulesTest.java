/*
 * Robolectric tests of the content screens that need no server: the harm, profit and smoker-index
 * calculators and the two tests. start() launches one MainActivity per test. open() shows a
 * fragment with an Item, idles, and returns the fragment's view. The tests then type into its
 * fields, click calculate, and read result rows through values(). Some calculator inputs are
 * written to prefs before the screen is opened. Refusals are checked with assertDialog, which
 * either accepts or dismisses the latest dialog.
 */
package app.ui;

import static drarono.nekuru.ContentJobsTest.answer;
import static drarono.nekuru.ContentJobsTest.click;
import static drarono.nekuru.ContentJobsTest.row;
import static drarono.nekuru.ContentJobsTest.shown;
import static drarono.nekuru.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.model.Item;
import app.util.QuitData.Screen;
import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;
import testutil.Launch;

/** The rules the content screens' results rest on: calculator figures, caps and refusals, bands, test scoring. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    @After
    public void stop() {
        Launch.stop();
    }
    /**
     * Set anew in start() for each test and used by every helper below.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Registers Picasso's content provider, which Picasso uses to get its context when a
        // screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Launch.settings(10, 20, 150);
        main = Launch.main();
    }

    private View open(Screen screen, String name) {
        main.openFragment(screen, true, new Item(name));
        // The idle gives the fragment time to show, so shown(main) returns the new one and not the
        // screen before it.
        Launch.idle(1500);
        return shown(main).getView();
    }

    /**
     * Returns one entry per adapter position. A row without the given view gets null, so indexes
     * still match positions.
     */
    private String[] values(RecyclerView rv, int id) {
        String[] values = new String[rv.getAdapter().getItemCount()];
        for (int i = 0; i < values.length; i++) {
            TextView v = row(rv, i).findViewById(id);
            values[i] = v == null ? null : v.getText().toString();
        }
        return values;
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Checks the text of the latest dialog, then accepts or dismisses it. The idle lets what
     * follows, such as a focus change or a date picker, happen before the next assertion.
     */
    private void assertDialog(int content, boolean accept) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(content), dialog.getContentView().getText().toString());
        if (accept) dialog.getActionButton(DialogAction.POSITIVE).performClick();
        else dialog.dismiss();
        Launch.idle(100);
    }

    @Test
    public void harmShowsTheSmokersFiguresWithoutEmptyCardsAndProfitTheQuittersWithTheClock() {
        // The harm inputs are 2 years, 10 a day and nicotine 1. The profit inputs are 20 a day,
        // price 150, currency 0, tar 10 and nicotine 0.8.
        App.prefsEditor.putInt("calc_harmyear", 2).putInt("calc_harmkolsigsutki", 10).putFloat("calc_harmnicotin", 1f)
                .putInt("profit_not_smokingkolsigsutki", 20).putFloat("profit_not_smokingcenapachki", 150)
                .putInt("profit_not_smokingvaluta", 0).putInt("profit_not_smokingsmola", 10)
                .putFloat("profit_not_smokingnicotin", 0.8f).commit();
        click(open(Screen.FRAGMENT_CALC_HARM, ""), R.id.btn_calc, 1500);
        RecyclerView rv = shown(main).getView().findViewById(R.id.rcv);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -2);
        // Counts the real days in the two calendar years back, so a leap day makes it 731 instead
        // of 730.
        int days = Math.round((System.currentTimeMillis() - start.getTimeInMillis()) / 86400000f);
        String[] harm = values(rv, R.id.tv_value);
        // No price and no tar: no money or tar card.
        assertEquals(5, harm.length);
        assertEquals(days + " days", harm[0]);
        assertEquals(String.format("%,d cigarettes", days * 10), harm[1]);
        // Nicotine is days times 10 cigarettes times 1 mg. For example, 730 days give 7,300 mg,
        // shown as 7.3 g, which equals days/100.
        assertEquals(days / 100f + " g", harm[2]);
        assertEquals(main.getString(R.string.title_use_nicotin), text(row(rv, 2), R.id.tv_title));

        View form = open(Screen.FRAGMENT_CALC_PROFIT, "");
        // The last-smoke time is written after the form opens and before calculating, so the
        // result counts from exactly ten days ago.
        App.prefsEditor.putLong("profit_not_smokingtime_last_smoke", System.currentTimeMillis() - 10 * 86400000L).commit();
        click(form, R.id.btn_calc, 1500);
        rv = shown(main).getView().findViewById(R.id.rcv);
        String[] profit = values(rv, R.id.tv_value);
        // Only the seconds digit is left open, because a few seconds may pass before the timer row
        // is read.
        assertTrue(profit[0], profit[0].startsWith("10 days 00:00:0"));
        assertEquals(main.getString(R.string.title_not_smoke_time), text(row(rv, 0), R.id.tv_title));
        assertEquals("200 cigarettes", profit[1]);
        // 200 cigarettes give 1,500, which is ten times the price of 150.
        assertEquals("1,500 RUB", profit[2]);
        // 200 cigarettes times 10 mg of tar is 2,000 mg, shown as 2 g. Nicotine is 200 times 0.8,
        // or 160 mg.
        assertEquals("2 g", profit[3]);
        assertEquals("160 mg", profit[4]);
        // 16:40 is 1,000 minutes, or 200 times 5. One day 12:40 is 2,200 minutes, or 200 times 11.
        assertEquals("0 days 16:40:00", profit[5]);
        assertEquals("1 day 12:40:00", profit[6]);
    }

    @Test
    public void calculatorInputsOverTheirCapsAreCutAndMissingOnesRefused() {
        View form = open(Screen.FRAGMENT_CALC_HARM, "");
        // On an empty form the years check comes first, and accepting its dialog moves focus to
        // the years field.
        click(form, R.id.btn_calc, 100);
        assertDialog(R.string.experience_not_set, true);
        assertTrue(form.findViewById(R.id.et_years).hasFocus());
        // Each field cuts its input to a cap: 51 years becomes 50, tar 30 becomes 24, nicotine 2
        // becomes 1.3, and a lone "." becomes "0.".
        type(form, R.id.et_years, "51");
        type(form, R.id.et_smola, "30");
        type(form, R.id.et_nicotine, "2");
        type(form, R.id.et_price_bundle, ".");
        assertEquals("50", text(form, R.id.et_years));
        assertEquals("24", text(form, R.id.et_smola));
        assertEquals("1.3", text(form, R.id.et_nicotine));
        assertEquals("0.", text(form, R.id.et_price_bundle));
        assertEquals(main.getString(R.string.no_more) + " 1.3", ((EditText) form.findViewById(R.id.et_nicotine)).getError().toString());
        // The years are now set, so the next refusal is for the missing cigarettes per day.
        click(form, R.id.btn_calc, 100);
        assertDialog(R.string.cig_in_day_not_set, false);

        // The price cap follows the currency (dollar by default in English), and a new currency cuts a stored price.
        type(form, R.id.et_price_bundle, "150");
        // Under the default currency the price is cut to 100.0.
        assertEquals("100.0", text(form, R.id.et_price_bundle));
        click(form, R.id.tv_valuta, 100);
        MaterialDialog currency = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Currency index 0 takes a price of 2,500, and it is stored in the pref as typed.
        currency.setSelectedIndex(0);
        currency.getActionButton(DialogAction.POSITIVE).performClick();
        type(form, R.id.et_price_bundle, "2500");
        assertEquals(2500f, App.preferences.getFloat("calc_harmcenapachki", 0), 0);
        click(form, R.id.tv_valuta, 100);
        currency = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Changing to currency index 2 cuts the stored 2,500 to 100, both in the field and in the
        // pref.
        currency.setSelectedIndex(2);
        currency.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("100.0", text(form, R.id.et_price_bundle));
        assertEquals(100f, App.preferences.getFloat("calc_harmcenapachki", 0), 0);

        form = open(Screen.FRAGMENT_CALC_PROFIT, "");
        assertEquals(main.getString(R.string.not_set), text(form, R.id.tv_date));
        click(form, R.id.btn_calc, 100);
        // Accepting the missing-date dialog opens a date picker, so the latest dialog is now a
        // DatePickerDialog.
        assertDialog(R.string.date_not_set, true);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, Calendar.JANUARY, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle(100);
        // The chosen date is shown as day.month.year with zero padding.
        assertEquals("05.01.2020", text(form, R.id.tv_date));
        click(form, R.id.btn_calc, 100);
        assertDialog(R.string.cig_in_day_not_set, false);

        form = open(Screen.FRAGMENT_CALC_INDEX, "");
        // The index form refuses to calculate on years alone and also needs cigarettes per day.
        type(form, R.id.et_years, "5");
        click(form, R.id.btn_calc, 100);
        assertDialog(R.string.cig_in_day_not_set, false);
    }

    @Test
    public void indexOfSmokerCountsPackYearsAndPicksTheRiskBand() {
        View form = open(Screen.FRAGMENT_CALC_INDEX, "");
        // Columns are years, months, cigarettes a day, expected pack-years and band number.
        // Pack-years is (years + months/12) × a day / 20, to one decimal. For example, 14 years 11
        // months at 20 a day gives 14.9, and 10.5 years at 7 a day gives 3.7. 15 and 14.9 fall in
        // different bands.
        String[][] cases = {{"15", "0", "20", "15", "1"}, {"14", "11", "20", "14.9", "2"}, {"10", "0", "20", "10", "2"},
                {"7", "6", "20", "7.5", "3"}, {"10", "6", "7", "3.7", "4"}, {"3", "5", "20", "3.4", "5"}};
        for (String[] c : cases) {
            type(form, R.id.et_years, c[0]);
            type(form, R.id.et_months, c[1]);
            type(form, R.id.et_sig_in_day, c[2]);
            click(form, R.id.btn_calc, 1000);
            String[] rows = values(form.findViewById(R.id.rcv_result), R.id.tv_value);
            assertEquals(c[3] + " " + main.getString(R.string.pack_year), rows[0]);
            // The expected band text is looked up by name from "hobl_result_" plus the band
            // number.
            assertEquals(c[3], main.getString(main.getResources().getIdentifier("hobl_result_" + c[4], "string", main.getPackageName())), rows[1]);
            main.onBackPressed();
            Launch.idle(1000);
        }
    }

    /**
     * Opens the test with this tag and answers it with the given option indexes in order. It
     * returns the values of the result rows.
     */
    private String[] takeTest(String tag, int... options) {
        View test = open(Screen.FRAGMENT_TEST, tag);
        for (int option : options) answer(shown(main), option);
        return values(test.findViewById(R.id.rcv_result), R.id.tv_value);
    }

    @Test
    public void testScoresAreSummedAndBandedAndTestZeroTakesItsStrongestMotive() {
        // Test 1 bands: under 4, 4 to 6, 7 and more.
        int[][] answers = {{3, 1, 1, 2, 0, 1}, {3, 1, 1, 3, 0, 1}, {2, 0, 1, 3, 0, 1}, {2, 0, 0, 3, 0, 1}};
        // Each answer set is made to total one side of a band edge: 3, then 4 and 6 at the two
        // ends of the middle band, then 7.
        int[] sums = {3, 4, 6, 7};
        int[] bands = {R.string.test_1_result_0, R.string.test_1_result_1, R.string.test_1_result_1, R.string.test_1_result_2};
        for (int i = 0; i < sums.length; i++) {
            String[] rows = takeTest("do_you_have_addiction", answers[i]);
            assertEquals(sums[i] + " points", rows[0]);
            assertEquals(main.getString(bands[i]), rows[1]);
        }
        // Test 0: motive i sums answers i, i+6 and i+12; the highest wins, a tie keeps the first.
        String[] rows = takeTest("why_do_you_smoke", 4, 4, 4, 0, 4, 4, 4, 4, 4, 0, 4, 4, 4, 4, 4, 4, 4, 4);
        assertEquals("26 points", rows[0]);
        assertEquals(main.getString(R.string.test_0_result__4), rows[1]);
        assertEquals(main.getString(R.string.test_0_result_2), rows[2]);
        assertEquals(main.getString(R.string.test_0_result_type_4), rows[3]);
        // This set lowers answers 1, 4, 10 and 16 instead. A different motive leads, which changes
        // rows 1 and 2 and the advice row 4.
        rows = takeTest("why_do_you_smoke", 4, 0, 4, 4, 2, 4, 4, 4, 4, 4, 3, 4, 4, 4, 4, 4, 3, 4);
        assertEquals(main.getString(R.string.test_0_result__2), rows[1]);
        assertEquals(main.getString(R.string.test_0_result_0), rows[2]);
        assertEquals(main.getString(R.string.test_0_result_council_2), rows[4]);
    }
}
