/*
 * Shows a month calendar running from the stored adjusted first-smoke date up to today, marks each
 * day with an icon depending on whether it has disruption records, and fills an info card for a
 * tapped day. The calendar view asks buildMonthDays for each month it draws; that method reads the
 * month's records from ResetStore once and limits the days to the range between the start date and
 * today. Taps on a day go to showDayInfo, which reads that day's records. Toolbar controls open a
 * month picker, the activity's reset dialog, or a confirmation that wipes every record and redraws
 * the calendar.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.vrgsoft.calendar.VRCalendarView;

import com.vrgsoft.calendar.CalendarDay;
import drarono.nekuru.R;
import database.ResetStore;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import app.model.Disruption;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ResetCalendarFragment extends ThemedFragment implements View.OnClickListener {

  private CardView card1, card2;
  private VRCalendarView calendarView;
  private TextView timeView, infoView1, infoView2;
  private ImageView infoIcon;

  private TextView subtitleView;

  private Toolbar toolbar;

  /**
   * Scans the month's records linearly and returns true as soon as one has the given day of month,
   * so an empty list gives false and the not-smoke icon.
   */
  private boolean hasDisruptionOn(ArrayList disruption_list, int day) {
    for (Disruption disruption : (ArrayList<Disruption>) disruption_list) {
      if (disruption.day == day) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the positive button does anything; cancel just dismisses, leaving the stored records
   * untouched.
   */
  private void showResetConfirmDialog() {
    new MaterialDialog.Builder(activity)
        .theme(Theme.DARK)
        .title(R.string.attention)
        .content(R.string.delete_all_breakdown_data)
        .negativeText(R.string.cancel)
        .positiveText(R.string.yes)
        .onPositive((dialog, which) -> onResetConfirmed(dialog, which))
        .show();
  }

  /**
   * Builds the detail text one record at a time. With two or more records, each gets a numbered
   * heading, and every record after the first is preceded by an extra blank line; a single record
   * gets no heading. For example, two records produce heading №1, its sections, a blank line, then
   * heading №2. The reason section is added only for a non-empty reason, while the lost-progress
   * block is always added in the styled form. An empty list returns an empty Spanned.
   */
  private Spanned buildDisruptionText(ArrayList<Disruption> disruption_list) {
    int size = disruption_list.size();
    Spanned disruptionText = new SpannableString("");
    Disruption disruption;
    for (int i = 0; i < size; i++) {
      disruption = disruption_list.get(i);
      if (size > 1) {
        if (i != 0)
          disruptionText = (Spanned) TextUtils.concat(disruptionText, "\n");
        disruptionText = (Spanned) TextUtils.concat(disruptionText, "\n" + getString(R.string.disruption) + " №" + (i + 1) + "\n");
      }
      if (!disruption.reason.isEmpty()) {
        disruptionText = (Spanned) TextUtils.concat(disruptionText, "\n" + getString(R.string.reason_for_disruption) + ":\n");
        disruptionText = (Spanned) TextUtils.concat(disruptionText, makeStyledText(disruption.reason + "\n"));
      }
      disruptionText = (Spanned) TextUtils.concat(disruptionText, "\n" + getString(R.string.lost_progress) + ":\n");
      disruptionText = (Spanned) TextUtils.concat(disruptionText, makeStyledText(
          getString(R.string.progress_not_smoke_time) + ": " + disruption.notSmokeTime + "\n" +
              getString(R.string.progress_not_smoke_cigarettes) + ": " + disruption.notSmokeCigarettes + "\n" +
              getString(R.string.progress_econom_money) + ": " + disruption.econMoney + "\n" +
              getString(R.string.progress_not_use_tar) + ": " + disruption.notUseTar + "\n" +
              getString(R.string.progress_not_use_nicotine) + ": " + disruption.notUseNicotine + "\n" +
              getString(R.string.progress_econom_time) + ": " + disruption.econTime + "\n" +
              getString(R.string.progress_prolong_life) + ": " + disruption.prolongLife
      ));
    }
    return disruptionText;
  }

  /**
   * Applies a 14dp size, converted to pixels, and italic style across the whole string, so every
   * appended value stands out from the plain headings.
   */
  private Spannable makeStyledText(String text) {
    SpannableString disruptionText = new SpannableString(text);
    disruptionText.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 14.0F)), 0, disruptionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    disruptionText.setSpan(new StyleSpan(Typeface.ITALIC), 0, disruptionText.length(), 0);
    return disruptionText;
  }

  /**
   * The label is the year, a dash and the locale's full month name, passed through
   * AppUtils.fixRussianEndings. The month keeps Calendar's zero-based numbering, so the third
   * month is stored as 2 and can go straight back into Calendar.set.
   */
  private MonthItem monthItemOf(Calendar calendar) {
    int year = calendar.get(Calendar.YEAR);
    String caption = year + "-" + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    caption = AppUtils.fixRussianEndings(caption);
    return new MonthItem(caption, year, calendar.get(Calendar.MONTH));
  }

  /**
   * Opens a store, runs the month query and closes the store before returning, so no store
   * instance stays open between calendar redraws.
   */
  private ArrayList getMonthRecords(int year, int month) {
    ResetStore resetStore = new ResetStore(getContext());
    ArrayList<Disruption> disruption_list = resetStore.getResetsByMonth(year, month);
    resetStore.close();
    return disruption_list;
  }

  /**
   * Works like getMonthRecords but queries a single day; showDayInfo uses the size of the result
   * as the disruption count.
   */
  private ArrayList getDayRecords(int year, int month, int day) {
    ResetStore resetStore = new ResetStore(getContext());
    ArrayList<Disruption> disruption_list = resetStore.getResetsByDay(year, month, day);
    resetStore.close();
    return disruption_list;
  }

  /**
   * Replaces whatever the activity's app bar held with the resets toolbar. The reset and remove
   * buttons go to onClick, and the period area opens the month picker.
   */
  private void setupToolbar() {
    activity.appBar.removeAllViews();
    activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
    View v = activity.getLayoutInflater().inflate(R.layout.toolbar_resets, activity.appBar);
    toolbar = v.findViewById(R.id.toolbar);
    activity.setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
    toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
    toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    TextView title = v.findViewById(R.id.tv_title);
    subtitleView = v.findViewById(R.id.tv_sub_title);
    v.findViewById(R.id.btn_reset).setOnClickListener(this);
    v.findViewById(R.id.btn_remove).setOnClickListener(this);
    v.findViewById(R.id.ll_period).setOnClickListener(v2 -> showMonthPicker(v2));
    title.setText(getString(R.string.calendar_of_disruptions));
    // On the first call from onViewCreated, calendarView is not bound yet, so this returns without
    // work; buildMonthDays fills the subtitle later.
    updateTitle();
  }

  /**
   * Clears the records and the AppUtils stored data before redrawing, so the rebuilt month shows
   * no smoke icons. The info card then returns to its prompt state, with the date and detail text
   * hidden.
   */
  private void onResetConfirmed(MaterialDialog dialog, DialogAction which) {
    ResetStore resetStore = new ResetStore(getContext());
    resetStore.clearResets();
    resetStore.close();
    AppUtils.resetStoredData();
    refreshCalendar();
    infoIcon.setImageResource(R.drawable.logo_small);
    infoView1.setText(R.string.choose_interest_day);
    timeView.setVisibility(View.GONE);
    infoView2.setVisibility(View.GONE);
  }

  private void onBackClicked(View v) {
    activity.onBackPressed();
  }

  /**
   * Lists every month from the one holding the adjusted first-smoke time through the current
   * month. The start month is always added first. The loop then moves forward one month at a time
   * until it passes now. For example, a start in November with now in February yields November,
   * December, January and February. A start inside the current month yields that one item.
   */
  private void showMonthPicker(View v) {
    Calendar calendarNow = Calendar.getInstance();
    long now = calendarNow.getTimeInMillis();
    int nowYear = calendarNow.get(Calendar.YEAR);
    int nowMonth = calendarNow.get(Calendar.MONTH);
    calendarNow.setTimeInMillis(AppUtils.getFirstSmokeTimeAdjusted());
    ArrayList<MonthItem> monthItems = new ArrayList<>();
    MonthItem monthItem = monthItemOf(calendarNow);
    monthItems.add(monthItem);
    do {
      calendarNow.add(Calendar.MONTH, 1);
      // The check uses the year and month rather than milliseconds. After stepping forward, the
      // same day of month can land past now within the current month, and that month must still be
      // listed.
      if(calendarNow.get(Calendar.YEAR) < nowYear || ((nowYear == calendarNow.get(Calendar.YEAR)) && (calendarNow.get(Calendar.MONTH) <= nowMonth))) {
        monthItem = monthItemOf(calendarNow);
        monthItems.add(monthItem);
      }
    }while (calendarNow.getTimeInMillis() < now);

    showMonthList(monthItems);
  }

  /**
   * Each day gets a fresh ImageView, since the calendar calls the icon factory per day cell.
   */
  private View createDayIcon(ArrayList disruption_list, int day) {
    ImageView imagesView = new ImageView(activity);
    int drawableId = hasDisruptionOn(disruption_list, day)
        ? R.drawable.ic_day_smoke
        : R.drawable.ic_day_not_smoke;
    imagesView.setImageResource(drawableId);
    return imagesView;
  }

  /**
   * Returns the CalendarDay entries the view shows for the month in the given calendar. d1 starts
   * at 1 and d2 at the month's last day. The range is then cut to start no earlier than the start
   * date and end no later than today. For example, a start on the 10th and today being the 20th of
   * the same month gives days 10 through 20, eleven entries.
   */
  private List buildMonthDays(Calendar calendar) {
    updateTitle();
    List<CalendarDay> calendarDays = new ArrayList<>();
    int y1 = calendar.get(Calendar.YEAR);
    int m1 = calendar.get(Calendar.MONTH);
    int d1 = 1;
    int d2 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    // Fetched once per month and shared by every day's icon factory, instead of querying the store
    // once per day.
    final ArrayList<Disruption> disruption_list = getMonthRecords(y1, m1);

    Calendar today = Calendar.getInstance();
    int y2 = today.get(Calendar.YEAR);
    int m2 = today.get(Calendar.MONTH);
    int todayDay = today.get(Calendar.DAY_OF_MONTH);
    long time = AppUtils.getFirstSmokeTimeAdjusted();
    // today's fields have already been read, so the same instance is reused as a scratch calendar,
    // first for the start date and then for each day.
    today.clear();
    today.setTimeInMillis(time);
    int y3 = today.get(Calendar.YEAR);
    int m3 = today.get(Calendar.MONTH);
    int d3 = today.get(Calendar.DAY_OF_MONTH);

    // The shown days start no earlier than the stored start date; 0 means the month is before it
    if (y3 < y1) {

    } else if (y3 == y1) {
      if (m3 < m1) {

      } else if (m3 == m1) {
        d1 = d3;
      } else {
        d1 = 0;
      }
    } else {
      d1 = 0;
    }

    // The shown days end no later than today; 0 means the month is in the future
    if (y1 < y2) {

    } else if (y1 == y2) {
      if (m1 < m2) {

      } else if (m1 == m2) {
        d2 = todayDay;
      } else {
        d2 = 0;
      }
    } else {
      d2 = 0;
    }

    // A month wholly before the start date or wholly after today yields an empty list, so no days
    // are drawn.
    if (d1 == 0 || d2 == 0)
      return calendarDays;

    for (; d1 <= d2; d1++) {
      today.clear();
      today.set(y1, m1, d1);
      final CalendarDay calendarDay = new CalendarDay();
      calendarDay.setDate(today.getTime());
      // A copy of d1 is needed because the lambda can capture only an effectively final local, and
      // d1 keeps changing in the loop.
      final int d_f = d1;
      calendarDay.setIconFactory(() -> createDayIcon(disruption_list, d_f));
      calendarDays.add(calendarDay);
    }
    return calendarDays;
  }

  /**
   * Sorts the tapped day into one of three cases by moving it to 23:58. If it falls before the
   * start time, the card shows no data. If it falls before 23:59 today, the day is past or current
   * and its records are loaded. Otherwise the date has not come yet. Tapping today gives 23:58
   * against 23:59, so its records load.
   */
  private void showDayInfo(CalendarDay calendarDay) {
    long time = AppUtils.getFirstSmokeTimeAdjusted();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(calendarDay.getDate());
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 58);
    // End of the current day, used to tell past days from future ones
    Calendar calendar2 = Calendar.getInstance();
    calendar2.set(Calendar.HOUR_OF_DAY, 23);
    calendar2.set(Calendar.MINUTE, 59);
    // The pattern has no explicit locale, so the month name follows the default locale.
    SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
    timeView.setVisibility(View.VISIBLE);
    int drawableId = R.drawable.logo_small;
    timeView.setText(formatter.format(calendar.getTime()));
    if (calendar.getTimeInMillis() < time) {
      infoView1.setText(getString(R.string.not_data) + "!");
      infoView2.setVisibility(View.GONE);
      infoIcon.setImageResource(drawableId);
    } else if (calendar.getTimeInMillis() < calendar2.getTimeInMillis()) {
      ArrayList<Disruption> disruption_list = getDayRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      int count = disruption_list.size();
      if (count != 0) {
        // The count is rendered through AppUtils.formatCountWithUnit, using the amount_counts word
        // forms and the lang string resource.
        infoView1.setText(getString(R.string.you_smoked) + " " + AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, getString(R.string.lang)));
        drawableId = R.drawable.ic_sadness;
        infoIcon.setImageResource(drawableId);
        infoView2.setVisibility(View.VISIBLE);
        infoView2.setText(buildDisruptionText(disruption_list));
      } else {
        infoView1.setText(getString(R.string.day_passed_without_disruption));
        infoView2.setVisibility(View.GONE);
        drawableId = R.drawable.ic_happy;
        infoIcon.setImageResource(drawableId);
      }
    } else {
      infoView1.setText(getString(R.string.date_not_come));
      infoView2.setVisibility(View.GONE);
      infoIcon.setImageResource(drawableId);
    }
  }

  /**
   * The position indexes items directly because showMonthList built the dialog's labels in the
   * same order as the list.
   */
  private void onMonthSelected(ArrayList<MonthItem> items, MaterialDialog dialog, View itemView, int position, CharSequence text) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(items.get(position).year, items.get(position).month, 1);
    calendarView.moveToDate(calendar.getTime());
    updateTitle();
  }

  public static ResetCalendarFragment newInstance() {
    return new ResetCalendarFragment();
  }

  @Override
  protected void updateViews() {

  }

  /**
   * The toolbar may still be null when this runs, but the cards may not. onViewCreated calls this
   * only after binding them.
   */
  @Override
  protected void applyTheme(boolean refresh) {
    super.applyTheme(refresh);
    if (toolbar != null)
      toolbar.setBackgroundColor(backgroundColor);
    card1.setCardBackgroundColor(cardColor);
    card2.setCardBackgroundColor(cardColor);
  }

  /**
   * setupToolbar runs first so the app bar exists. The views are bound next, then the calendar
   * callbacks, and applyTheme runs last, once the cards are available.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupToolbar();

    card1 = view.findViewById(R.id.card_1);
    card2 = view.findViewById(R.id.card_2);
    calendarView = view.findViewById(R.id.vr_calendar_view);
    timeView = view.findViewById(R.id.tv_time);
    infoView1 = view.findViewById(R.id.tv_info_1);
    infoView2 = view.findViewById(R.id.tv_info_2);
    infoIcon = view.findViewById(R.id.iv_info);

    // The built-in month title and week row are hidden; updateTitle copies the calendar's title
    // text into the toolbar subtitle instead.
    calendarView.titleContainer().setVisibility(View.GONE);
    calendarView.weekContainer().setVisibility(View.GONE);
    calendarView.getPreviousMonthImageButton().setColorFilter(Color.WHITE);
    calendarView.getNextMonthImageButton().setColorFilter(Color.WHITE);
    calendarView.getSettings().setVRCalendarMonthCallback(calendar -> buildMonthDays(calendar));
    calendarView.getSettings().setOnCalendarClickListener(calendarDay -> showDayInfo(calendarDay));
    applyTheme(false);
  }

  /**
   * One entry in the month picker: its display label plus the year and zero-based month used to
   * jump the calendar.
   */
  class MonthItem {
    String label;
    int year;
    int month;

    MonthItem(String label, int year, int month) {
      this.label = label;
      this.year = year;
      this.month = month;
    }
  }

  /**
   * Makes the calendar rebuild its month, which calls buildMonthDays again and so re-reads the
   * records.
   */
  public void refreshCalendar() {
    calendarView.getSettings().updateCalendar();
  }

  private void showMonthList(ArrayList<MonthItem> items) {
    String[] list = new String[items.size()];
    for (MonthItem item : items) {
      // MonthItem does not override equals, so indexOf matches by identity and each label lands at
      // its own item's position.
      list[items.indexOf(item)] = item.label;
    }

    new MaterialDialog.Builder(activity)
        .theme(Theme.DARK)
        .title(R.string.period)
        .items(list)
        .negativeText(R.string.cancel)
        .itemsCallback((dialog, view, position, text) -> onMonthSelected(items, dialog, view, position, text))
        .show();
  }

  /**
   * Appends an expand arrow to the calendar's month title through an image span on a single space.
   * The bounds run from 5dp to 16dp on the vertical axis, so the drawn icon is 16dp wide and 11dp
   * tall. If the drawable is missing, the space stays plain.
   */
  private void updateTitle() {
    if (calendarView != null && calendarView.getTitleCalendarDate() != null && subtitleView != null) {
      SpannableString spannableString = new SpannableString(" ");
      Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_expand_big);
      if (drawable != null) {
        int size = AppUtils.dpToPx(activity, 16.0F);
        drawable.setBounds(0, AppUtils.dpToPx(activity, 5.0F), size, size);
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      subtitleView.setText(TextUtils.concat(
          new SpannableString(AppUtils.fixRussianEndings(calendarView.getTitleCalendarDate().getText().toString())),
          spannableString));

    }
  }

  @Override
  public void onClick(View v) {
    // btn_reset hands off to the activity's reset dialog, while btn_remove asks for confirmation
    // before wiping every record.
    switch (v.getId()) {
    case R.id.btn_reset:
      activity.showResetDialog(false);
      break;
    case R.id.btn_remove:
      showResetConfirmDialog();
      break;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Declares that this fragment takes part in the options menu; the layout is only inflated
    // here, and views are bound in onViewCreated.
    setHasOptionsMenu(true);
    View view = inflater.inflate(R.layout.fragment_resets, container, false);
    return view;
  }
}
