/*
 * Robolectric tests that drive MainActivity the way a user would. Each test finds a main screen
 * tile by its title, taps it, and checks the fragment now in frame_content. The expected values
 * come from main.dbHelper or are computed from the inputs the test typed. The public static
 * helpers shown, row, text and click are imported by GalleryLikesTest, so changing their
 * signatures or idle times affects both classes. Sharing is checked by unwrapping the chooser
 * intent the app starts. Every test relies on start having registered PicassoProvider and launched
 * the activity through Launch.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.List;

import app.model.MenuItem2;
import app.model.MotivationItem;
import app.ui.AssistanceFragment;
import app.ui.CalcHarmFragment;
import app.ui.ItemListFragment;
import app.ui.MotivationFragment;
import app.ui.ResultFragment;
import app.ui.SickFragment;
import app.ui.TestFragment;
import app.util.AppUtils;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Each content job as a user runs it: launcher, main screen tile, the screen, its result on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentJobsTest {

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the next test's Launch.main starts from
        // a stopped app.
        Launch.stop();
    }
    /**
     * Activity of the current test; the restore test replaces it with the instance Launch.restore
     * returns, so helpers take it as a parameter or read this field afresh.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Robolectric creates no manifest providers: Picasso gets its context as its provider would.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Applied before Launch.main so the activity reads these settings when it starts.
        Launch.settings(10, 20, 150);
        main = Launch.main();
    }

    public static Fragment shown(MainActivity main) {
        // Returns null when no fragment is in frame_content; callers assert its type after each
        // navigation and idle.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    public static View row(RecyclerView rv, int position) {
        // A RecyclerView only binds holders for laid-out positions, so the row is scrolled in
        // first and the looper idled for the layout pass.
        rv.scrollToPosition(position);
        Launch.idle(100);
        // Returns null for a position that is not laid out, so a position past the adapter's end
        // fails here with a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View v, int id) {
        // EditText extends TextView, so this also reads form fields, as the calculator test does
        // after going back.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void click(View v, int id, long idle) {
        v.findViewById(id).performClick();
        // The idle lets the click's fragment transaction or async load finish; tests pass 0 where
        // the result, such as a started share intent, is there at once.
        Launch.idle(idle);
    }

    /** Taps the main screen's tile titled title and returns the screen it opens. */
    private View tile(int title) {
        // Compares against main.getString, so tiles are matched in the app's current language, not
        // by a hard-coded English title.
        RecyclerView rv = shown(main).getView().findViewById(R.id.rcv);
        // No end condition: a missing title ends in row's NullPointerException once the index
        // passes the last tile.
        for (int i = 0; ; i++) {
            View v = row(rv, i);
            if (text(v, R.id.tv_title).equals(main.getString(title))) {
                // 1500 ms covers the fragment transaction before the new screen's view is read.
                click(v, R.id.card, 1500);
                return shown(main).getView();
            }
        }
    }

    private String shared() {
        // getNextStartedActivity takes the activity off Robolectric's queue, so each share must be
        // read exactly once and in order.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The app starts a chooser; the ACTION_SEND intent it wraps in EXTRA_INTENT carries the
        // shared text in EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sickGroupOpensToItsDiseasesAndADiseaseShowsItsTextInTheAppLanguage() throws Exception {
        // Started before the tile is tapped, because the disease screen loads its header image
        // from the server.
        Server server = Backend.start();
        RecyclerView rv = tile(R.string.sicks).findViewById(R.id.rcv);
        assertTrue(shown(main) instanceof ItemListFragment);
        // Group count taken before expanding, so the assertion below can attribute the extra rows
        // to the first group.
        int groups = rv.getAdapter().getItemCount();
        // Tapping the first group expands it in place: its diseases are inserted right after it,
        // so the first disease lands at position 1.
        click(row(rv, 0), R.id.card, 500);
        List<MenuItem2> sicks = main.dbHelper.getSicksByGroup(1, "en");
        // For example, 5 groups and 3 diseases in group 1 give 8 rows.
        assertEquals(groups + sicks.size(), rv.getAdapter().getItemCount());
        assertEquals(sicks.get(0).title, text(row(rv, 1), R.id.tv_title));

        click(row(rv, 1), R.id.card, 1500);
        assertTrue(shown(main) instanceof SickFragment);
        // The expected text is read from the same database the app uses, in "en", so the test does
        // not hard-code article content.
        String article = main.dbHelper.getSickDetail(String.valueOf(sicks.get(0).id), "en").getText();
        assertEquals(article, text(shown(main).getView(), R.id.tv_sick));
        // The header lives in the activity's app bar, not in the fragment's view.
        ImageView header = main.appBar.findViewById(R.id.iv_header);
        // The server's header image (320 px wide), not the error icon.
        Backend.await(() -> header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 320);
        // The share action sends the article body itself, which shared() reads from the chooser.
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals(article, shared());
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp-xhdpi")
    public void motivationCardListsItsTextsSharesOneAndKeepsItsScrollPosition() {
        // The 240dp-high qualifier on this test makes the facts list taller than the screen, so
        // scrolling really moves the first visible row.
        click(tile(R.string.motivation), R.id.card_2, 1500);
        assertTrue(shown(main) instanceof MotivationFragment);
        RecyclerView rv = shown(main).getView().findViewById(R.id.rcv);
        // card_2 opens the list backed by the "facts" text items.
        List<MotivationItem> facts = main.dbHelper.getTextItems("facts", "en");
        assertEquals(facts.size(), rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals(facts.get(0).text, text(first, R.id.tv_title));
        // Idle 0 is enough: the share intent is queued synchronously by the click.
        click(first, R.id.iv_share, 0);
        assertEquals(facts.get(0).text, shared());

        // Scrolling to the last row pushes the first visible position above 0, which the restore
        // check needs.
        row(rv, facts.size() - 1);
        int position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(position > 0);
        // Leaving and reopening the list must bring back the same first visible row, which the app
        // also stores under "facts:position".
        main.onBackPressed();
        Launch.idle(1000);
        click(shown(main).getView(), R.id.card_2, 1500);
        rv = shown(main).getView().findViewById(R.id.rcv);
        assertEquals(position, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(position, App.preferences.getInt("facts:position", -1));
    }

    @Test
    public void harmCalculatorCapsItsInputsKeepsThemAndShowsTheHarmOfTheYearsSmoked() {
        click(tile(R.string.calcs), R.id.card_1, 1500);
        assertTrue(shown(main) instanceof CalcHarmFragment);
        View form = shown(main).getView();
        EditText months = form.findViewById(R.id.et_months);
        // 60 is over the months limit, so the field is rewritten to 12 and given an error.
        months.setText("60");
        assertEquals("12", months.getText().toString());
        assertNotNull(months.getError());
        ((EditText) form.findViewById(R.id.et_years)).setText("4");
        ((EditText) form.findViewById(R.id.et_sig_in_day)).setText("30");
        ((EditText) form.findViewById(R.id.et_price_bundle)).setText("5");
        ((EditText) form.findViewById(R.id.et_smola)).setText("10");
        ((EditText) form.findViewById(R.id.et_nicotine)).setText("0.8");
        // Inputs: 4 years and the capped 12 months, 30 a day, 5 per bundle, 10 tar, 0.8 nicotine.
        click(form, R.id.btn_calc, 1500);

        assertTrue(shown(main) instanceof ResultFragment);
        RecyclerView rv = shown(main).getView().findViewById(R.id.rcv);
        // The result list has 7 rows; rows 1, 2, 5 and 6 are checked below.
        assertEquals(7, rv.getAdapter().getItemCount());
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -4);
        start.add(Calendar.MONTH, -12);
        // Smoking start is now minus 4 years and 12 months, so days is 5 years of days rounded to
        // a whole number, 1826 when the span holds one leap day.
        int days = Math.round((System.currentTimeMillis() - start.getTimeInMillis()) / 86400000f);
        assertEquals(main.getString(R.string.title_smoke_cigarettes), text(row(rv, 1), R.id.tv_title));
        // Cigarettes smoked are days × 30 at 0 decimals, followed by a unit, hence startsWith with
        // a trailing space.
        assertTrue(text(row(rv, 1), R.id.tv_value).startsWith(AppUtils.formatNumber(days * 30, 0) + " "));
        // 7.5 a day is 30 cigarettes × 5 per bundle / 20; for 1826 days that is 13695.00 plus the
        // dollar string.
        assertEquals(AppUtils.formatNumber(days * 7.5, 2) + " " + main.getString(R.string.dollar), text(row(rv, 2), R.id.tv_value));
        // Time lost, 5 and 11 minutes a cigarette, to the second (5 years at 30 a day is past float's precision).
        for (int row = 5, minutes = 5; row <= 6; row++, minutes = 11) {
            // Whole minutes in a long; for 1826 days at 5 minutes, 273900 minutes give hour 4565 %
            // 24 = 5 and minute 0, so the value must end in 05:00:00.
            long total = (long) days * 30 * minutes;
            assertTrue(text(row(rv, row), R.id.tv_value).endsWith(String.format("%02d:%02d:00", total / 60 % 24, total % 60)));
        }

        // Back from the result must restore the form with the values as kept, including the capped
        // months.
        main.onBackPressed();
        Launch.idle(1000);
        form = shown(main).getView();
        assertEquals("12", text(form, R.id.et_months));
        assertEquals("0.8", text(form, R.id.et_nicotine));
    }

    @Test
    public void testAnsweredToTheEndShowsScoreDegreeTypeAndAdvice() {
        click(tile(R.string.tests), R.id.card_1, 1500);
        TestFragment test = (TestFragment) shown(main);
        // Next without a chosen answer must not advance the pager.
        click(test.getView(), R.id.next, 100);
        assertEquals(0, ((ViewPager) test.getView().findViewById(R.id.pager_slides)).getCurrentItem());
        for (int i = 0; i < 18; i++) {
            // Eighteen questions, each answered with its first option.
            answer(test, 0);
        }
        RecyclerView rv = test.getView().findViewById(R.id.rcv_result);
        // Six result rows; rows 0 to 4 hold score, degree, another result line, type and advice.
        assertEquals(6, rv.getAdapter().getItemCount());
        // The score is 90 followed by the word at index 1 of amount_balls.
        assertEquals("90 " + main.getResources().getStringArray(R.array.amount_balls)[1], text(row(rv, 0), R.id.tv_value));
        assertEquals(main.getString(R.string.test_0_result__1), text(row(rv, 1), R.id.tv_value));
        assertEquals(main.getString(R.string.test_0_result_2), text(row(rv, 2), R.id.tv_value));
        assertEquals(main.getString(R.string.test_0_result_type_1), text(row(rv, 3), R.id.tv_value));
        assertEquals(main.getString(R.string.test_0_result_council_1), text(row(rv, 4), R.id.tv_value));
    }

    private static ViewPager pager(Fragment test) {
        return test.getView().findViewById(R.id.pager_slides);
    }

    private static String score(Fragment test) {
        RecyclerView rv = test.getView().findViewById(R.id.rcv_result);
        // An empty result list means the test has not been scored yet; "" lets tests assert that
        // without a missing-row failure.
        return rv.getAdapter().getItemCount() == 0 ? "" : text(row(rv, 0), R.id.tv_value);
    }

    @Test
    public void testKeepsOneAnswerPerQuestionWhenTheUserSwipesBackOrSkipsAhead() {
        // Same expected score as a straight run: one answer kept per question.
        String points = "90 " + main.getResources().getStringArray(R.array.amount_balls)[1];
        click(tile(R.string.tests), R.id.card_1, 1500);
        Fragment test = shown(main);
        // Three answers leave the pager on index 3.
        for (int i = 0; i < 3; i++) answer(test, 0);
        // Back to question 2 and on again: its answer is replaced, not added.
        pager(test).setCurrentItem(1);
        // Lets the pager settle before the visible page is looked up.
        Launch.idle(500);
        // Starts at 1 because the pager is on index 1; 17 answers reach the end of 18 questions.
        for (int i = 1; i < 18; i++) answer(test, 0);
        assertEquals(points, score(test));

        main.onBackPressed();
        Launch.idle(1000);
        // Reopening the tile starts a fresh test with no answers.
        click(shown(main).getView(), R.id.card_1, 1500);
        test = shown(main);
        // Question 1 swiped past: the last question sends the user back to it instead of scoring.
        pager(test).setCurrentItem(1);
        Launch.idle(500);
        for (int i = 1; i < 18; i++) answer(test, 0);
        // With question 1 unanswered, the last next returns to index 0 and shows no result.
        assertEquals(0, pager(test).getCurrentItem());
        assertEquals("", score(test));
        // Answering all 18 from index 0 fills question 1 and replaces the rest, giving the full
        // score.
        for (int i = 0; i < 18; i++) answer(test, 0);
        assertEquals(points, score(test));
    }

    @Test
    public void testKeepsItsAnswersAndItsResultWhenTheActivityIsRestored() {
        String points = "90 " + main.getResources().getStringArray(R.array.amount_balls)[1];
        click(tile(R.string.tests), R.id.card_1, 1500);
        // Five answers leave the pager on index 5, which must survive recreation.
        for (int i = 0; i < 5; i++) answer(shown(main), 0);
        // The old activity is gone after restore, so main and the fragment are fetched again.
        main = Launch.restore();
        Fragment test = shown(main);
        assertEquals(5, pager(test).getCurrentItem());
        // Finishes the remaining 13 questions on the restored test.
        for (int i = 5; i < 18; i++) answer(test, 0);
        assertEquals(points, score(test));

        main = Launch.restore();
        test = shown(main);
        // After scoring and a second restore the question area stays hidden and the score is kept.
        assertEquals(View.GONE, test.getView().findViewById(R.id.frame_data).getVisibility());
        assertEquals(points, score(test));
    }

    /** Picks option on the test's current page and taps next. */
    public static void answer(Fragment test, int option) {
        // The pager keeps neighbouring pages as child fragments; only the current one has its
        // user-visible hint set, so only it gets the click.
        for (Fragment page : test.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                ((RadioGroup) page.getView().findViewById(R.id.rb_group)).getChildAt(option).performClick();
            }
        }
        // Idle 500 lets the pager move, or the result appear, before the next answer.
        click(test.getView(), R.id.next, 500);
    }

    @Test
    public void wayToQuitMethodsExpandOneAtATimeAndCollapse() {
        RecyclerView rv = tile(R.string.assistance).findViewById(R.id.rcv);
        assertTrue(shown(main) instanceof AssistanceFragment);
        // One row for each of the 18 quitting methods.
        assertEquals(18, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        // Collapsed rows have a zero-height expandlayout.
        assertEquals(0, first.findViewById(R.id.expandlayout).getHeight());
        click(first, R.id.card, 500);
        assertTrue(first.findViewById(R.id.expandlayout).getHeight() > 0);
        // The expanded text is item 2 of the way_quit_0 string array.
        assertEquals(AppUtils.getStringArrayByName(main, "way_quit_0")[2], text(first, R.id.tv_info));
        View second = row(rv, 1);
        click(second, R.id.card, 500);
        // Row 0 is fetched again, because scrolling to row 1 may have rebound its holder.
        assertEquals(0, row(rv, 0).findViewById(R.id.expandlayout).getHeight());
        assertTrue(second.findViewById(R.id.expandlayout).getHeight() > 0);
        click(second, R.id.card, 500);
        // Tapping an expanded row again collapses it.
        assertEquals(0, second.findViewById(R.id.expandlayout).getHeight());
    }
}
