// Stand-in for com.vrgsoft.calendar.VRCalendarView: a month grid whose day views the app supplies, with month moves and day clicks.
package com.vrgsoft.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VRCalendarView extends LinearLayout {

    private final Calendar month = Calendar.getInstance();
    private final LinearLayout titleContainer, weekContainer, grid;
    private final ImageButton previousButton, nextButton;
    private final TextView titleText;
    private final Settings settings = new Settings();
    private VRCalendarMonthCallback monthCallback;
    private OnCalendarClickListener clickListener;

    public VRCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleContainer = new LinearLayout(context);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = new ImageButton(context);
        previousButton.setImageResource(android.R.drawable.ic_media_previous);
        previousButton.setBackground(null);
        previousButton.setOnClickListener(v -> moveBy(-1));
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        nextButton = new ImageButton(context);
        nextButton.setImageResource(android.R.drawable.ic_media_next);
        nextButton.setBackground(null);
        nextButton.setOnClickListener(v -> moveBy(1));
        titleContainer.addView(previousButton);
        titleContainer.addView(titleText, new LayoutParams(0, -2, 1));
        titleContainer.addView(nextButton);
        addView(titleContainer);
        weekContainer = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekContainer.addView(name, new LayoutParams(0, -2, 1));
        }
        addView(weekContainer);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        month.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    public View titleContainer() {
        return titleContainer;
    }

    public View weekContainer() {
        return weekContainer;
    }

    public ImageButton getPreviousMonthImageButton() {
        return previousButton;
    }

    public ImageButton getNextMonthImageButton() {
        return nextButton;
    }

    public TextView getTitleCalendarDate() {
        return titleText;
    }

    public Settings getSettings() {
        return settings;
    }

    public void moveToDate(Date date) {
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    private void moveBy(int months) {
        month.add(Calendar.MONTH, months);
        draw();
    }

    private void draw() {
        titleText.setText(new SimpleDateFormat("LLLL yyyy").format(month.getTime()));
        List<CalendarDay> days = monthCallback != null ? monthCallback.getMonthCalendar((Calendar) month.clone()) : null;
        grid.removeAllViews();
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int cell = 0; cell < offset + count; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(7);
                grid.addView(row);
            }
            FrameLayout dayView = new FrameLayout(getContext());
            row.addView(dayView, new LayoutParams(0, height, 1));
            if (cell < offset) continue;
            int dayOfMonth = cell - offset + 1;
            Calendar date = (Calendar) month.clone();
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            CalendarDay day = findDay(days, date);
            View icon = day.createIcon();
            if (icon != null) dayView.addView(icon, new FrameLayout.LayoutParams(-1, -1));
            TextView number = new TextView(getContext());
            number.setGravity(Gravity.CENTER);
            number.setText(String.valueOf(dayOfMonth));
            dayView.addView(number, new FrameLayout.LayoutParams(-1, -1));
            dayView.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onCalendarDayClick(day);
            });
        }
    }

    private static CalendarDay findDay(List<CalendarDay> days, Calendar date) {
        if (days != null) {
            Calendar c = Calendar.getInstance();
            for (CalendarDay day : days) {
                c.setTime(day.getDate());
                if (c.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                    return day;
                }
            }
        }
        CalendarDay day = new CalendarDay();
        day.setDate(date.getTime());
        return day;
    }

    public class Settings {
        public void setVRCalendarMonthCallback(VRCalendarMonthCallback callback) {
            monthCallback = callback;
            draw();
        }

        public void setOnCalendarClickListener(OnCalendarClickListener listener) {
            clickListener = listener;
        }

        public void updateCalendar() {
            draw();
        }
    }

    public interface VRCalendarMonthCallback {
        List<CalendarDay> getMonthCalendar(Calendar calendar);
    }

    public interface OnCalendarClickListener {
        void onCalendarDayClick(CalendarDay calendarDay);
    }
}
