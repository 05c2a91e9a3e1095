/*
 * Exercises target creation, editing and removal, the reset flow with its stored reasons, and the
 * calendar that marks smoke-free days. Dialogs are read with dialog() after the looper drains, and
 * rows are reached after forcing a layout. Buttons that react to touch events rather than clicks
 * are driven with raw MotionEvents. Calendar day cells are found by walking the calendar's view
 * tree, and their state is read from the resource id of each cell's icon. Figures assume the quit
 * ten days back at 20 a day unless a test stores its own quit date.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vrgsoft.calendar.VRCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Disruption;
import app.util.AppUtils;
import database.ResetStore;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.AchievmentActivity;
import drarono.nekuru.ui.activity.MainActivity;
import testutil.Launch;

@RunWith(RobolectricTestRunner.class)
public class TargetsResetTest {
    private MainActivity main;

    /** Pauses the app so its counters' timer stops and posts nothing into the next test. */
    @After
    public void pause() {
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }


    static MaterialDialog dialog() {
        // Idles first so a dialog opened by the last click is shown before the newest one is
        // taken.
        Launch.idle(100);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 700, 1200);
        return list.getChildAt(i);
    }

    /**
     * Accepts an Activity, a View or a MaterialDialog and looks the id up in it. Anything else
     * fails the MaterialDialog cast, as does a view that is not a TextView.
     */
    static String text(Object from, int id) {
        View v = from instanceof Activity ? ((Activity) from).findViewById(id)
                : from instanceof View ? ((View) from).findViewById(id) : ((MaterialDialog) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Sends one touch at (5, 5) inside v with both times set to now. Repeated DOWN events can
     * share a timestamp, which the code here allows.
     */
    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** Holds a touch on v past the long-press timeout, then lifts it. */
    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // Waiting 200 ms past the platform long-press timeout makes sure the long-press callback
        // fires before the UP arrives.
        Launch.idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(v, MotionEvent.ACTION_UP);
        Launch.idle(100);
    }

    /** Long-presses a target row and picks its popup entry (0 edit, 1 remove). */
    static void menu(Activity a, View row, int entry) {
        // The popup menu is a new window, so it is found as the last view the window manager
        // added. The loop then descends through first children until it reaches the popup's
        // ListView.
        row.findViewById(R.id.card).performLongClick();
        Launch.idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ((ListView) v).performItemClick(null, entry, entry);
    }

    @Test
    public void targetAddedFromFabIsListedOpenedEditedAndRemoved() {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        main.findViewById(R.id.fab_target_new).performClick();
        // Row 1 of the type dialog is the cigarette-count target. Pressing plus once turns 100
        // into 101.
        row((RecyclerView) dialog().findViewById(R.id.rcv), 1).findViewById(R.id.card).performClick();
        MaterialDialog add = dialog();
        ((EditText) add.findViewById(R.id.et_value_1)).setText("100");
        press(add, R.id.btn_plus);
        ((EditText) add.findViewById(R.id.et_description)).setText("run");
        // Clicking the label turns notification on; the edit dialog later shows its switch
        // checked.
        add.findViewById(R.id.tv_target_notif).performClick();
        add.getActionButton(DialogAction.POSITIVE).performClick();
        main.findViewById(R.id.fab_target_list).performClick();
        Launch.idle(1000);

        RecyclerView list = main.findViewById(R.id.rcv);
        View row = list.getChildAt(0);
        // The completion part is visible because 200 cigarettes already passed 101.
        assertEquals("Don't smoke 101 cigarettes", text(row, R.id.tv_title));
        assertEquals("run", text(row, R.id.tv_description));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_target_completion).getVisibility());
        row.findViewById(R.id.card).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("target", open.getStringExtra("action"));
        AchievmentActivity detail = Robolectric.buildActivity(AchievmentActivity.class, open).setup().get();
        assertEquals("Don't smoke 101 cig.", text(detail, R.id.tv_achiev_completed));

        // A long press held on the card opens only the menu, not the target as well.
        longPress(row.findViewById(R.id.card));
        // Every intent started during the long press is drained; none may carry an action, so the
        // press did not open the target.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getStringExtra("action"));
        }

        menu(main, row, 0);
        MaterialDialog edit = dialog();
        assertEquals("101", text(edit, R.id.et_value_1));
        assertTrue(((Switch) edit.findViewById(R.id.switch_target_notif)).isChecked());
        ((EditText) edit.findViewById(R.id.et_value_1)).setText("500");
        // Raised to 500, above the 200 not smoked, the target is no longer complete and its
        // completion part is hidden.
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        row = row(list, 0);
        assertEquals("Don't smoke 500 cigarettes", text(row, R.id.tv_title));
        assertEquals(View.GONE, row.findViewById(R.id.ll_target_completion).getVisibility());

        // Entry 1 removes the target after confirmation. The empty list then shows a single
        // placeholder row of view type 181.
        menu(main, row, 1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.targetStore.getTargets().isEmpty());
        assertEquals(181, list.getAdapter().getItemViewType(0));
        // The emptied list reloaded from the store keeps its placeholder row.
        main.sendBroadcast(new Intent("action_achiev_opened"));
        Launch.idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(181, list.getAdapter().getItemViewType(0));
    }

    /** The calendar's day cells by day number. */
    static Map<Integer, View> cells(View v, Map<Integer, View> out) {
        ViewGroup g = (ViewGroup) v;
        View last = g.getChildAt(g.getChildCount() - 1);
        if (last instanceof TextView && ((TextView) last).getText().toString().matches("\\d+")) {
            out.put(Integer.parseInt(((TextView) last).getText().toString()), v);
        } else {
            for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof ViewGroup) cells(g.getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the resource id the cell's first child was created from when that child is an
     * ImageView, and 0 otherwise.
     */
    static int icon(View cell) {
        View v = ((ViewGroup) cell).getChildAt(0);
        return v instanceof ImageView ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void resetWithReasonRestartsCountersAndShowsInCalendar() throws Exception {
        Launch.settings(10, 20, 150);
        // Stores checkaddsig as true before launch, so the reset flow runs with it turned on.
        App.prefsEditor.putBoolean("checkaddsig", true).commit();
        main = Launch.main();
        long quit = AppUtils.loadLastSmokeDate().getTime();
        main.findViewById(R.id.btn_reset).performClick();
        MaterialDialog reset = dialog();
        // A reset with reason "stress" moves the last smoke date to now, but the original quit
        // time stays in first_time_last_smoke. It also stores a row for today that records the 200
        // cigarettes avoided up to the reset.
        reset.getInputEditText().setText("stress");
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        // Sleeping past one second lets the counter timer refresh, so counter 1 reads 0 after the
        // reset.
        Thread.sleep(1100);
        Launch.idle(100);

        assertTrue(System.currentTimeMillis() - AppUtils.loadLastSmokeDate().getTime() < 60000);
        assertEquals(quit, App.preferences.getLong("first_time_last_smoke", 0));
        assertEquals("0", text(main.findViewById(R.id.counter_container_1), R.id.tv_top));
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        ResetStore store = new ResetStore(main);
        ArrayList<Disruption> rows = store.getResetsByDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day);
        assertEquals("stress", rows.get(0).reason);
        assertEquals("200 cigarettes", rows.get(0).notSmokeCigarettes);

        main.findViewById(R.id.btn_reset).performClick();
        // The neutral button of the reset dialog opens the calendar; idling 1.5 s lets its cells
        // be built.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        Launch.idle(1500);
        Map<Integer, View> cells = cells(main.findViewById(R.id.vr_calendar_view), new HashMap<>());
        assertEquals(R.drawable.ic_day_smoke, icon(cells.get(day)));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(quit);
        // The smoke-free days start at the quit day when the quit falls in the current month, and
        // at the 1st otherwise. For example, a quit on the 15th and today the 25th checks days 15
        // to 24.
        int first = start.get(Calendar.MONTH) == today.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
        for (int d = first; d < day; d++) assertEquals(R.drawable.ic_day_not_smoke, icon(cells.get(d)));
        // Today has one stored reset, so clicking it reports one smoking time and the reason.
        cells.get(day).performClick();
        assertEquals("You smoked 1 time", text(main, R.id.tv_info_1));
        assertTrue(text(main, R.id.tv_info_2).contains("stress"));

        // After removing today's reset the month has no stored rows and the info returns to its
        // prompt. Today now shows as smoke-free, and the neighbouring day (the 2nd when today is
        // the 1st) has no icon.
        main.findViewById(R.id.btn_remove).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(store.getResetsByMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH)).isEmpty());
        assertEquals(main.getString(R.string.choose_interest_day), text(main, R.id.tv_info_1));
        cells = cells(main.findViewById(R.id.vr_calendar_view), new HashMap<>());
        assertEquals(R.drawable.ic_day_not_smoke, icon(cells.get(day)));
        assertEquals(0, icon(cells.get(day - 1 > 0 ? day - 1 : day + 1)));
    }

    static String values(MaterialDialog d) {
        return text(d, R.id.et_value_1) + " " + text(d, R.id.et_value_2) + " " + text(d, R.id.et_value_3);
    }

    /**
     * DOWN then UP right away is one short press. The plus and minus buttons act on touch, so
     * performClick would not drive them.
     */
    static void press(MaterialDialog d, int button) {
        touch(d.findViewById(button), MotionEvent.ACTION_DOWN);
        touch(d.findViewById(button), MotionEvent.ACTION_UP);
    }

    @Test
    public void targetDialogKeepsValuesInRange() {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        main.findViewById(R.id.fab_target_new).performClick();
        row((RecyclerView) dialog().findViewById(R.id.rcv), 0).findViewById(R.id.card).performClick();
        MaterialDialog time = dialog();
        // The time dialog opens at "0 1 0". Minus steps the last field by 30 and borrows from the
        // middle one, giving "0 0 30".
        assertEquals("0 1 0", values(time));
        press(time, R.id.btn_minus);
        assertEquals("0 0 30", values(time));
        ((EditText) time.findViewById(R.id.et_value_2)).setText("0");
        ((EditText) time.findViewById(R.id.et_value_3)).setText("0");
        // Zeroing every field clamps the value up to the minimum "0 0 1"; minus at the minimum
        // leaves it unchanged.
        assertEquals("0 0 1", values(time));
        press(time, R.id.btn_minus);
        assertEquals("0 0 1", values(time));
        // Holding plus for a second repeats the step, so the last field passes 3. After release
        // the values stop changing, and the saved target joins them with colons.
        touch(time.findViewById(R.id.btn_plus), MotionEvent.ACTION_DOWN);
        Launch.idle(1000);
        touch(time.findViewById(R.id.btn_plus), MotionEvent.ACTION_UP);
        String held = values(time);
        Launch.idle(500);
        assertEquals(held, values(time));
        assertTrue(Integer.parseInt(text(time, R.id.et_value_3)) > 3);
        time.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(held.replace(' ', ':'), main.targetStore.getTarget(1).getValue());

        main.findViewById(R.id.fab_target_new).performClick();
        row((RecyclerView) dialog().findViewById(R.id.rcv), 1).findViewById(R.id.card).performClick();
        MaterialDialog count = dialog();
        EditText value = (EditText) count.findViewById(R.id.et_value_1);
        // The count field clamps 0 up to 1, stays at 1 on minus, and drops leading zeros, so "007"
        // becomes "7". The count dialog hides its second input.
        value.setText("0");
        assertEquals("1", value.getText().toString());
        press(count, R.id.btn_minus);
        assertEquals("1", value.getText().toString());
        value.setText("007");
        assertEquals("7", value.getText().toString());
        assertEquals(View.GONE, count.findViewById(R.id.text_input_2).getVisibility());
    }

    @Test
    public void calendarTellsDaysBeforeStartQuietDaysAndDaysToCome() {
        // The quit date is stored as the 15th of last month, so the period dialog lists two months
        // and row 0 opens the quit month.
        Launch.settings(0, 20, 150);
        Calendar quit = Calendar.getInstance();
        quit.add(Calendar.MONTH, -1);
        App.prefsEditor.putInt("year", quit.get(Calendar.YEAR)).putInt("month", quit.get(Calendar.MONTH))
                .putInt("day", 15).putBoolean("checkaddsig", true).commit();
        main = Launch.main();
        main.findViewById(R.id.btn_reset).performClick();
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        Launch.idle(1500);
        main.findViewById(R.id.ll_period).performClick();
        MaterialDialog months = dialog();
        assertEquals(2, months.getItems().size());
        row(months.getRecyclerView(), 0).performClick();

        View calendar = main.findViewById(R.id.vr_calendar_view);
        Map<Integer, View> cells = cells(calendar, new HashMap<>());
        int shown = 0;
        // Days from the 15th to the month's end are smoke-free; a 30-day month gives 30 - 14 = 16
        // marked cells.
        for (View cell : cells.values()) if (icon(cell) == R.drawable.ic_day_not_smoke) shown++;
        quit.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(quit.getActualMaximum(Calendar.DAY_OF_MONTH) - 14, shown);
        assertEquals(main.getString(R.string.choose_interest_day), text(main, R.id.tv_info_1));
        // Day 14, before the quit, has no data; day 16 passed without a reset.
        cells.get(14).performClick();
        assertEquals(main.getString(R.string.not_data) + "!", text(main, R.id.tv_info_1));
        cells.get(16).performClick();
        assertEquals(main.getString(R.string.day_passed_without_disruption), text(main, R.id.tv_info_1));

        ((VRCalendarView) calendar).getNextMonthImageButton().performClick();
        ((VRCalendarView) calendar).getNextMonthImageButton().performClick();
        cells = cells(calendar, new HashMap<>());
        assertEquals(0, icon(cells.get(1)));
        cells.get(1).performClick();
        assertEquals(main.getString(R.string.date_not_come), text(main, R.id.tv_info_1));
    }
}
